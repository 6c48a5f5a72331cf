package com.quarinex.scanner.gui

import android.content.Context
import android.util.AttributeSet
import app.achievements.AchievementDefinition
import com.quarinex.scanner.persisting.database.entities.SocialUser

/**
 * The round badge of an achievement: its icon in the centre. Shown for a user, it is in full when
 * the user has unlocked the achievement, else faded.
 */
class AchievementBadgeIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseBadgeIcon(context, attrs) {

    fun showChallenge(challenge: AchievementDefinition) {
        centeredImageView.setImageResource(challenge.iconRes ?: placeholderResource)
    }

    fun showChallengeForUser(challenge: AchievementDefinition, user: SocialUser) {
        showChallenge(challenge)
        GuiUtils.setActivated(this, user.gamingProfile.allAchievement[challenge.id]?.isUnlocked == true)
    }
}
