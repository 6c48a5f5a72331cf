// Replaces com.google.firebase.firestore.PropertyName (firebase-firestore is served by no registry): the
// name under which the Firestore replacement stores the annotated getter, setter or field.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PropertyName {
    String value();
}
