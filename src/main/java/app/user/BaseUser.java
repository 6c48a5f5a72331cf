/*
 * Holds a user's profile state in memory and saves it through EntityMapper. One constructor builds
 * a new user with a random breed and color and the id as a placeholder name, the other rebuilds a
 * user from a stored SiwaluUser record. Both constructors call setDisplayName, which the AuthUser
 * subclass overrides, so that override runs before AuthUser's own fields are assigned.
 */
package app.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.persisting.database.entities.UserEntityID;
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable;
import com.quarinex.scanner.persisting.firestore.Entity;
import com.quarinex.scanner.persisting.firestore.dbobjects.ProfileImageProperties;
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUser;
import com.quarinex.scanner.persisting.firestore.entityMapper.EntityMapper;
import com.quarinex.scanner.persisting.firestore.extensions.ProfileImageKt;
import com.quarinex.scanner.utils.Logger;

import app.achievements.AchievementManager;
import app.breed.BreedRepository;
import app.breed.ExtendedBreed;
import app.stats.UserStatistics;

import java.util.Date;
import java.util.Random;

/**
 * Base wrapper for a user that is loaded from or stored to the database.
 */
public class BaseUser implements Entity, UserEntityID {

    private static final String logTag = "n";

    @NonNull
    private String id;
    @NonNull
    protected boolean anonymous;

    @NonNull
    private String displayName;
    @Nullable
    private String userDescription;

    @Nullable
    private Date guidelinesAcceptedDate = null;
    private Boolean admin = false;


    /**
     * New users keep this default image, whose random color can differ from the color field;
     * createProfileImage applies the color field, and the stored-user constructor replaces the
     * image outright.
     */
    @NonNull
    protected ProfileImageProperties profileImage = new ProfileImageProperties().withColor(randomColor());
    /**
     * Only the key is kept; getGimmickBreed looks it up in BreedRepository on every call.
     */
    @NonNull
    private String gimmickBreedKey;
    /**
     * New users get a random value here, stored users take it from their profile image.
     */
    @NonNull
    private int color;
    @NonNull
    private final UserStatistics stats;
    @NonNull
    private AchievementManager gamingProfile;

    protected BaseUser(@NonNull String userId, @NonNull boolean anonymous) {
        this.id = userId;
        this.anonymous = anonymous;
        this.stats = new UserStatistics(this);
        this.gimmickBreedKey = DisplayNames.pickRandomBreed().getKey();
        // by default set a random color on user instantiate. profile image will return new
        // instance with new color when needed.
        this.color = randomColor();
        // This runs the AuthUser override, whose firebaseUser is still null at this point, so its
        // Firebase sync is skipped.
        setDisplayName(id); //temporary user name until the real one is set.
        this.gamingProfile = new AchievementManager(this);
    }

    @ColorInt
    public static int randomColor() {
        // A random hue from 0 to 359 with saturation 0.2 and full value gives a pale color: hue 0
        // yields RGB 255, 204, 204.
        return Color.HSVToColor(new float[]{new Random().nextInt(360), 0.2f, 1f});
    }

    @NonNull
    public AchievementManager getGamingProfile() {
        return this.gamingProfile;
    }

    public Task<Void> save() {
        return new EntityMapper().save(this);
    }

    public void setGuidelinesAcceptedDate(Date guidelinesAcceptedDate) {
        this.guidelinesAcceptedDate = guidelinesAcceptedDate;
    }

    protected void setDisplayName(@NonNull String displayName) {
        Logger.info(logTag, "Changing the display name from " + this.displayName + " to " + displayName + ".");
        this.displayName = displayName;
    }

    @NonNull
    public ProfileImageProperties createProfileImage() {
        // Combines the stored image properties with the color field through withColor.
        return profileImage.withColor(color);
    }

    public void setUserDescription(@Nullable String userDescription) {
        Logger.info(logTag, "Changing the user description from " + this.userDescription + " to " + userDescription + ".");
        this.userDescription = userDescription;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    @NonNull
    public ExtendedBreed getGimmickBreed() {
        return BreedRepository.getInstance().getBreedByKey(gimmickBreedKey);
    }

    @NonNull
    public String getGimmickBreedKey() {
        return gimmickBreedKey;
    }

    @Override
    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getUserDescription() {
        return userDescription;
    }

    @NonNull
    public boolean isAnonymous() {
        return anonymous;
    }

    @Nullable
    public Date getGuidelinesAcceptedDate() {
        return guidelinesAcceptedDate;
    }

    public String getUserEntityId() {
        return id;
    }

    public ParcelableResolvable<Bitmap> getImageResolvable(Context context) {
        // Resolves the bitmap for the current profile image through the app database's task
        // manager.
        return ProfileImageKt.imageResolvable(this.profileImage, MainApp.getApp().getDatabase().getTaskManager(),  context);
    }

    public boolean isAdmin() {
        // A null admin value counts as not admin.
        return this.admin != null? this.admin : false;
    }

    @Override
    @NonNull
    public String toString() {
        // Yields for example "Rex (u1, anonymous)" for an anonymous user or "Rex (u1)" otherwise.
        String str = this.getDisplayName() + " (" + getUserEntityId();
        if (this.isAnonymous()) {
            str = str + ", anonymous";
        }

        return str + ")";
    }

    @NonNull
    public UserStatistics getStats() {
        return this.stats;
    }

    public BaseUser(@NonNull SiwaluUser siwaluUser) {
        this.id = siwaluUser.getId();
        // Statistics are rebuilt from the stored ones rather than starting empty.
        this.stats = new UserStatistics(this, siwaluUser.getProperties().getStats());
        this.gimmickBreedKey = siwaluUser.getProperties().getGimmickBreedKey();

        this.userDescription = siwaluUser.getProperties().getUserDescription();

        this.profileImage = siwaluUser.getProperties().getProfileImage();
        this.color = ProfileImageKt.colorAsInt(this.profileImage);
        // AuthUser.hasPendingMigration compares this stored flag with the Firebase user's current
        // flag.
        this.anonymous = siwaluUser.getProperties().getOneOfTheAnonymousCached();
        // As in the other constructor, this runs the AuthUser override before its firebaseUser
        // field is assigned.
        setDisplayName(siwaluUser.getProperties().getDisplayName());
        this.gamingProfile = new AchievementManager(this, siwaluUser.getProperties().getGamingProfile());
        // The date stays null when the record has none; otherwise the Firebase Timestamp is
        // converted to a Date.
        com.google.firebase.Timestamp timestamp = siwaluUser.getProperties().getGuidelinesAcceptedDate();
        if (timestamp != null) {
            this.guidelinesAcceptedDate = timestamp.toDate();
        }
        admin = siwaluUser.getProperties().isAdmin();
    }
}
