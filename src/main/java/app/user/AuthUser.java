package app.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUser;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.Preconditions;

import app.stats.AnalyticsLogger;

/**
 * Wraps the Firebase user and keeps track of the (Siwalu) user who is currently logged in.
 */
public class AuthUser extends BaseUser {

    private static final String logTag = "a";

    /**
     * The one logged-in user for the whole process; only login() and logout() assign it.
     */
    private static AuthUser currentUser;

    @Nullable
    private FirebaseUser firebaseUser;

    public AuthUser(@NonNull FirebaseUser firebaseUser) {
        super(firebaseUser.getUid(), firebaseUser.isAnonymous());
        // Must be set before generateDisplayName(), which iterates firebaseUser.getProviderData().
        this.firebaseUser = firebaseUser;
        // The override below now sees a non-null firebaseUser, so this name is also compared with
        // the Firebase user's name.
        setDisplayName(generateDisplayName(false));
    }

    /**
     * Creates the wrapper for a user that was loaded from the database.
     */
    public AuthUser(@NonNull FirebaseUser firebaseUser,
                    @NonNull SiwaluUser siwaluUser) {
        super(siwaluUser);
        this.firebaseUser = firebaseUser;
        syncDisplayNameWithFirebase();
    }

    /**
     * @return The current (Siwalu related) user who is logged in, or null if nobody is logged in.
     */
    @Nullable
    public static AuthUser getCurrentUser() {
        return currentUser;
    }

    private void syncDisplayNameWithFirebase() {
        // Update user displayName to FirebaseAuth
        if (!getDisplayName().equals(firebaseUser.getDisplayName())) {
            // This is whoever is already logged in, not this instance; while nobody is, the name
            // is only logged as an error and never pushed.
            if (currentUser != null) {
                Logger.info(logTag, "Informing Firebase Auth about the new displayName: " + getDisplayName());
                AuthManager.getInstance().updateDisplayName(firebaseUser, getDisplayName());
            } else {
                Logger.error(logTag, "Can't inform Firebase Auth about the new displayName, because it would result in an endless loop.");
                Exception ex = new IllegalStateException("Can't inform Firebase Auth about the new displayName, because it would result in an endless loop.");
                Logger.logException(ex);
            }
        } else {
            Logger.info(logTag, "No need to inform Firebase about the chosen user name, because it's identical to the one of Firebase " + getDisplayName());
        }
    }


    public static void login(@NonNull AuthUser user) {
        Preconditions.checkNotNull(user, "Can't log in a null user.");
        // Only a permanent user blocks a new login; an anonymous current user is replaced without
        // a logout.
        if(currentUser != null && !currentUser.isAnonymous()) {
            // We should not login an other permanent user before the older user is logged out.
            throw new IllegalStateException("Can't login the new user, before the old one was logged out.");
        }
        // Assigned before the change notification, so getCurrentUser() already returns the new
        // user while it runs.
        currentUser = user;
        Logger.info(logTag, "The (Siwalu) user " + currentUser + " was logged in successfully.");
        AuthManager.getInstance().onCurrentUserChanged();

        AnalyticsLogger logger = new AnalyticsLogger(MainApp.getAppContext());
        logger.logLogin(user, user.firebaseUser.getProviderId());

        user.getGamingProfile().unlockAndNotify(null, false, false, true);
    }

    public static void logout() {
        AuthUser user = getCurrentUser();
        if (user != null) {
            // Cleared before notifying, for the same reason as in login().
            currentUser = null;
            Logger.info(logTag, "The user " + user + " was logged out successfully.");
            AuthManager.getInstance().onCurrentUserChanged();
        } else {
            Logger.info(logTag, "No need to logout anybody, because no user was logged in in the first place.");
        }
    }

    /**
     * Precedence: the first getProviderData() entry that yields a name, then the Firebase user's own name
     * unless withoutFromFirebaseAuth is true, then the generated description.
     */
    private String generateDisplayName(boolean withoutFromFirebaseAuth) {
        String userDisplayName = null;
        for (UserInfo userInfo : firebaseUser.getProviderData()){
            // Entries whose provider is "firebase" are skipped; "password" entries give the email's
            // text before the first '@', all others give their display name.
            if (!userInfo.getProviderId().equals("firebase")) {
                if (userInfo.getProviderId().equals("password")) {
                    String email = userInfo.getEmail();
                    if (email != null) {
                        userDisplayName = email.substring(0, email.indexOf('@'));
                    }
                } else {
                    userDisplayName = userInfo.getDisplayName();
                }
            }

            // A "password" entry without an email leaves the name null, so the search goes on.
            if (userDisplayName != null){
                break;
            }
        }

        if (userDisplayName == null && !withoutFromFirebaseAuth) {
            userDisplayName = firebaseUser.getDisplayName();
        }

        if (userDisplayName == null ) {
            userDisplayName = DisplayNames.describe(this);
        }
        return userDisplayName;
    }

    public boolean isEmailVerified() {
        return firebaseUser.isEmailVerified();
    }

    @Override
    public Task<Void> save() {
        return super.save();
    }

    public boolean hasPendingMigration() {
        // True once the stored anonymous flag differs from isAnonymous(), the value the first constructor
        // passes as anonymous.
        return this.anonymous != firebaseUser.isAnonymous();
    }

    public void migrateIfNeeded() {
        // If migration needed
        // update user information from Firebase Auth.
        if (hasPendingMigration()) {
            Logger.warn(logTag, "Anonymous user " + this + " was just migrated to a non-anonymous one :" +
                    AuthManager.describeFirebaseUser(firebaseUser));

            // Updated before the name is generated, because DisplayNames.describe picks its tag
            // from isAnonymous().
            this.anonymous = firebaseUser.isAnonymous();
            setDisplayName(generateDisplayName(true));

            Logger.info(logTag, "Saving the migrated and updated user: " + this);
            // The returned Task is not waited on.
            save();

            firebaseUser.reload();
        }
    }


    public void setImageHash (String imageHash) {
        this.profileImage = this.profileImage.withImageHash(imageHash);
    }

    @Override
    public void setDisplayName(@NonNull String displayName) {
        super.setDisplayName(displayName);
        // BaseUser's constructors call this before firebaseUser is assigned, so the check skips
        // the sync during construction.
        if (firebaseUser != null) {
            syncDisplayNameWithFirebase();
        }
    }

}
