package app.user

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.waitFor
import config.AppInfo

/** The signed-in user as the app's database gives it, or null. */
fun currentUser(): AuthenticatedSocialUser? = MainApp.instance.database.currentLoggedinUser()

/**
 * Signs in the account of [email] through the Auth stand-in and waits until the app has logged it in
 * and the user's document is written (the app saves a new user's document without waiting for it).
 */
fun signInAs(email: String): AuthenticatedSocialUser {
    val uid = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret").result.user.uid
    waitFor { currentUser()?.id == uid && flavorDocument("siwaluUser", uid).get().result.exists() }
    return currentUser()!!
}

/** The document R/[collection]/[id] of the current flavor, as the Functions replacement writes it. */
fun flavorDocument(collection: String, id: String): DocumentReference = FirebaseFirestore.getInstance()
    .collection("flavors").document(AppInfo.getCurrentFlavor().idShort).collection(collection).document(id)

/** Gives the user of [uid] every admin right, as the admin console would. */
fun makeAdmin(uid: String) {
    flavorDocument("adminInfo", uid).set(mapOf("rights" to listOf("all")))
}
