package com.quarinex.scanner.activities

import ads.AdBanner
import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.breed.BreedRepository
import app.breed.ExtendedBreed
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.OfflineClassifier
import com.quarinex.scanner.gui.BreedBadgeIcon
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.StringResources
import com.quarinex.scanner.utils.ViewUtils
import databinding.AchievementScanAllClosedBinding
import kotlinx.coroutines.launch

/**
 * Activity showing the user's progress in the achievement for scanning all closed world breeds.
 */
class AchievementScanAllClosedActivity : BaseActivityWithAds(R.layout.achievement_scan_all_closed) {

    /**
     * Each call builds a new AdBanner.
     */
    override fun createAdBanner(): AdBanner
        = AdBanner(this, "ca-app-pub-0000000000000000/0000000000")

    // Variables

    private val contentLayoutResId = R.layout.content_achievement_scan_all_closed
    private val themeResId: Int? = R.style.Theme_AchievementScanAllClosed
    private lateinit var socialUser: SocialUser
    private lateinit var allBreedsAdapter: BreedsAdapter
    override fun getThemeRes(): Int? = themeResId
    override fun getContentLayoutResId(): Int = contentLayoutResId
    override fun getTitleSpannable(): SpannableString {
        val title = StringResources.getString(R.string.title_achievement_scan_all_closed)
        val str = SpannableString(title)
        // The bold span runs from 0 to the title length, so it covers the whole title.
        str.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return str
    }

    /**
     * onResume also runs right after onCreate, before the coroutine has built the adapter. This
     * flag limits refreshes to returns from a pause.
     */
    private var wasPaused = false

    // Views
    private lateinit var binding: AchievementScanAllClosedBinding

    // Methods
    private fun updateAchievementText() {
        val achievement =
            socialUser.gamingProfile.allAchievement["scanAllClosed"]
        // A missing achievement is logged but not thrown, so the progress, XP and description
        // texts keep their previous values.
        if (achievement != null) {
            val amountScannedBreeds =
                socialUser.stats.scannedBreedInfosClosedWorld.size.toString()
            // Both counts are passed as strings. With 12 scanned breeds and 60 supported ones, the
            // template gets "12" and "60".
            val amountSupportedBreedsClosedWorld =
                OfflineClassifier.getSupportedBreedKeysClosedWorld().size.toString()

            binding.progressText.text = String.format(
                getString(R.string.templateAchievementScanAllClosedProgress),
                amountScannedBreeds, amountSupportedBreedsClosedWorld
            )
            binding.xpText.text = String.format(
                getString(R.string.templateXpAmount),
                achievement.xpText
            )
            binding.descriptionText.text = getString(
                R.string.templateAchievementDescriptionScanAll,
                20.0
            )
        } else {
            val e = IllegalStateException("Did not get achievement with id 'Challenge.ID_SCAN_ALL_CLOSED'.")
            Logger.error(logTag, "Did not get achievement with id 'Challenge.ID_SCAN_ALL_CLOSED'.")
            Logger.logException(e)
        }
    }

