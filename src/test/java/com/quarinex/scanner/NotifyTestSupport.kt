package com.quarinex.scanner

import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import config.AppInfo
import org.junit.Assert.fail
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowLooper

/** Waits (idling the main looper) until [condition] holds, for work the app hands to other threads. */
fun waitFor(condition: () -> Boolean) {
    repeat(250) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("Condition not met in time")
}

/** Signs in an anonymous user through the Auth stand-in and returns the app's user id once it is logged in. */
fun signInAnonymously(): String {
    FirebaseAuth.getInstance().signInAnonymously()
    waitFor { MainApp.instance.database.currentLoggedinUser() != null }
    return MainApp.instance.database.currentLoggedinUser()!!.id
}

/** The statistic document of [uid], where the Functions replacement keeps push tokens and alive pings. */
fun statisticDocument(uid: String): DocumentReference = FirebaseFirestore.getInstance()
    .collection("flavors").document(AppInfo.getCurrentFlavor().idShort)
    .collection("statistic").document(uid)

/**
 * All tests run in one JVM, where a device starts a new process for each run of the app: before each
 * test's Application is created, this drops what androidx.startup and ProcessLifecycleOwner kept from
 * an earlier test's process (Robolectric finds it through
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
class NewProcessPerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val owner = ProcessLifecycleOwner.get()
        mapOf("registry" to LifecycleRegistry(owner), "startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)
            .forEach { (name, value) -> ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value) }
    }
}
