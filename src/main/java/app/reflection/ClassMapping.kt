/*
 * Converts between Kotlin KClass and Java Class, with javaObjectType giving the boxed Java class
 * in place of a primitive one.
 */
package app.reflection

import java.lang.Boolean as JBoolean
import java.lang.Character as JCharacter
import java.lang.Byte as JByte
import java.lang.Short as JShort
import java.lang.Integer as JInteger
import java.lang.Float as JFloat
import java.lang.Long as JLong
import java.lang.Double as JDouble
import java.lang.Void as JVoid
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() = (this as ClassBasedDeclarationContainer).jClass.run {
        // For example, Int::class maps to the primitive int, whose name "int" selects
        // java.lang.Integer; non-primitive classes pass through unchanged.
        if (!isPrimitive) {
            this as Class<T>
        } else when (name) {
            "boolean" -> JBoolean::class.java
            "char" -> JCharacter::class.java
            "byte" -> JByte::class.java
            "short" -> JShort::class.java
            "int" -> JInteger::class.java
            "float" -> JFloat::class.java
            "long" -> JLong::class.java
            "double" -> JDouble::class.java
            "void" -> JVoid::class.java
            else -> this
        } as Class<T>
    }

/**
 * Goes the other way, turning a Java Class into its KClass through the Kotlin runtime.
 */
val <T : Any> Class<T>.kotlinClass: KClass<T>
    get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
