package com.quarinex.scanner.activities

import app.achievements.AchievementDefinition
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.utils.Logger
import databinding.AchievementPopupBinding
import kotlinx.coroutines.launch

/**
 * An activity that is displayed in a popup-style layout and shows an achievement or challenge.
 */
class AchievementPopupActivity : BaseActivity(R.layout.achievement_popup) {

    // Variables

    private val contentLayoutResId = R.layout.content_popup_achievement
    private val themeResId: Int? = R.style.Theme_AchievementPopup
    private val allowsBackNavigation = false

    private lateinit var challenge: AchievementDefinition

    // Setup

    companion object {

        fun start(presentingActivity: Activity, achievementOrChallengeId: String) {
            val intent = Intent(presentingActivity, AchievementPopupActivity::class.java).apply {
                putExtra("com.quarinex.catscanner.ACHIEVEMENT_ID", achievementOrChallengeId)
            }
            presentingActivity.startActivity(intent)
        }

        fun startForUser(presentingActivity: Activity, achievementOrChallengeId: String, socialUser: SocialUser) {
            val intent = Intent(presentingActivity, AchievementPopupActivity::class.java).apply {
                putExtra("com.quarinex.catscanner.ACHIEVEMENT_ID", achievementOrChallengeId)
                // The user is passed as a resolvable and is resolved again in onCreate.
                putExtra("com.quarinex.catscanner.EXTRA_USER", socialUser.asResolvable())
            }
            presentingActivity.startActivity(intent)
        }
    }

    override fun getThemeRes(): Int? = themeResId
    override fun getContentLayoutResId(): Int = contentLayoutResId
    /**
     * The toolbar, and with it back navigation, is turned off for this popup.
     */
    override fun isToolbarEnabled(): Boolean = allowsBackNavigation

    // Views

    private lateinit var binding: AchievementPopupBinding

    // Methods

    private fun updateViews(user: SocialUser? = null) {
        // Badge
        if (user == null) {
            // Without a user, the badge shows the challenge itself rather than one user's state.
            binding.badgeIcon.showChallenge(challenge)
        } else {
            binding.badgeIcon.showChallengeForUser(challenge, user)
        }

        // Title
        binding.titleView.text = challenge.title

        // XP
        binding.xpView.text = String.format(
            getString(R.string.templateXpAmount),
            challenge.xpText
        )

        // Description
        val desc = challenge.description
        when (desc) {
            // A null description hides its label as well as the text. Otherwise only the text is
            // set and visibility stays as laid out.
            null -> {
                binding.descriptionLabel.visibility = View.GONE
                binding.descriptionView.visibility = View.GONE
            }
            else -> {
                binding.descriptionView.text = desc
            }
        }
    }

    // Overriding methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This binding is made after super.onCreate, and updateViews needs it to be in place.
        binding = AchievementPopupBinding.bind(findViewById(R.id.popupContentLayout))

        // Without an id there is nothing to show, so the activity fails in onCreate instead of
        // opening an empty popup.
        if (!intent.hasExtra("com.quarinex.catscanner.ACHIEVEMENT_ID")) {
            val e = IllegalArgumentException("Intent did not contain an achievement id.")
            Logger.error(logTag, "Intent did not contain an achievement id.")
            throw e
        }
        val id = intent.getStringExtra("com.quarinex.catscanner.ACHIEVEMENT_ID")!!
        // An id that is not a key in AchievementDefinition.all throws here, so callers must pass
        // an id that is defined.
        challenge = AchievementDefinition.all[id]!!

        // With a user, the views stay unfilled until resolve() returns. The coroutine belongs to
        // lifecycleScope, so it is cancelled if the activity is destroyed first.
        if (intent.hasExtra("com.quarinex.catscanner.EXTRA_USER")) {
            val parcelableUser =
                intent.getParcelableExtra<ParcelableResolvable>("com.quarinex.catscanner.EXTRA_USER")
            // Load the user asynchronously.
            lifecycleScope.launch {
                val user: SocialUser = parcelableUser!!.resolve()
                // Update views on UI thread.
                updateViews(user)
            }
        } else {
            updateViews()
        }
    }
}
