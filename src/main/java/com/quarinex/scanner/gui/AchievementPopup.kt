package com.quarinex.scanner.gui

import app.achievements.PlayerAchievement
import com.quarinex.scanner.activities.AchievementPopupActivity
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.persisting.database.entities.OwnAchievement

/**
 * The popup of an achievement the user has just unlocked: its screen, [AchievementPopupActivity],
 * opened over the activity; it is dismissed when that screen closes.
 */
class AchievementPopup(private val achievementId: String) : PopupManager.Popup {

    constructor(achievement: PlayerAchievement) : this(achievement.id)

    constructor(achievement: OwnAchievement) : this(achievement.id)

    override fun show(activity: BaseActivity) = AchievementPopupActivity.start(activity, achievementId)
}
