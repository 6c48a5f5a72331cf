package app.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.functions.FirebaseFunctions
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.firestore.registerPushToken
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.persisting.firestore.unregisterPushToken
import com.quarinex.scanner.utils.Logger
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Signs the user in and out with Firebase Auth and keeps [AuthUser.getCurrentUser] in step with the
 * Firebase user: a sign-in loads the user's profile (a new user gets one and it is saved) and logs
 * it in, a sign-out logs it out. Each change is broadcast as [UserActionNames.loggedInOrOutAction].
 */
object AuthManager {

    /** The request code of the sign-in screen that [login] starts. */
    const val LOGIN_REQUEST_CODE = 9833

    private const val logTag = "AuthManager"

    /** One sign-in state change is applied at a time. */
    private val syncMutex = Mutex()

    /** The push token of this device; it is registered for each user who logs in. */
    @Volatile
    private var pushToken: String? = null

    @JvmStatic
    fun getInstance() = this

    /** The broadcast actions about the logged-in user. */
    object UserActionNames {
        /** Sent after a user was logged in or out. */
        @JvmStatic
        fun loggedInOrOutAction() = "com.quarinex.catscanner.USER_LOGGED_IN_OR_OUT"

        /** Sent when the user asks to log out, before the logout is done. */
        @JvmStatic
        fun logoutRequestAction() = "com.quarinex.catscanner.USER_LOGOUT_REQUEST"
    }

    /** Follows the Firebase sign-in state from now on, starting with the current one. */
    @JvmStatic
    fun initializeSync() {
        pushToken = null
        FirebaseAuth.getInstance().addAuthStateListener { onAuthStateChanged(it) }
    }

    /** Opens the sign-in screen; its result comes back to [handleActivityResult]. */
    fun login(activity: Activity) {
        val intent = AuthUI.getInstance().createSignInIntentBuilder()
            .setAvailableProviders(listOf(AuthUI.IdpConfig.EmailBuilder().build()))
            .enableAnonymousUsersAutoUpgrade()
            .build()
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    /**
     * Takes the result of the sign-in screen. An anonymous user upgraded to an account keeps its
     * id, so no sign-in reports it: its profile is migrated here. A user who left the screen
     * without signing in goes on as an anonymous user.
     */
    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != LOGIN_REQUEST_CODE) return
        if (resultCode == Activity.RESULT_OK) {
            val user = AuthUser.getCurrentUser()
            if (user != null && user.hasPendingMigration()) {
                user.migrateIfNeeded()
                onCurrentUserChanged()
            }
        } else if (FirebaseAuth.getInstance().currentUser == null) {
            Logger.info(logTag, "The sign-in was left without an account: signing in anonymously.")
            FirebaseAuth.getInstance().signInAnonymously()
        }
    }

    /** Logs the current user out: the push token is unregistered, then Firebase signs out. */
    suspend fun logout(context: Context) {
        context.sendBroadcast(Intent(UserActionNames.logoutRequestAction()).setPackage(context.packageName))
        val token = pushToken
        if (token != null && FirebaseAuth.getInstance().currentUser != null) {
            try {
                FirebaseFunctions.getInstance().unregisterPushToken(token)
            } catch (e: Exception) {
                Logger.warn(logTag, "Cannot unregister the push token: $e")
            }
        }
        FirebaseAuth.getInstance().signOut()
    }

    /** Keeps the push token of this device and registers it for the signed-in user. */
    suspend fun saveToken(token: String) {
        pushToken = token
        if (FirebaseAuth.getInstance().currentUser != null) {
            registerToken(token)
        }
    }

    /** Tells the app (the database among others) that a user was logged in or out. */
    fun onCurrentUserChanged() {
        val context = MainApp.getAppContext()
        context.sendBroadcast(Intent(UserActionNames.loggedInOrOutAction()).setPackage(context.packageName))
    }

    fun updateDisplayName(firebaseUser: FirebaseUser, displayName: String) {
        firebaseUser.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(displayName).build())
            .addOnFailureListener { Logger.error(logTag, "Cannot update the Firebase display name", it) }
    }

    @JvmStatic
    fun describeFirebaseUser(user: FirebaseUser?): String {
        if (user == null) return "no Firebase user"
        val account = if (user.isAnonymous) "anonymous" else user.email
        return "${user.uid} ($account, providers ${user.providerData.joinToString { it.providerId }})"
    }

    /**
     * A sign-out logs the user out at once; a sign-in is applied on the main thread, as it loads
     * the user's profile.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun onAuthStateChanged(auth: FirebaseAuth) {
        if (auth.currentUser == null) {
            AuthUser.logout()
        } else {
            GlobalScope.launch(Dispatchers.Main) { syncWithFirebase() }
        }
    }

    /** Logs in the user Firebase has signed in now, unless it is logged in already. */
    private suspend fun syncWithFirebase() = syncMutex.withLock {
        val firebaseUser = FirebaseAuth.getInstance().currentUser ?: return@withLock AuthUser.logout()
        val current = AuthUser.getCurrentUser()
        if (current?.id == firebaseUser.uid) return@withLock
        try {
            val stored = UserResolvable(firebaseUser.uid).resolve()
            val user = if (stored != null) AuthUser(firebaseUser, stored) else AuthUser(firebaseUser)
            if (stored == null) {
                Logger.info(logTag, "New user ${describeFirebaseUser(firebaseUser)}: saving the profile.")
                user.save()
            }
            // An anonymous user is replaced without a logout (see AuthUser.login).
            if (current != null && !current.isAnonymous) AuthUser.logout()
            AuthUser.login(user)
            user.migrateIfNeeded()
            pushToken?.let { registerToken(it) }
        } catch (e: Exception) {
            Logger.error(logTag, "Cannot log in ${describeFirebaseUser(firebaseUser)}", e)
        }
    }

    private suspend fun registerToken(token: String) {
        try {
            FirebaseFunctions.getInstance().registerPushToken(token)
        } catch (e: Exception) {
            Logger.warn(logTag, "Cannot register the push token: $e")
        }
    }
}
