/*
 * Turns app activity into Firebase Analytics events and user properties. Each public method fills
 * a Bundle with parameters and hands it to the FirebaseAnalytics instance obtained in the
 * constructor. Where the library has a standard event or parameter name, that name is used;
 * otherwise the code uses snake_case literals. Collection is switched on only outside debug
 * builds. Some methods chain: picture_taken and gallery_image_selected are each followed by a
 * run_requested event. Several methods read app-wide singletons (settings, billing, current user,
 * permissions) at call time instead of taking them as arguments.
 */
package app.stats;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarinex.scanner.shopping.BillingHelperProvider;
import com.quarinex.scanner.shopping.PremiumVariant;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.PermissionUtils;
import com.quarinex.scanner.utils.Preconditions;

import java.util.Locale;

import app.achievements.PlayerAchievement;
import config.AppInfo;
import app.breed.ExtendedBreed;
import config.AppConstants;
import feedback.AppResultFeedback;
import app.notification.AppSettings;
import app.user.AuthUser;

public class AnalyticsLogger {
    private Context context;
    private FirebaseAnalytics analytics;
    public static String logTag = "a";

    public AnalyticsLogger(Context context) {
        // Rejects a null context before it is handed to FirebaseAnalytics.getInstance.
        Preconditions.checkNotNull(context, "Can not analyze a null context/activity.");
        this.context = context;
        this.analytics = FirebaseAnalytics.getInstance(context);
        // Release builds collect and debug builds turn collection off. The flag is set on the
        // instance returned by getInstance, so every logger created later starts with the same
        // setting.
        this.analytics.setAnalyticsCollectionEnabled(!AppConstants.isDebugBuild());
    }

    /**
     * Denials and grants both put the permission in a permission_name parameter, so the two events
     * can be compared per permission; in this class both are called with "camera".
     */
    private void logPermissionDenied(String permission) {
        Bundle bundle = new Bundle();
        bundle.putString( "permission_name", permission);
        this.analytics.logEvent("permission_denied", bundle);
    }

    private void logPermissionGranted(String permission) {
        Bundle bundle = new Bundle();
        bundle.putString( "permission_name", permission);
        this.analytics.logEvent("permission_granted", bundle);
    }