    // Overriding methods
    override fun shouldShowAds(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AchievementScanAllClosedBinding.bind(findViewById(R.id.mainContentLayout))

        // Load the user and set up the views asynchronously.
        lifecycleScope.launch {
            // This check runs inside the coroutine, so onCreate has already returned when it
            // throws.
            if (!intent.hasExtra("com.quarinex.catscanner.EXTRA_USER")) {
                val e = IllegalStateException("Intent did not contain user.")
                Logger.error(logTag, "Intent did not contain user.")
                throw e
            }

            // The progress bar covers the wait for the user. showContent at the end reveals the
            // views.
            showProgress(true, adjustingContent = false)

            val parcelableUser =
                intent.getParcelableExtra<ParcelableResolvable<SocialUser>>("com.quarinex.catscanner.EXTRA_USER")
            // resolve() suspends here. socialUser must be set before the adapter and
            // updateAchievementText read it.
            socialUser = parcelableUser!!.resolve()!!

            // Initialize RecyclerView

            // Calculate the number of columns from the badge size and the gap between items.
            val breedBadgeSizePx =
                resources.getDimension(R.dimen.catcyclopedia_badge_size).toInt()
            val itemGapPx =
                resources.getDimension(R.dimen.margin_medium).toInt()
            val numberOfColumns =
                ViewUtils.calculateSpanCount(this@AchievementScanAllClosedActivity, breedBadgeSizePx, itemGapPx)

            // Initialize a layout manager using the calculated number of columns.
            val layoutManager = GridLayoutManager(
                this@AchievementScanAllClosedActivity,
                numberOfColumns
            )

            // Get all supported closed world breeds.
            val allSupportedBreedInfos =
                BreedRepository.getInstance().getSupportedClosedWorldBreeds()

            // Initialize the adapter with the supported breeds.
            allBreedsAdapter = BreedsAdapter(
                allSupportedBreedInfos,
                this@AchievementScanAllClosedActivity
            )

            // Set up the RecyclerView
            binding.breedsList.setHasFixedSize(true)
            binding.breedsList.layoutManager = layoutManager
            binding.breedsList.adapter = allBreedsAdapter

            // This is called after the adapter is attached, so the text and the grid both appear
            // when showContent runs.
            updateAchievementText()

            // Views are set up
            showContent()
        }
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
    }

    override fun onResume() {
        super.onResume()

        // Refresh views if this activity was hidden.
        if (wasPaused && ::allBreedsAdapter.isInitialized) {
            updateAchievementText()
            // This rebinds every badge, so each one is drawn again against socialUser.
            allBreedsAdapter.notifyDataSetChanged()
        }
    }

    // Embedded classes

    /**
     * Embedded class extending [RecyclerView.Adapter] for displaying a [BreedBadgeIcon] for each
     * supported closed world breed.
     */
    private inner class BreedsAdapter(
        private val allBreeds: ArrayList<ExtendedBreed>,
        private val activity: Activity
    ) : RecyclerView.Adapter<BreedsAdapter.BreedViewHolder>() {
        /**
         * A custom [RecyclerView.ViewHolder] holding a [BreedBadgeIcon].
         */
        inner class BreedViewHolder(val breedBadgeIcon: BreedBadgeIcon) : RecyclerView.ViewHolder(breedBadgeIcon)

        /**
         * Inserts information about the breed in [BreedViewHolder.breedBadgeIcon].
         */
        private fun bindBreed(allBreedsViewHolder: BreedViewHolder, position: Int) {
            // Get the breed from the list.
            val extendedBreed = allBreeds[position]

            val icon = allBreedsViewHolder.breedBadgeIcon
            /**
             * Badges show the breed and handle clicks for socialUser, which is resolved before
             * this adapter is created.
             */
            icon.showBreed(extendedBreed, socialUser)
            icon.setOnClickForUser(activity, socialUser)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BreedViewHolder {
            // Set the custom view for a breed cell.
            val icon = BreedBadgeIcon(this@AchievementScanAllClosedActivity)

            // Give all BreedBadgeIcons a margin using ConstraintLayout.LayoutParams
            val badgeSize =
                resources.getDimension(R.dimen.catcyclopedia_badge_size).toInt()
            val margin = resources.getDimension(R.dimen.margin_medium).toInt()
            // Each cell is a square with the badge size as both width and height.
            val lp = ConstraintLayout.LayoutParams(badgeSize, badgeSize)
            // The right margin is three times the others. With a margin of 8 px the badge gets 8,
            // 8, 24 and 8 px.
            lp.setMargins(margin, margin, margin * 3, margin)
            icon.layoutParams = lp

            return BreedViewHolder(icon)
        }

        override fun getItemCount(): Int {
            return allBreeds.size
        }

        override fun onBindViewHolder(holder: BreedViewHolder, position: Int) {
            // Positions index allBreeds directly, and getItemCount keeps them within its size.
            bindBreed(holder, position) // Bind data to the item when it becomes visible in the RecyclerView.
        }
    }
}
