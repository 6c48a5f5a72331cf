// Replaces com.google.firebase.firestore.IgnoreExtraProperties (firebase-firestore is served by no
// registry): marks a class whose documents may hold fields it lacks. The Firestore replacement skips such
// fields for every class, so the mark changes nothing there.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