    /**
     * Builds the item parameters shared by the cart and cancel_checkout events: the variant id as
     * item id, a fixed name and category, and quantity 1. A null variant is rejected here, which
     * is why logCancelCheckout checks for null before calling it.
     */
    private Bundle createPremiumItemBundle(PremiumVariant activeVariant) {
        Preconditions.checkNotNull(activeVariant, "PremiumVersionVariant");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, activeVariant.id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Premium (no ads)");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "abo");
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1L);
        return bundle;
    }

    private void setAnonymousProperty(boolean anonymous) {
        // User properties take string values, so the boolean is turned into "true" or "false" by
        // concatenation.
        analytics.setUserProperty("anonymous", "" + anonymous);
    }

    private void logEvent(String eventName) {
        // An empty Bundle is passed for events that carry no parameters.
        this.analytics.logEvent(eventName, new Bundle());
    }

    /**
     * The first event records which camera side was used. The run_requested event that follows has
     * image source camera, so one photo produces two events.
     */
    public void logPictureTaken(boolean usedFrontCam) {
        Bundle imageSourceBundle = new Bundle();
        imageSourceBundle.putString( "camera", usedFrontCam ? "front" : "back");
        this.analytics.logEvent("picture_taken", imageSourceBundle);

        logRunRequested("camera");
    }

    public void logRatingDialogShown() {
        this.logEvent("rating_internal_dialog_shown");
    }

    public void logHistoryEntriesRemoveAll() {
        this.logEvent("history_entries_remove_all");
    }

    public void logHistoryEntryRemove() {
        this.logEvent("history_entry_remove");
    }

    public void logHistoryEntriesRemoveSelected() {
        this.logEvent("history_entries_remove_selected");
    }

    public void logHistoryEntryRerun() {
        this.logEvent("history_entry_rerun");
    }

    /**
     * The event name comes from the feedback object, so this one method covers every kind of
     * feedback. The only parameter is the key of the result's best-guess breed, reached through
     * getResult().getBestGuess().getBreed().
     */
    public void logResultFeedback(AppResultFeedback resultFeedback) {
        Preconditions.checkNotNull(resultFeedback, "Can not process a null resultFeedback.");
        Bundle bundle = new Bundle();
        bundle.putString("breed_key_best_guess", resultFeedback.getResult().getBestGuess().getBreed().getKey());
        this.analytics.logEvent(resultFeedback.getEventName(), bundle);
    }

    public void logResultHuman() {
        this.logEvent("result_human");
    }

    /**
     * The count and the best-guess key travel together; UserStatistics.recordRecognition calls
     * this after raising its own non-empty result counter.
     */
    public void logNonEmptyResult(int numRecognitions, ExtendedBreed bestGuessBreed) {
        Bundle bundle = new Bundle();
        bundle.putInt("n_recognitions", numRecognitions);
        bundle.putString("breed_key_best_guess", bestGuessBreed.getKey());
        this.analytics.logEvent("result_non_empty", bundle);
    }

    /**
     * The event name is built from the reminder key: key "daily" gives "daily_reminder_opened",
     * and logReminderShown gives "daily_reminder_shown".
     */
    public void logReminderOpened(String key) {
        this.logEvent(key + "_reminder_opened");
    }

    public void logReminderShown(String key) {
        this.logEvent(key + "_reminder_shown");
    }

    public void logRunFinished() {
        this.logEvent("run_finished");
    }

    /**
     * Image sources sent by this class are camera, camcorder and gallery. Offline mode is read
     * from AppSettings at call time and sent as 1 or 0 instead of a boolean.
     */
    public void logRunRequested(String imageSourceId) {
        Bundle bundle = new Bundle();
        bundle.putString("image_source", imageSourceId);
        bundle.putInt("offline_mode", AppSettings.getInstance().isOfflineModeActive() ? 1 : 0);
        this.analytics.logEvent("run_requested", bundle);
    }

    public void logRunStarted() {
        this.logEvent("run_started");
    }

    /**
     * Each score update sends two standard events: earn_virtual_currency with the earned XP under
     * virtual currency name xp, and post_score with the new total. Level is always 0 and character
     * is always "default".
     */
    public void logPostScore(int earnedXP, int newScore) {
        Bundle vcBundle = new Bundle();
        vcBundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME , "xp");
        vcBundle.putInt(FirebaseAnalytics.Param.VALUE, earnedXP);
        this.analytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, vcBundle);
        Bundle scoreBundle = new Bundle();
        scoreBundle.putInt(FirebaseAnalytics.Param.LEVEL, 0);
        scoreBundle.putString(FirebaseAnalytics.Param.CHARACTER, "default");
        scoreBundle.putInt(FirebaseAnalytics.Param.SCORE, newScore);
        this.analytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, scoreBundle);
    }

    /**
     * This method and the two that follow all use the standard share event. They differ in content
     * type; here the item id is the app's download link.
     */
    public void logAppShared() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, AppInfo.getInstance().getDownloadLink());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app_download_link");
        this.analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    public void logBreedShared(ExtendedBreed breed) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, breed.getKey());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "breed_link");
        this.analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    public void logResultImageShared(ExtendedBreed breed) {
        Bundle bundle = new Bundle();
        // Open-world classes send their breed key. Every other breed is reported under the single
        // id real_breed.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, breed.isOpenWorldClass() ? breed.getKey() : "real_breed");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "classification_result_image");
        this.analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    public void logHistoryEntryShow() {
        this.logEvent("history_entry_show");
    }

    /**
     * This method and logOtherResultSelected use the same content type and differ only in item id
     * and name.
     */
    public void logLatestResultSelected() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "latest_classification_result");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Latest classification result");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "classification_result_activity");
        this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logOtherResultSelected() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "other_result");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Other result (mixed breed)");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "classification_result_activity");
        this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logWikiUnavailable(boolean isConnected) {
        Bundle bundle = new Bundle();
        // The connection flag is passed as a Bundle boolean, unlike the 0/1 ints used for offline
        // mode.
        bundle.putBoolean("connected", isConnected);
        this.analytics.logEvent("wiki_unavailable", bundle);
    }

    public void logImageViewerOpened(boolean fromUserImage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("user_image", fromUserImage);
        this.analytics.logEvent("image_viewer_opened", bundle);
    }

    public void logCameraPermissionDenied() {
        this.logPermissionDenied("camera");
    }

    public void logCameraPermissionGranted() {
        this.logPermissionGranted("camera");
    }

    public void logCamcorderRun(boolean usedFrontCam) {
        this.logRunRequested("camcorder");
    }

    public void logBreedVote(ExtendedBreed breed) {
        Preconditions.checkNotNull(breed, "Can not vote for a null breed");
        Bundle bundle = new Bundle();
        bundle.putString("breed_key", breed.getKey());
        this.analytics.logEvent("vote_breed", bundle);
    }

    public void setCameraExistsProperty(boolean cameraExists) {
        // MainProcessStats sets this property, and the photo-picker property, each time it builds
        // its instance.
        analytics.setUserProperty("camera_exists", "" + cameraExists);
    }

    public void setPremiumProperty(boolean premiumEnabled) {
        analytics.setUserProperty("premium", "" + premiumEnabled);
    }

    public void setPhotoPickerProperty(boolean photoPickerAvailable) {
        analytics.setUserProperty("photo_picker_available", "" + photoPickerAvailable);
    }

    /**
     * Takes a snapshot, at the moment the intro ends, of premium status, whether a non-anonymous
     * user is signed in, and camera permission. logged_in is false when there is no current user
     * and also when the current user is anonymous.
     */
    public void logAppIntroCompleted() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("premium", BillingHelperProvider.getInstance().isPremium());
        bundle.putBoolean("logged_in", AuthUser.getCurrentUser() != null && !AuthUser.getCurrentUser().isAnonymous());
        bundle.putBoolean("permission_granted_camera", PermissionUtils.isCameraPermissionGranted());
        this.analytics.logEvent("app_intro_completed", bundle);
    }

    public void logBreedSelected(ExtendedBreed breed) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, breed.getKey());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, breed.getNameEn());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "breed_activity");
        this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The search term and the result count are sent as given. Only the language part of the locale
     * is sent, for example de for Locale de_DE.
     */
    public void logSearch(String searchTerm, int numResults, Locale userLocale) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
        bundle.putInt("n_results", numResults);
        bundle.putString("user_language", userLocale.getLanguage());
        this.analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);

    }

    public void logRemoveFromCart() {
        // Both cart events always use the lifetime variant, whereas cancel_checkout uses the
        // variant passed in.
        Bundle bundle = createPremiumItemBundle(PremiumVariant.LIFETIME);
        this.analytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle);
    }

    public void logCancelCheckout(PremiumVariant orderedVersion) {
        // A null variant sends nothing and only logs a warning under logTag.
        if (orderedVersion != null) {
            Bundle bundle = createPremiumItemBundle(orderedVersion);
            this.analytics.logEvent("cancel_checkout", bundle);
        } else {
            Logger.warn(logTag, "Can not log conversion, because the used premium version is unknown.");
        }
    }

    public void logBeginCheckout() {
        // begin_checkout is sent without item parameters.
        Bundle bundle = new Bundle();
        this.analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    public void logAddToCart() {
        Bundle bundle = createPremiumItemBundle(PremiumVariant.LIFETIME);
        this.analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    public void logDeepLinkOpened(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("url", path);
        // The path goes into the url parameter, and this method always marks the link as not
        // resolved.
        bundle.putBoolean("is_resolved_dynamic_link", false);
        this.analytics.logEvent("deep_link_opened", bundle);
    }

    public void logAchievementUnlocked(PlayerAchievement unlockedAchievement) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, unlockedAchievement.getId());
        this.analytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
    }

    public void logLogin(AuthUser user, String authMethod) {
        // The user id and the anonymous property are set before the login event is logged, so that
        // event is already attributed to the user.
        this.analytics.setUserId(user.getUserEntityId());
        setAnonymousProperty(user.isAnonymous());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, authMethod);
        this.analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public void logMainMenuSelected() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "main_menu");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Main Menu");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "menu");
        this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logSignUp(String method) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        // Uses the literal name sign_up together with the standard method parameter.
        analytics.logEvent("sign_up", bundle);
    }

    public void logDisplayNameChanged() {
        this.logEvent("user_display_name_changed_manually");
    }

    public void logFullscreenAdNotShown(boolean adNil, boolean adReady) {
        Bundle bundle = new Bundle();
        // Records why a fullscreen ad was skipped: whether the ad object was missing and whether
        // it was ready.
        bundle.putBoolean("ad_nil", adNil);
        bundle.putBoolean("ad_ready", adReady);
        analytics.logEvent("fullscreen_ad_not_shown", bundle);
    }

    public void logGalleryImageSelected() {
        this.logEvent("gallery_image_selected");

        // Like logPictureTaken, this method follows its own event with a run request, here with
        // image source gallery.
        this.logRunRequested("gallery");
    }

    public void logGalleryOpened() {
        this.logEvent("gallery_opened");
    }

    public void logImageSourceSelected(boolean isCustomBreedImage) {
        Bundle bundle = new Bundle();
        // Item id and item name both switch on the flag: user_image and User image, or breed_image
        // and Breed image.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, isCustomBreedImage ? "user_image" : "breed_image");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, isCustomBreedImage ? "User image" : "Breed image");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logCropping() {
        this.logEvent("cropping_manually");
    }

    public void logOfflineMode(boolean becauseOfError) {
        Bundle bundle = new Bundle();
        // The reason is sent as 1 for an error and 0 otherwise, the same 0/1 style as offline_mode
        // in run_requested.
        bundle.putInt("reason_is_an_error", becauseOfError ? 1 : 0);
        analytics.logEvent("offline_mode", bundle);
    }

    public void logAdReturned() {
        this.logEvent("ad_user_returned_to_application");
    }
}
