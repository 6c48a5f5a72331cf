/*
 * Builds and caches the app-wide registry of achievement definitions keyed by id, and holds each
 * definition's fixed data: id, XP reward, sort priority, title, description and icon. getAll
 * builds the registry on its first call from a fixed list, an optional extra achievement and
 * entries for each open-world flavor, then returns that same map on every later call. Subclasses
 * supply isUnlockedBy, the test PlayerAchievement uses to decide whether a user qualifies.
 */
package app.achievements;

import badges.BreedCollectionAchievement;
import badges.CommentAchievement;
import badges.ExtraAchievement;
import badges.FirstPostBadge;
import badges.FirstScanAchievement;
import badges.FollowerAchievement;
import badges.LikesAchievement;
import badges.OpenWorldBreedAchievement;
import badges.ProfileAchievement;
import badges.RatingAchievement;
import badges.ScanCountAchievement;
import badges.ScanFirstOpenAchievement;
import badges.ScanStreakAchievement;
import badges.ShareAchievement;

import app.user.BaseUser;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.R;
import com.quarinex.scanner.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import config.AppInfo;
import config.BreedFlavor;

public abstract class AchievementDefinition {

    public static String TAG = "b";

    private String id;

    private int xp;

    private int sortPriority;

    private String title;
    private String description;

    private Integer iconRes;

    /**
     * Null until the first getAll call; after that it holds the one shared, mutable map that every
     * caller receives.
     */
    private static Map<String, AchievementDefinition> definitions = null;

    /**
     * Synchronized so two threads calling at once cannot both build the registry. The first call
     * needs the application context, because building reads a string resource.
     */
    public static synchronized Map<String, AchievementDefinition> getAll() {
        if (definitions == null) {
            definitions = createDefinitions();
        }
        return definitions;
    }

    private static Map<String, AchievementDefinition> createDefinitions() {
        List defs = Arrays.asList(
                new FirstScanAchievement(),
                new ScanStreakAchievement(),
                new ScanCountAchievement(),
                new LikesAchievement(
                        10, MainApp.getAppContext().getString(R.string.help_earn_xp_headline), R.drawable.like),
                new ShareAchievement(),
                new CommentAchievement(),
                new FollowerAchievement(),
                new ProfileAchievement(),
                new RatingAchievement(),
                new BreedCollectionAchievement(),
                new FirstPostBadge()
        );

        // Copied into a LinkedList because the list from Arrays.asList is fixed-size, and the add
        // calls below would throw UnsupportedOperationException on it.
        List singlePicDefs = new LinkedList(defs);

        if (AppInfo.getInstance().supportsExtraAchievement()) {
            singlePicDefs.add(new ExtraAchievement());
        }

        for (BreedFlavor open : AppInfo.getOpenWorldFlavors()) {
            // Upper-cases only the first character of the breed key, so a key "cat" gives the id
            // "scanFirstOpenCat". An empty key would make substring throw.
            String capFirst = open.getBreed().getKey().substring(0, 1).toUpperCase() + open.getBreed().getKey().substring(1);
            String classifyAchievementId = "scanFirstOpen" + capFirst;
            // An unsupported breed gets no first-scan achievement. A warning is always logged, and
            // the exception is reported only when the flavor does not mark that case as expected.
            if (open.getBreed().isSupported()) {
                    singlePicDefs.add(new ScanFirstOpenAchievement(classifyAchievementId, open));
            } else {
                String msg = "Could not add the " + classifyAchievementId + " achievement, because the associated open-world breed isn't supported for classification yet: " + open.getBreed().getKey();
                RuntimeException exception = new RuntimeException(msg);
                Logger.warn(TAG, msg);
                if (!open.isUnsupportedExpected()) {
                    Logger.logException(exception);
                }
            }
            // Added whether or not the breed is supported, so every open-world flavor contributes
            // at least this entry.
            singlePicDefs.add(new OpenWorldBreedAchievement(open));
        }

        Map<String, AchievementDefinition> definitions = new HashMap<>();
        // Finally: Add every definition in the list to the map, checking beforehand if there are no conflicting IDs.
        for (AchievementDefinition chD : (List<AchievementDefinition>) singlePicDefs) {
            // A duplicate id aborts the whole build, so getAll never hands out a map where one
            // definition silently replaced another.
            if (definitions.containsKey(chD.getId()))
                throw new IllegalStateException("The same challenge (id) has been specified multiple times.");
            definitions.put(chD.getId(), chD);
        }
        return definitions;
    }


    public AchievementDefinition(String id, int xp, int sortPriority, String title, String description, Integer iconRes) {
        this.id = id;
        this.xp = xp;
        this.sortPriority = sortPriority;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public String getDescription() {
        return description;
    }

    public abstract boolean isUnlockedBy(BaseUser BaseUser);


    public String getId() {
        return id;
    }

    public int getSortPriority() {
        return sortPriority;
    }

    public String getTitle() {
        return title;
    }

    public int getXP() {
        return xp;
    }

    /**
     * Formats the XP with the device locale's digit grouping.
     */
    public String getXPText() {
        return AchievementManager.formatNumber(getXP());
    }
}
