package app.stats;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.quarinex.scanner.R;
import com.quarinex.scanner.activities.BaseActivity;
import com.quarinex.scanner.ai.siwalu.OfflineClassifier;
import com.quarinex.scanner.persisting.firestore.dbobjects.ScannedBreedInfoProperties;
import com.quarinex.scanner.persisting.firestore.dbobjects.UserStatsDocument;
import com.quarinex.scanner.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.achievements.PlayerAchievement;
import app.breed.BreedRepository;
import app.breed.ExtendedBreed;
import feedback.AppResultFeedback;
import app.user.BaseUser;
import config.AppInfo;

/**
 * Per-user scan statistics. Counters and flags live in a UserStatsDocument, and per-breed
 * BreedScanRecords are keyed by breed key.
 */
public class UserStatistics {

    public static String logTag = "f";

    /** The finished scans after which the user is first asked to rate the app. */
    private static final int MIN_RUNS_FOR_RATING_REQUEST = 5;
    /** The least time between two rating requests, in seconds (30 days). */
    private static final int RATING_REQUEST_INTERVAL_S = 30 * 24 * 60 * 60;

    private BaseUser scanner;
    private UserStatsDocument stats;
    // a map that maps each breed to its information
    private Map breedEntries;
    // additionally the BreedScanEntries of all breeds, that can be returned by the OfflineClassifier
    // are additionally stored in a separate hashmap, so we can access them directly
    private Map closedWorldEntries;

    public UserStatistics(BaseUser scanner, UserStatsDocument dbDocument) {
        this.scanner 	= scanner;
        this.stats = dbDocument.copy();
        this.setBreedEntries(dbDocument.convertScannedBreedInfosFromDB());
    }

    public UserStatistics(BaseUser scanner) {
        this.scanner = scanner;
        // A new user starts with all counters at zero and all flags false.
        this.stats = new UserStatsDocument(0, 0, 0, 0, 0, 0, Integer.valueOf(0), false, false, false, false, false, null);
        this.setBreedEntries(createEmptyMap());
    }

    /**
     * closedWorldEntries is always rebuilt from the given map, so both maps hold the same record
     * objects.
     */
    private void setBreedEntries(Map map){
        this.breedEntries = map;
        this.closedWorldEntries = filterKnownBreeds();
    }

    /**
     * With no activity the achievement is unlocked silently if available. With an activity it is
     * unlocked with popups and returned only when that succeeds. With no scanner, or no
     * achievement of that key in the catalog, the result is null.
     */
    private PlayerAchievement findAchievementByKey(String key, BaseActivity baseActivity) {
        if (scanner != null) {
            PlayerAchievement a = scanner.getGamingProfile().getAchievements().get(key);
            if (a == null) {
                return null;
            } else if (baseActivity == null) {
                return a.unlockIfAvailable();
            } else if (a.tryUnlockWithPopups(baseActivity, true, false)) {
                return a;
            }
        }
        return null;
    }

    /**
     * All input types share one achievement. The result is null when the profile lacks it or it
     * does not unlock.
     */
    private PlayerAchievement findInputAchievement(BaseActivity baseActivity) {
        if (scanner != null) {
            PlayerAchievement a = scanner.getGamingProfile().getAchievements().get("useAllInputTypes");

            if (a != null) {
                if (baseActivity != null) {
                    if (a.tryUnlock(baseActivity)) {
                        return a;
                    }
                    return null;
                }
                return a.unlockIfAvailable();
            }
        }
        return null;
    }

    /**
     * Keeps only entries whose key is in the closed-world list, holding the same record objects.
     * Each lookup scans the list.
     */
    private Map filterKnownBreeds() {
        Map map = new HashMap();
        ArrayList breedKeys = OfflineClassifier.getSupportedBreedKeysClosedWorld();

        Iterator iterator = this.breedEntries.entrySet().iterator(); // iterator for the hash map entries
        Map.Entry current; // current entry in the map
        while (iterator.hasNext()) { // while entries exist in the map
            current = (Map.Entry) iterator.next();
            if (breedKeys.contains(current.getKey())) {
                map.put(current.getKey(), current.getValue());
            }
        }

        return map;
    }

