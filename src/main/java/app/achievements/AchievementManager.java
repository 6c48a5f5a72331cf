/*
 * Tracks one user's achievements as PlayerAchievement objects keyed by definition id, together
 * with an XP total. Three constructors fill the map: from a stored profile (stored XP, stored
 * unlocked entries and a locked entry for every other definition), from a ready map (XP
 * recomputed), or with every definition locked. The unlock methods walk the locked entries, unlock
 * those whose definition accepts the user and return them; unlockAndNotify can also show popups
 * and save the user once. recalculateXP rebuilds the total from unlocked achievements plus
 * weighted activity counts.
 */
package app.achievements;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.activities.BaseActivity;
import com.quarinex.scanner.persisting.firestore.dbobjects.AchievementProperties;
import com.quarinex.scanner.persisting.firestore.dbobjects.UserProfileProperties;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.stats.AnalyticsLogger;
import app.user.BaseUser;

/**
 * Holds one PlayerAchievement per definition id for a single user, together with that user's running XP
 * total.
 */
public class AchievementManager {

    private final Map<String, PlayerAchievement> achievements;
    private int totalXP;

    private BaseUser user;

    /**
     * Uses the locale from the app's resource configuration, so 12345 prints as "12,345" in an
     * English locale.
     */
    public static String formatNumber(int number) {
        return NumberFormat.getInstance(MainApp.getAppContext().getResources().getConfiguration().locale).format(number);
    }

    /**
     * Adds to the running total and logs both the increment and the new total to analytics.
     * Nothing is saved here.
     */
    public void addXP(int amount) {
        this.totalXP += amount;
        AnalyticsLogger analyticsLogger =
                new AnalyticsLogger(MainApp.getAppContext());

        analyticsLogger.logPostScore(amount, totalXP);
    }

    /**
     * Converts each unlocked entry to its AchievementProperties database object, keeping the same
     * id keys.
     */
    public Map<String, AchievementProperties> getUnlockedAchievements() {
        HashMap<String, AchievementProperties> map = new HashMap<>();
        Set<Map.Entry<String, PlayerAchievement>> entrySet = this.getUnlocked().entrySet();
        for (Map.Entry<String, PlayerAchievement> entry : entrySet) {
            PlayerAchievement achievement = entry.getValue();
            map.put(entry.getKey(), new AchievementProperties(achievement));
        }
        return map;
    }

    /**
     * Returns the live internal map, not a copy, so a caller's changes affect this manager.
     */
    public Map<String, PlayerAchievement> getAchievements() {
        return this.achievements;
    }

    public Map<String, PlayerAchievement> getLockedAchievements() {
        Map<String, PlayerAchievement> map = new HashMap<>();
        Set<Map.Entry<String, PlayerAchievement>> entrySet = this.achievements.entrySet();
        for (Map.Entry<String, PlayerAchievement> entry : entrySet) {
            PlayerAchievement achievement = entry.getValue();
            if (!achievement.isUnlocked())
                map.put(entry.getKey(), achievement);
        }
        return map;
    }

    public int getTotalXP() {
        return this.totalXP;
    }

    public Map<String, PlayerAchievement> getUnlocked() {
        Map<String, PlayerAchievement> map = new HashMap<>();
        Set<Map.Entry<String, PlayerAchievement>> entrySet = this.achievements.entrySet();
        for (Map.Entry<String, PlayerAchievement> entry : entrySet) {
            PlayerAchievement achievement = entry.getValue();
            if (achievement.isUnlocked()) {
                map.put(entry.getKey(), achievement);
            }
        }
        return map;
    }

    /**
     * Discards the current total and rebuilds it. Example: unlocked achievements worth 100, 3
     * finished runs (15), 1 shared image (5), 2 published posts (20), 4 likes (40) and 2 scanned
     * breeds (100) give 280.
     */
    public void recalculateXP() {
        this.totalXP = 0;
        for (PlayerAchievement achievement2 : this.getUnlocked().values()) {
            this.totalXP += achievement2.getXP();
        }
        // Weighted XP for the user's activity statistics.
        this.totalXP += this.user.getStats().getNumFinishedRuns()*5;
        this.totalXP += this.user.getStats().getNumSharedResultImage()*5;
        this.totalXP += this.user.getStats().getNumPostsPublished()*10;
        this.totalXP += this.user.getStats().getLikeCount()*10;
        this.totalXP += this.user.getStats().getScannedBreeds().size()*50;
    }

