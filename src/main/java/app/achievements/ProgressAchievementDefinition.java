/*
 * Adds measurable progress toward a numeric target to achievement definitions, and formats it for
 * display.
 */
package app.achievements;

import com.quarinex.scanner.persisting.database.entities.SocialUser;

public abstract class ProgressAchievementDefinition extends AchievementDefinition {

    public ProgressAchievementDefinition(String id, int xp, int sortPriority, String title, String description, Integer icon) {
        super(id, xp, sortPriority, title, description, icon);
    }

    public abstract double getProgress(SocialUser BaseUser);

    public abstract double getTarget();

    public double getBonus() {
        return 0.0;
    }

    public String getProgressText(SocialUser BaseUser) {
        double progress = getProgress(BaseUser);
        double target = getTarget();
        // Whole numbers show as a count: progress 3 with target 10 gives "3 / 10". Otherwise a
        // rounded percentage is shown: 2.5 of 10 gives "25%".
        if (progress % 1 == 0d && target % 1 == 0d) {
            return String.format("%1$d / %2$d", (int) progress, (int) target);
        } else {
            return String.format("%1$.0f%%", 100 * (progress / target));
        }
    }

}