    private static Map createEmptyMap() {
        return new HashMap();
    }

    public boolean isUsedInputCamVideo() {
        return this.stats.isUsedInputCamVideo();
    };

    public boolean isUsedInputGalleryPhoto() {
        return this.stats.isUsedInputGalleryPhoto();
    }

    /**
     * For a known breed the record is incremented in place. Because the closed-world map shares
     * the object, its count rises too.
     */
    public void addScannedBreed(String key) {
        BreedScanRecord breedScanRecord = ((BreedScanRecord) breedEntries.get(key));
        if (breedScanRecord != null) {
            breedScanRecord.incrementNumScans();
            return;
        }

        Logger.info(logTag, "Breed " + key + " has just been scanned for the first time.");
        // A first scan starts at count 1, dated now.
        BreedScanRecord scanEntry = new BreedScanRecord(key, new Date(), 1);
        breedEntries.put(key, scanEntry);


        // Expects the repository to know every scanned key.
        if (BreedRepository.getInstance().getBreedByKey(key).isClosedWorldClass()) {
            // because breedEntries and closedWorldEntries contain references to the same objects
            // incrementing the records in closedWorldEntries will also increment it in breedEntries
            closedWorldEntries.put(key, scanEntry);
        }
    };

    public PlayerAchievement recordGalleryInput(BaseActivity baseActivity) {
        // The flag is set whether or not an activity is given; only the analytics event needs one.
        this.stats.setUsedInputGalleryPhoto(true);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logGalleryImageSelected();
        }
        return findInputAchievement(baseActivity);
    }

    public PlayerAchievement recordCamPhotoInput(BaseActivity baseActivity, boolean usedFrontCam) {
        this.stats.setUsedInputCamPhoto(true);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logPictureTaken(usedFrontCam);
        }

        return findInputAchievement(baseActivity);
    }

    public PlayerAchievement recordRerun(BaseActivity baseActivity) {
        this.stats.setReranHistoryEntry(true);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logHistoryEntryRerun();
        }
        return findAchievementByKey("useHistory", baseActivity);
    }

    public PlayerAchievement recordHistoryOpen(BaseActivity baseActivity) {
        this.stats.setOpenedHistoryEntry(true);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logHistoryEntryShow();
        }
        return findAchievementByKey("useHistory", baseActivity);
    }

    public PlayerAchievement recordCamVideoInput(BaseActivity baseActivity, boolean usedFrontCam) {
        this.stats.setUsedInputCamVideo(true);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logCamcorderRun(usedFrontCam);
        }
        return findInputAchievement(baseActivity);
    }

    /**
     * Each record is converted to its database form under the same breed key.
     */
    public Map getBreedEntriesForDb() {
        Map returnMap = new HashMap();
        Iterator iterator = breedEntries.entrySet().iterator(); // iterator for the hash map entries
        Map.Entry current; // current entry in the map
        while (iterator.hasNext()) { // while entries exist in the map
            current = (Map.Entry) iterator.next();
            BreedScanRecord currentValueAsBreedScanRecord = (BreedScanRecord) current.getValue();

            returnMap.put(current.getKey(), new ScannedBreedInfoProperties(currentValueAsBreedScanRecord));
        }

        return returnMap;
    }

    /**
     * The statistics as they are saved with the user, the scanned breeds included.
     */
    public UserStatsDocument getStatsForDb() {
        stats.setScannedBreedInfos(getBreedEntriesForDb());
        return stats;
    }

    /**
     * Sums scans over closed-world breeds only. For example, records with 3 and 2 scans give 5.
     */
    public int getTotalClosedWorldScans() {
        int total = 0;
        Iterator iterator = closedWorldEntries.values().iterator(); // iterator for the hash map values
        BreedScanRecord current; // current record in the map
        while (iterator.hasNext()) { // while entries exist in the map
            current = (BreedScanRecord) iterator.next();
            total += current.getNumScans();
        }

        return total;
    };

    // --------------------------------------------------------------------------------
    // -------------------------------- getters and setters ---------------------------
    // --------------------------------------------------------------------------------

    public int getNumFinishedRuns() {
        return this.stats.getNumFinishedRuns();
    }

    public int getNumGaveResultFeedback() {
        return this.stats.getNumGaveResultFeedback();
    }

    /**
     * Returns 0 if the "human_being" key was never scanned.
     */
    public int getHumanBeingScans() {
        if (breedEntries.containsKey("human_being")) {
            return ((BreedScanRecord) breedEntries.get("human_being")).getNumScans();
        }
        return 0;
    }

    /**
     * @return The number of times a run was finished with a non empty result.
     */
    public int getNumNonEmptyResults() {
        return this.stats.getNumNonEmptyResults();
    }

    public int getNumOpenedDatabaseEntry() {
        return this.stats.getNumOpenedDatabaseEntry();
    }

    public int getNumPostsPublished() {
        return this.stats.getNumPostsPublished();
    }

    public int getNumSharedResultImage() {
        return this.stats.getNumSharedResultImage();
    }

    public int getNumStartedRuns() {
        return this.stats.getNumStartedRuns();
    }

    public Map getScannedBreeds() {
        return breedEntries;
    }

    public Map getClosedWorldEntries() {
        return closedWorldEntries;
    }

    public boolean hasScannedBreed(ExtendedBreed breed) {
        return breedEntries.containsKey(breed.getKey());
    }

    public boolean hasScannedBreedName(String breedKey) {
        return breedEntries.containsKey(breedKey);
    }

    public PlayerAchievement recordScan(BaseActivity baseActivity) {
        // Both the user document counter and the per-install MainProcessStats counter are
        // incremented. This always returns null.
        this.stats.setNumFinishedRuns(this.stats.getNumFinishedRuns() + 1);
        recordScanDay();
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logRunFinished();
        }

        MainProcessStats.getInstance().incrementNumFinishedRuns();
        return null;
    }

    public PlayerAchievement recordResultFeedback(BaseActivity baseActivity, AppResultFeedback resultFeedback) {
        // Feedback is counted even when feedback or the activity is null. Only the analytics event
        // needs both.
        this.stats.setNumGaveResultFeedback(this.getNumGaveResultFeedback() + 1);
        if (baseActivity != null && resultFeedback != null) {
            baseActivity.getAnalyzer().logResultFeedback(resultFeedback);
        }

        return findAchievementByKey("giveResultFeedback", baseActivity);
    }

    public PlayerAchievement recordHuman(BaseActivity baseActivity) {
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logResultHuman();
        }
        return null;
    }

    public PlayerAchievement recordRecognition(BaseActivity baseActivity, int numRecognitions, ExtendedBreed breed) {
        this.stats.setNumNonEmptyResults(this.getNumNonEmptyResults() + 1);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logNonEmptyResult(numRecognitions, breed);
        }

        return null;
    }

    public PlayerAchievement recordDatabaseEntryOpened(BaseActivity baseActivity) {
        this.stats.setNumOpenedDatabaseEntry(this.getNumOpenedDatabaseEntry() + 1);
        return findAchievementByKey("openDatabaseEntryXTimes", baseActivity);
    }

    public PlayerAchievement recordPostPublished(BaseActivity baseActivity) {
        this.stats.setNumPostsPublished(this.stats.getNumPostsPublished() + 1);
        return findAchievementByKey("firstPost", baseActivity);
    }

    public PlayerAchievement recordResultShared(BaseActivity baseActivity, ExtendedBreed bestGuess) {
        this.stats.setNumSharedResultImage(this.getNumSharedResultImage() + 1);
        if (baseActivity != null) {
            // bestGuess is handed to the logger as given.
            baseActivity.getAnalyzer().logResultImageShared(bestGuess);
        }

        return findAchievementByKey("shareYourResult", baseActivity);
    }

    public PlayerAchievement incrementUsageCount(BaseActivity baseActivity) {
        this.stats.setNumStartedRuns(this.stats.getNumStartedRuns() + 1);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logRunStarted();
        }

        return null;
    }

    public boolean isOpenedHistoryEntry() {
        return this.stats.isOpenedHistoryEntry();
    }

    public boolean isReranHistoryEntry() {
        return this.stats.isReranHistoryEntry();
    }

    public boolean isUsedInputCamPhoto() {
        return this.stats.isUsedInputCamPhoto();
    }

    /**
     * Counts the days in a row with a scan, as local day numbers: a scan on the day after the last
     * scan day extends the streak, a scan on the same day leaves it, any later day starts it anew.
     */
    private void recordScanDay() {
        long now = System.currentTimeMillis();
        int today = (int) TimeUnit.MILLISECONDS.toDays(now + TimeZone.getDefault().getOffset(now));
        int lastScanDay = this.stats.getLastScanDay();
        if (today == lastScanDay) {
            return;
        }
        this.stats.setScanStreakDays(today == lastScanDay + 1 ? this.stats.getScanStreakDays() + 1 : 1);
        this.stats.setLastScanDay(today);
    }

    public int getScanStreakDays() {
        return this.stats.getScanStreakDays();
    }

    /** Counts a like the user gave to a post. */
    public PlayerAchievement recordLike(BaseActivity baseActivity) {
        this.stats.setNumLikesGiven(this.stats.getNumLikesGiven() + 1);
        return findAchievementByKey("likes", baseActivity);
    }

    public int getLikeCount() {
        return this.stats.getNumLikesGiven();
    }

    /** Counts a user the user started to follow. */
    public PlayerAchievement recordFollow(BaseActivity baseActivity) {
        this.stats.setNumFollowedUsers(this.stats.getNumFollowedUsers() + 1);
        return findAchievementByKey("follower", baseActivity);
    }

    public int getNumFollowedUsers() {
        return this.stats.getNumFollowedUsers();
    }

    /**
     * Asks the user to rate the app in the store once enough scans have finished: never again
     * after the user agreed, and at most once in RATING_REQUEST_INTERVAL_S for this user and on
     * this install. Agreeing opens the app's store page and unlocks the rating achievement.
     */
    public void showRatingRequest(BaseActivity baseActivity) {
        int now = (int) (System.currentTimeMillis() / 1000);
        int lastRequest = Math.max(getLastRatingRequestTime(), MainProcessStats.getInstance().getLastRatingRequestTime());
        if (isRatedApp() || getNumFinishedRuns() < MIN_RUNS_FOR_RATING_REQUEST
                || now - lastRequest < RATING_REQUEST_INTERVAL_S) {
            return;
        }
        this.stats.setLastRatingRequestTime(now);
        MainProcessStats.getInstance().onRatingRequested(baseActivity);
        new AlertDialog.Builder(baseActivity)
                .setTitle(R.string.rating_request_title)
                .setMessage(R.string.rating_request_message)
                .setPositiveButton(R.string.rating_request_rate, (dialog, which) -> {
                    this.stats.setRatedApp(true);
                    baseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.getInstance().getDownloadLink())));
                    findAchievementByKey("rateApp", baseActivity);
                })
                .setNegativeButton(R.string.rating_request_later, null)
                .show();
    }

    /** When the user was last asked to rate the app, in seconds since the epoch; 0 for never. */
    public int getLastRatingRequestTime() {
        return this.stats.getLastRatingRequestTime();
    }

    public boolean isRatedApp() {
        return this.stats.isRatedApp();
    }
}
