// Stands in for the Kotlin entry point of firebase-dynamic-links-ktx (served by no registry):
// Firebase.dynamicLinks on the served com.google.firebase.ktx.Firebase.
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()
