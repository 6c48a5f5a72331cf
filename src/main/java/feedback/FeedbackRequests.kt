package feedback

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import config.AppInfo
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await

/**
 * Writes one feedback document to flavors/{flavor}/[collection]/[id] and waits until it is
 * written. The id makes sending the same feedback twice harmless.
 */
internal fun sendFeedbackDocument(collection: String, id: String, fields: Map<String, Any?>) {
    val document = FirebaseFirestore.getInstance()
        .collection("flavors").document(AppInfo.getCurrentFlavor().idShort)
        .collection(collection).document(id)
    runBlocking { (document.set(fields) as Task<*>).await() }
}