    /**
     * Iterates over a copy of the locked entries, so unlocking does not alter the map being
     * walked. Unlocks without popups and without saving; the caller must save the user for the
     * change to persist.
     */
    public List<PlayerAchievement> unlockAvailable() {
        HashMap<String, PlayerAchievement> map = new HashMap<>();
        map.putAll(this.getLockedAchievements());
        LinkedList<PlayerAchievement> list = new LinkedList<>();

        for (PlayerAchievement achievement : map.values()) {
            if (!achievement.isUnlocked() && achievement.isUnlockable()) {
                achievement.unlock();
                list.add(achievement);
            }
        }
        return list;
    }

    /**
     * Same argument checks as PlayerAchievement.unlockWithPopup, made up front so nothing is unlocked
     * before an invalid combination is rejected. Saves at most once, and only when something was
     * unlocked and app is true.
     */
    public List<PlayerAchievement> unlockAndNotify(BaseActivity context,
                                boolean makePopup, boolean addToQueue, boolean app) {
        if (makePopup && context == null)
            throw new IllegalArgumentException("Cannot show popup without an activity given.");
        if (addToQueue && !makePopup)
            throw new IllegalArgumentException("Why would I trigger popups if I do not add one to the queue?");

        HashMap<String, PlayerAchievement> map = new HashMap<>();
        map.putAll(this.getLockedAchievements());
        LinkedList<PlayerAchievement> list = new LinkedList<>();

        for (PlayerAchievement achievement : map.values()) {
            if (!achievement.isUnlocked() && achievement.isUnlockable()) {
                achievement.unlockWithPopup(context, makePopup, addToQueue);
                list.add(achievement);
            }
        }
        // Saving once after the loop, rather than per achievement, keeps this to a single write.
        if (!list.isEmpty() && app) {
            this.user.save();
        }
        return list;
    }

    public AchievementManager(BaseUser user,
                              UserProfileProperties dbUserProfile) {
        this.user = user;
        this.totalXP = dbUserProfile.getTotalXP();
        this.achievements = new HashMap();
        // First retrieve all unlocked achievements from db user profile.
        this.achievements.putAll(
                dbUserProfile.convertUnlockedAchievementsFromDB(user));
        // and add the achievements that remain locked to this manager.
        for (Map.Entry<String, AchievementDefinition> entr : AchievementDefinition.getAll()
                .entrySet()) {
            AchievementDefinition challengeDef = entr.getValue();
            // Entries restored from the profile win; only ids missing from it get a fresh locked
            // PlayerAchievement. Keys from getAll equal each definition's id, so checking the id
            // and putting under the key agree.
            if (!this.achievements.containsKey(challengeDef.getId())) {
                PlayerAchievement challenge = new PlayerAchievement(
                        this.user, challengeDef);
                this.achievements.put(entr.getKey(), challenge);
            }
        }
    }


    public AchievementManager(BaseUser user,
                              Map<String, PlayerAchievement> unlockedAchievements) {
        // The caller's map is used as is, not copied, and definitions absent from it are not added
        // here.
        this.achievements = unlockedAchievements;

        this.user = user;
        // Must come after user is assigned, since recalculateXP reads the user's stats. In this
        // path the total comes only from this recomputation.
        this.recalculateXP();
    }
    public AchievementManager(BaseUser user) {
        this.user = user;
        this.totalXP = 0;
        this.achievements = new HashMap();
        // Put all possible achievements to this manager and lock them.
        for (Map.Entry<String, AchievementDefinition> entry : AchievementDefinition.getAll()
                .entrySet()) {
            PlayerAchievement achievement = new PlayerAchievement(user, entry.getValue());
            this.achievements.put(entry.getKey(), achievement);
        }
    }



}
