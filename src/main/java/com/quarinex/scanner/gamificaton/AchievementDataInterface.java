package com.quarinex.scanner.gamificaton;

/**
 * What a badge shows of an achievement: its icon, title and XP, and where it sorts among the
 * others.
 */
public interface AchievementDataInterface {

    Integer getBadgeIconKey();

    int getSortPriority();

    String getTitle();

    String getXPText();
}
