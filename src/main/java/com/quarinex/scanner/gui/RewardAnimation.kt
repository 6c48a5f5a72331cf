package com.quarinex.scanner.gui

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.achievements.PlayerAchievement
import app.achievements.AchievementManager
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.BaseActivity

/**
 * A short reward over the screen: the badge of [achievement] beside the XP just earned ("+100 XP")
 * rises and fades out; the popup is dismissed when the animation ends.
 */
class RewardAnimation(private val achievement: PlayerAchievement?, private val xp: Int) : PopupManager.Popup {

    override fun show(activity: BaseActivity) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val reward = TextView(activity).apply {
            text = activity.getString(R.string.templateXpReward, AchievementManager.formatNumber(xp))
            textSize = 24f
            gravity = Gravity.CENTER
            setCompoundDrawablesWithIntrinsicBounds(achievement?.badgeIconKey ?: 0, 0, 0, 0)
        }
        root.addView(reward, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        reward.animate().translationY(-root.height / 3f).alpha(0f).setDuration(DURATION_MS).withEndAction {
            root.removeView(reward)
            PopupManager.getInstance().onPopupDismissed()
        }
    }

    private companion object {
        const val DURATION_MS = 1500L
    }
}
