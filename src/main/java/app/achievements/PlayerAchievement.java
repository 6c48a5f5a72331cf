/*
 * Pairs one achievement definition with one user and records when, if ever, the user unlocked it;
 * a null date means locked. Unlocking stamps the current time, credits the definition's XP to the
 * user's gaming profile and logs analytics. The popup and try variants add argument checks, an
 * optional popup and an optional user save on top of unlock. Ordering is by definition sort
 * priority, then by title.
 */
package app.achievements;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.activities.BaseActivity;
import com.quarinex.scanner.gamificaton.AchievementDataInterface;
import com.quarinex.scanner.gui.AchievementPopup;
import com.quarinex.scanner.gui.PopupManager;
import com.quarinex.scanner.persisting.firestore.dbobjects.AchievementProperties;
import com.quarinex.scanner.utils.Logger;

import app.stats.AnalyticsLogger;
import app.user.BaseUser;

import java.util.Date;

public class PlayerAchievement implements Comparable, AchievementDataInterface {

    public static String TAG = "a";

    private final BaseUser player;

    private final AchievementDefinition definition;
    private Date unlockedDate;

    public int getXP() {
        return definition.getXP();
    }

    public boolean isUnlockable() {
        return definition.isUnlockedBy(player);
    }

    /**
     * Lower priority sorts first, with ties broken by title. Examples: priorities 2 vs 5 give -1
     * and 5 vs 2 give 1; with equal priorities, titles "A" vs "B" give -1, "B" vs "A" give 1, and
     * equal titles give 0.
     */
    public int compareBySortOrder(PlayerAchievement another) {
        if (this.getSortPriority() == another.getSortPriority()) {
            if (this.getTitle().equals(another.getTitle()))
                return 0;
        }
        if (this.getSortPriority() >= another.getSortPriority()) {
            if (this.getSortPriority() != another.getSortPriority()) {
                return 1;
            } else if (this.getTitle().compareTo(another.getTitle()) >= 0) {
                return 1;
            }
        }
        return -1;
    }

    @Override
    public int compareTo(Object aThat) {
        // Any argument that is not a PlayerAchievement throws ClassCastException.
        return compareBySortOrder((PlayerAchievement) aThat);
    }

    public void showPopup(BaseActivity context, boolean displayAndShowNextOnDismiss) {
        PopupManager.getInstance().showPopup(context, new AchievementPopup(this), displayAndShowNextOnDismiss);
    }

    /**
     * Returns null and changes nothing when already unlocked, which is how unlockWithPopup detects
     * a double unlock; otherwise returns this.
     */
    @Nullable
    public PlayerAchievement unlock() {
        if (isUnlocked())
            return null;
        unlockedDate = new Date();
        player.getGamingProfile().addXP(getXP());
        Logger.info(TAG, "Unlocked the " + getId() + " achievement.");
        AnalyticsLogger analyticsLogger =
                new AnalyticsLogger(MainApp.getAppContext());
        analyticsLogger.logAchievementUnlocked(this);
        return this;
    }
    public void unlockWithPopup(BaseActivity context,
                                      boolean makePopup, boolean addToQueue) {
        // Both argument checks run before unlock, so a rejected call leaves the achievement locked
        // and no XP is credited.
        if (makePopup && context == null)
            throw new IllegalArgumentException("Cannot show popup without an activity given.");
        if (addToQueue && !makePopup)
            throw new IllegalArgumentException("Why would I trigger popups if I do not add one to the queue?");
        if (unlock() == null) {
            throw new IllegalStateException("Can't unlock the " + getId() + " achievement, because it is already unlocked.");
        }
        if (makePopup)
            showPopup(context, addToQueue);
    }


    @Override
    public Integer getBadgeIconKey() {
        return definition.getIconRes();
    }

    public String getId() {
        return definition.getId();
    }

    @Override
    public int getSortPriority() {
        return definition.getSortPriority();
    }

    @Override
    public String getTitle() {
        return definition.getTitle();
    }

    @Nullable
    public Date getUnlockedDateTime() {
        return this.unlockedDate;
    }

    @Override
    public String getXPText() {
        return definition.getXPText();
    }

    @Nullable
    public PlayerAchievement unlockIfAvailable() {
        if (!isUnlocked() && isUnlockable()) {
            return unlock();
        } else {
            return null;
        }
    }

    /**
     * Always requests a popup and queueing, so a null context throws IllegalArgumentException
     * whenever an unlock is due.
     */
    public boolean tryUnlock(@Nullable BaseActivity context) {
        return tryUnlockAll(context, true, true, true);
    }

    public boolean isUnlocked() {
        return unlockedDate != null;
    }


    public boolean tryUnlockWithPopups(@Nullable BaseActivity context,
                                       boolean makePopup, boolean addToQueue) {
        return tryUnlockAll(context, makePopup, addToQueue, true);
    }

    public boolean tryUnlockAll(@Nullable BaseActivity context,
                                boolean makePopup, boolean addToQueue, boolean app) {
        // The unlocked check is needed because unlockWithPopup throws on an achievement that is
        // already unlocked. Returns true only when this call did the unlock, and saves the user
        // only then and only if app is true.
        if (!isUnlocked() && isUnlockable()) {
            unlockWithPopup(context, makePopup, addToQueue);
            if (app) {
                player.save();
            }
            return true;
        } else {
            return false;
        }
    }

    public PlayerAchievement(@NonNull BaseUser player,
                        @NonNull
                                AchievementDefinition definition) {
        this.player = player;
        this.definition = definition;
        this.unlockedDate = null;
    }

    public PlayerAchievement(@NonNull BaseUser player,
                        @NonNull
                                AchievementDefinition definition,
                        @NonNull Date dateUnlocked) {
        this.player = player;
        this.definition = definition;
        this.unlockedDate = dateUnlocked;
    }

    /**
     * The unlock date is built from the stored properties, so an achievement restored this way
     * always counts as unlocked.
     */
    public PlayerAchievement(@NonNull BaseUser player,
                        @NonNull
                                AchievementDefinition definition,
                        @NonNull AchievementProperties achievementProperties) {
        this.player = player;
        this.definition = definition;
        this.unlockedDate = new Date(achievementProperties.getUnlockedDateTime());
    }
}
