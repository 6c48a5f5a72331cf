package com.quarinex.scanner.gui.socialfeed

import android.graphics.Bitmap
import app.feedback.Order
import app.feedback.PostDraft
import app.feedback.TimeFrame
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.waitFor
import config.AppInfo
import kotlinx.coroutines.runBlocking
import java.util.Date

/** The app's database (the Firestore replacement behind it). */
val db get() = MainApp.instance.database

/** Signs [email] in through the Auth stand-in and accepts the community guidelines, which posting needs. */
fun signIn(email: String): String {
    FirebaseAuth.getInstance().signOut()
    FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1")
    waitFor { db.currentLoggedinUser()?.isAnonymous == false }
    val user = db.currentLoggedinUser()!!
    runBlocking {
        user.setLastUpdateDate(Date())
        user.saveProfile()
    }
    return user.id
}

/** Writes a post with an image through the app, as the signed-in user. */
fun newPost(text: String): TopLevelPost = runBlocking {
    val image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
    val draft = PostDraft.NewCompletePost(text, null, PostDraft.NewCompletePost.ImageBreedCombo(image, setOf("persian")))
    db.sendNewPost(draft).resolve()!!.topLevelPost!!
}

/**
 * A finished scan of the signed-in user, uploaded to the remote history as the scan screen does once
 * the result is in: a post shares the remote entry.
 */
fun uploadedScan(): HistoryEntry {
    val image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
    val entry = HistoryEntry(image, image, null, true, true, listOf(image), arrayOf(), null, null, false, System.currentTimeMillis())
        .also { it.persist(); it.unlockThisEntry() }
    runBlocking { db.historyEntrySyncer.copyLocalToRemoteAsync(true, false, listOf(entry.timestampAsString)).join() }
    return entry
}

/** The newest posts, as the Recent tab loads them. */
fun recentPosts(): List<TopLevelPost> = runBlocking {
    db.fetchPosts(arrayOf(PostOrder.CreatedDateTime(Order.Desc)), TimeFrame.All).resolveExactly(null).first
}

/** Gives [uid] every admin right (the admin-info document the app reads). */
fun makeAdmin(uid: String) {
    FirebaseFirestore.getInstance().collection("flavors").document(AppInfo.getCurrentFlavor().idShort)
        .collection("adminInfo").document(uid).set(mapOf("rights" to listOf("all")))
}
