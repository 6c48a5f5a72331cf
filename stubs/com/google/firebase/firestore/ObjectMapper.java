// Part of the Firestore replacement in stubs/ (stands in for firebase-firestore): maps the app's objects
// to stored values and back. An object is written through its public getters (getX/isX) and public fields,
// and read back through its setters and fields (a Kotlin val is set through its backing field; a class
// without a no-argument constructor is allocated without one). @PropertyName renames a property, @Exclude
// leaves it out (also when a supertype's getter carries it), and fields the class does not have are skipped.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ObjectMapper {
    private ObjectMapper() {
    }

    // ---- object -> stored value ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        Object encoded = encode(data);
        if (!(encoded instanceof Map)) {
            throw new IllegalArgumentException("Invalid document data: " + (data == null ? "null" : data.getClass().getName()));
        }
        return (Map<String, Object>) encoded;
    }

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp
                || value instanceof GeoPoint || value instanceof DocumentReference) {
            return value;
        }
        // Short and Byte are accepted here and stored as longs, unlike Firestore's own mapper,
        // which throws for any number that is not an int, long, float or double.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        // A Character is stored as a one-letter string here, while Firestore's own mapper throws
        // and asks for Strings instead.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported: " + e.getKey());
                }
                map.put((String) e.getKey(), encode(e.getValue()));
            }
            return map;
        }
        // An Object[] is stored as a list here, while Firestore's own mapper throws for every
        // array and asks for a List; only primitive arrays throw below.
        if (value instanceof Collection || value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object o : value instanceof Collection ? (Collection<?>) value : List.of((Object[]) value)) {
                list.add(encode(o));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Arrays of primitives are not supported: " + value.getClass());
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Property> p : Bean.of(value.getClass()).written.entrySet()) {
            map.put(p.getKey(), encode(p.getValue().read(value)));
        }
        return map;
    }

    // ---- stored value -> object ----

    static <T> T decodeDocument(Map<String, Object> data, Class<T> type) {
        return type.cast(decode(data, type));
    }

    static Object decode(Object value, Type type) {
        Class<?> raw = rawClass(type);
        if (value == null || raw == Object.class) {
            return Values.copy(value);
        }
        Class<?> target = boxed(raw);
        if (target.isInstance(value) && (value instanceof String || value instanceof Boolean || value instanceof Timestamp
                || value instanceof GeoPoint || value instanceof DocumentReference)) {
            return value;
        }
        if (value instanceof Number && Number.class.isAssignableFrom(target)) {
            Number n = (Number) value;
            // Narrowing goes through Number.intValue and the like, so a stored 3000000000 read
            // into an int silently becomes -1294967296; Firestore's own mapper throws when the
            // value lies outside the int range.
            if (target == Integer.class) return n.intValue();
            if (target == Long.class) return n.longValue();
            if (target == Double.class) return n.doubleValue();
            if (target == Float.class) return n.floatValue();
            // Firestore's own mapper refuses to deserialize to short or byte, while here both are
            // narrowed from the stored number.
            if (target == Short.class) return n.shortValue();
            if (target == Byte.class) return n.byteValue();
            return n;
        }
        if (value instanceof Timestamp && target == Date.class) {
            return ((Timestamp) value).toDate();
        }
        if (value instanceof String && target.isEnum()) {
            return enumValue(target, (String) value);
        }
        if (value instanceof List && (target.isAssignableFrom(ArrayList.class) || target.isAssignableFrom(LinkedHashSet.class))) {
            Collection<Object> result = target.isAssignableFrom(ArrayList.class) ? new ArrayList<>() : new LinkedHashSet<>();
            Type element = typeArgument(type, 0);
            for (Object o : (List<?>) value) {
                result.add(decode(o, element));
            }
            return result;
        }
        if (value instanceof Map && target.isAssignableFrom(LinkedHashMap.class)) {
            Map<String, Object> result = new LinkedHashMap<>();
            Type valueType = typeArgument(type, 1);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                result.put((String) e.getKey(), decode(e.getValue(), valueType));
            }
            return result;
        }
        if (value instanceof Map && !target.isInterface() && !target.isPrimitive() && !Modifier.isAbstract(target.getModifiers())
                && !target.getName().startsWith("java.")) {
            return decodeBean((Map<?, ?>) value, target);
        }
        throw new RuntimeException("Could not deserialize object. Can't convert object of type "
                + value.getClass().getName() + " to type " + type.getTypeName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    private static Object decodeBean(Map<?, ?> data, Class<?> type) {
        Bean bean = Bean.of(type);
        Object instance = bean.newInstance();
        for (Map.Entry<?, ?> e : data.entrySet()) {
            Property property = bean.read.get((String) e.getKey());
            if (property != null) {
                Object decoded = decode(e.getValue(), property.type());
                if (decoded != null || !rawClass(property.type()).isPrimitive()) {
                    property.write(instance, decoded);
                }
            }
        }
        return instance;
    }

    // ---- types ----

    static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return rawClass(((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return rawClass(((TypeVariable<?>) type).getBounds()[0]);
        if (type instanceof GenericArrayType) return Object[].class;
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                Type arg = args[index];
                return arg instanceof WildcardType ? ((WildcardType) arg).getUpperBounds()[0] : arg;
            }
        }
        return Object.class;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    // ---- properties of a class ----

    /** One named property: read through a getter or field, written through a setter or field. */
    private static final class Property {
        Method getter;
        Method setter;
        Field field;

        Object read(Object instance) {
            try {
                return getter != null ? getter.invoke(instance) : field.get(instance);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not read " + (getter != null ? getter : field), e);
            }
        }

        Type type() {
            return setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
        }

        void write(Object instance, Object value) {
            try {
                if (setter != null) {
                    setter.invoke(instance, value);
                } else {
                    field.set(instance, value);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not set " + (setter != null ? setter : field), e);
            }
        }
    }

    private static final class Bean {
        private static final Map<Class<?>, Bean> CACHE = new ConcurrentHashMap<>();

        final Class<?> type;
        /** Properties written to documents, by stored name. */
        final Map<String, Property> written = new LinkedHashMap<>();
        /** Properties read from documents, by stored name. */
        final Map<String, Property> read = new LinkedHashMap<>();

        static Bean of(Class<?> type) {
            return CACHE.computeIfAbsent(type, Bean::new);
        }

        private Bean(Class<?> type) {
            this.type = type;
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic()) {
                        fields.putIfAbsent(f.getName(), f);
                    }
                }
            }
            for (Method m : type.getMethods()) {
                String bean = getterName(m);
                if (bean == null || isExcluded(m)) continue;
                Property p = new Property();
                p.getter = m;
                String name = renamed(m, bean);
                written.put(name, p);
                // A Kotlin property's annotations sit on its getter; its value lives in its backing field.
                for (String candidate : new String[]{m.getName(), decapitalize(bean), lowerFirst(bean), bean}) {
                    Field f = fields.get(candidate);
                    if (f != null && !f.isAnnotationPresent(Exclude.class)) {
                        f.setAccessible(true);
                        Property r = new Property();
                        r.field = f;
                        read.putIfAbsent(name, r);
                        break;
                    }
                }
            }
            for (Field f : fields.values()) {
                if (f.isAnnotationPresent(Exclude.class)) continue;
                String name = renamed(f, f.getName());
                if (Modifier.isPublic(f.getModifiers()) && !written.containsKey(name)) {
                    Property p = new Property();
                    p.field = f;
                    written.put(name, p);
                }
                if (!read.containsKey(name)) {
                    f.setAccessible(true);
                    Property r = new Property();
                    r.field = f;
                    read.put(name, r);
                }
            }
            for (Method m : type.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || m.isBridge()
                        || !m.getName().startsWith("set") || m.getName().length() <= 3 || isExcluded(m)) continue;
                Property p = new Property();
                p.setter = m;
                read.put(renamed(m, decapitalize(m.getName().substring(3))), p);
            }
        }

        Object newInstance() {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (NoSuchMethodException e) {
                // Firestore's own mapper throws when the class declares no no-argument
                // constructor; this stub instead allocates the object without running any
                // constructor or field initializer, so fields the document does not set keep their
                // default values.
                return allocateWithoutConstructor(type);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create " + type.getName(), e);
            }
        }

        private static Object allocateWithoutConstructor(Class<?> type) {
            try {
                Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Object unsafe = theUnsafe.get(null);
                return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Class " + type.getName() + " has no no-argument constructor", e);
            }
        }

        /** The bean name of a public instance getter, or null if m is none. */
        private static String getterName(Method m) {
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.isBridge() || m.isSynthetic()
                    || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
                return null;
            }
            String n = m.getName();
            if (n.startsWith("get") && n.length() > 3) {
                return n.substring(3);
            }
            if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                return n.substring(2);
            }
            return null;
        }

        private static String renamed(Method m, String name) {
            PropertyName annotation = inherited(m, PropertyName.class);
            return annotation != null ? annotation.value() : lowerFirst(name);
        }

        private static String renamed(Field f, String name) {
            PropertyName annotation = f.getAnnotation(PropertyName.class);
            return annotation != null ? annotation.value() : name;
        }

        private static boolean isExcluded(Method m) {
            return inherited(m, Exclude.class) != null;
        }

        /** The annotation on m or on a method it overrides in any superclass or interface. */
        private static <A extends Annotation> A inherited(Method m, Class<A> annotation) {
            A found = m.getAnnotation(annotation);
            if (found != null) return found;
            List<Class<?>> supertypes = new ArrayList<>();
            Set<Class<?>> seen = new LinkedHashSet<>();
            supertypes.add(m.getDeclaringClass());
            while (!supertypes.isEmpty()) {
                Class<?> c = supertypes.remove(0);
                if (c == null || !seen.add(c)) continue;
                try {
                    found = c.getDeclaredMethod(m.getName(), m.getParameterTypes()).getAnnotation(annotation);
                    if (found != null) return found;
                } catch (NoSuchMethodException ignored) {
                    // not declared here
                }
                supertypes.add(c.getSuperclass());
                supertypes.addAll(List.of(c.getInterfaces()));
            }
            return null;
        }

        private static String lowerFirst(String s) {
            return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
        }

        private static String decapitalize(String s) {
            return s.length() > 1 && Character.isUpperCase(s.charAt(0)) && Character.isUpperCase(s.charAt(1)) ? s : lowerFirst(s);
        }
    }
}
