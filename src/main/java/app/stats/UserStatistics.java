package app.stats;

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

import app.achievements.Achievement2;
import app.breed.BreedRepository;
import app.breed.ExtendedBreed;
import feedback.AppResultFeedback;
import app.user.BaseUser;

/**
 * Per-user scan statistics. Counters and flags live in a UserStatsDocument, and per-breed
 * BreedScanRecords are keyed by breed key.
 */
public class UserStatistics {

    public static String logTag = "f";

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
     * unlocked with popups and returned only when that succeeds. With no scanner the result is
     * null.
     */
    private Achievement2 findAchievementByKey(String key, BaseActivity baseActivity) {
        if (scanner != null) {
            Achievement2 a = scanner.getGamingProfile2().getAchievements().get(key);
            if (baseActivity == null) {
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
    private Achievement2 findInputAchievement(BaseActivity baseActivity) {
        if (scanner != null) {
            Achievement2 a = scanner.getGamingProfile2().getAchievements().get("useAllInputTypes");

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
    public void recordBreedScan(String key) {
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

    public Achievement2 recordGalleryInput(BaseActivity baseActivity) {
        // The flag is set whether or not an activity is given; only the analytics event needs one.
        this.stats.setUsedInputGalleryPhoto(true);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logGalleryImageSelected();
        }
        return findInputAchievement(baseActivity);
    }

    public Achievement2 recordCamPhotoInput(BaseActivity baseActivity, boolean usedFrontCam) {
        this.stats.setUsedInputCamPhoto(true);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logPictureTaken(usedFrontCam);
        }

        return findInputAchievement(baseActivity);
    }

    public Achievement2 recordHistoryRerun(BaseActivity baseActivity) {
        this.stats.setReranHistoryEntry(true);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logHistoryEntryRerun();
        }
        return findAchievementByKey("useHistory", baseActivity);
    }

    public Achievement2 recordHistoryOpen(BaseActivity baseActivity) {
        this.stats.setOpenedHistoryEntry(true);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logHistoryEntryShow();
        }
        return findAchievementByKey("useHistory", baseActivity);
    }

    public Achievement2 recordCamVideoInput(BaseActivity baseActivity, boolean usedFrontCam) {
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

    public Map getBreedEntries() {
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

    public Achievement2 recordRunFinished(BaseActivity baseActivity) {
        // Both the user document counter and the per-install MainProcessStats counter are
        // incremented. This always returns null.
        this.stats.setNumFinishedRuns(this.stats.getNumFinishedRuns() + 1);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logRunFinished();
        }

        MainProcessStats.getInstance().incrementNumFinishedRuns();
        return null;
    }

    public Achievement2 recordResultFeedback(BaseActivity baseActivity, AppResultFeedback resultFeedback) {
        // Feedback is counted even when feedback or the activity is null. Only the analytics event
        // needs both.
        this.stats.setNumGaveResultFeedback(this.getNumGaveResultFeedback() + 1);
        if (baseActivity != null && resultFeedback != null) {
            baseActivity.getAnalyzer().logResultFeedback(resultFeedback);
        }

        return findAchievementByKey("giveResultFeedback", baseActivity);
    }

    public Achievement2 recordResultHuman(BaseActivity baseActivity) {
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logResultHuman();
        }
        return null;
    }

    public Achievement2 recordNonEmptyResult(BaseActivity baseActivity, int numRecognitions, ExtendedBreed breed) {
        this.stats.setNumNonEmptyResults(this.getNumNonEmptyResults() + 1);
        if (baseActivity != null) {
            baseActivity.getAnalyzer().logNonEmptyResult(numRecognitions, breed);
        }

        return null;
    }

    public Achievement2 recordDatabaseEntryOpened(BaseActivity baseActivity) {
        this.stats.setNumOpenedDatabaseEntry(this.getNumOpenedDatabaseEntry() + 1);
        return findAchievementByKey("openDatabaseEntryXTimes", baseActivity);
    }

    public Achievement2 recordPostPublished(BaseActivity baseActivity) {
        this.stats.setNumPostsPublished(this.stats.getNumPostsPublished() + 1);
        return findAchievementByKey("firstPost", baseActivity);
    }

    public Achievement2 recordResultShared(BaseActivity baseActivity, ExtendedBreed bestGuess) {
        this.stats.setNumSharedResultImage(this.getNumSharedResultImage() + 1);
        if (baseActivity != null) {
            // bestGuess is handed to the logger as given.
            baseActivity.getAnalyzer().logResultImageShared(bestGuess);
        }

        return findAchievementByKey("shareYourResult", baseActivity);
    }

    public Achievement2 recordRunStarted(BaseActivity baseActivity) {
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
}
