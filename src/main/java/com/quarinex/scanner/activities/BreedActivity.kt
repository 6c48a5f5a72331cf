/*
 * Shows a detail page for one breed as a scrollable list of titled sections, which a tab bar
 * mirrors and highlights as the user scrolls. onCreate resolves the breed from the intent, shows a
 * loading section and launches loadWikiContent. That either fetches encyclopedia text through
 * WikiContentTask or falls back to locally known text; WikiTitleTask runs first when the page
 * title must be looked up in the device language. Both paths end in addSections, which appends the
 * breed-specific sections, starts LatestResultsTask for matching history entries and redraws
 * everything through refreshSectionsView. The three tasks reach the activity only through weak
 * references, add to the shared sections list, and are cancelled together in onDestroy.
 */
package com.quarinex.scanner.activities

import ads.AdBanner
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import bellevio.BreedSectionViews
import bellevio.SectionItem
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.ClassifierStats
import com.quarinex.scanner.gui.AccuracyTextBuilder
import com.quarinex.scanner.gui.BottomNavItem
import com.quarinex.scanner.gui.BreedAttributeViews
import com.quarinex.scanner.gui.BreedCard
import com.quarinex.scanner.gui.WikiSection
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.images.Image
import com.quarinex.scanner.utils.JsonLoader
import com.quarinex.scanner.utils.LocaleUtils
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.NetworkUtils
import com.quarinex.scanner.utils.StringResources
import com.quarinex.scanner.utils.deepLinkUrl
import com.quarinex.scanner.utils.formatTodayOrDate
import config.AppConstants
import app.breed.BreedRepository
import app.breed.ExtendedBreed
import app.feedback.breedByKey
import app.breed.GalleryImage
import app.breed.GalleryImageRole
import databinding.BreedBinding
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.LinkedList
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import wikiserver.WikiServer
import app.stats.VotingManager
import app.user.AuthUser

class BreedActivity : BaseActivityWithAds(R.layout.breed) {
    private var themeRes: Int? = R.style.RedTheme
    private var adsEnabled: Boolean = true

    private lateinit var binding: BreedBinding

    override fun shouldShowAds() = adsEnabled

    override fun getThemeRes(): Int?
        = themeRes

    /**
     * Assigned once at the very start of onCreate. LatestResultsTask copies it in its constructor,
     * so it must be set before the tasks are built.
     */
    lateinit var breed: ExtendedBreed
        private set

    private var wikiLanguage: String? = null
    /**
     * Holds the three tasks created in onCreate so onDestroy can cancel them together. Its size
     * must stay equal to expectedTaskCount, which onDestroy checks.
     */
    private lateinit var asyncTasks: List<AsyncTask<*, *, *>>
    private lateinit var wikiContentTask: WikiContentTask
    private lateinit var wikiTitleTask: WikiTitleTask
    private lateinit var latestResultsTask: LatestResultsTask

    /**
     * The loading placeholder added in onCreate. removeHeaderSection drops it when wiki or
     * fallback sections arrive, and it stays null after that.
     */
    private var headerSection: SectionItem? = null
    /**
     * Created by the first updateOfflineState call. Later calls only adjust its text, so at most
     * one offline section is ever added.
     */
    private var offlineSection: SectionItem? = null
    /**
     * Kept so voteForBreed can redraw the vote state after a tap. It stays null when
     * addVoteSection never ran, for example for rare or supported breeds.
     */
    private var voteView: View? = null

    private val expectedTaskCount = 3
    /**
     * Every section in insertion order, handed to the tab bar on each refresh. The third
     * SectionItem argument used in this file is the order value given to SectionItem: -1 loading,
     * 0 offline, 1 rare notice, 2 vote, 3 first text, 4 photos, 5 further wiki text, 6 accuracy.
     * The remaining sections use its default.
     */
    private val sections: MutableList<SectionItem> = ArrayList()

    override fun getLayoutResId(): Int = R.layout.base_layout

    /**
     * Bolds the whole display name: the span runs from 0 to the title's length and excludes text
     * inserted at either edge.
     */
    override fun getTitleSpannable(): SpannableString
        {
            val title = breed.displayName
            return SpannableString(title).apply {
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    title.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

    override fun createAdBanner(): AdBanner {
        return AdBanner(
            this,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        )
    }

    companion object {
        /**
         * Extra keys read by onCreate. intent() writes only the breed key and the optional
         * navigation item, while onCreate also accepts a serialized breed under EXTRA_BREED.
         */
        private const val EXTRA_BREED = "com.quarinex.catscanner.EXTRA_BREED"
        private const val EXTRA_BREED_KEY = "com.quarinex.catscanner.EXTRA_BREED_KEY"
        private const val EXTRA_BOTTOM_NAVIGATION_ITEM = "com.quarinex.catscanner.BOTTOM_NAVIGATION_ITEM"

        /**
         * The system property with the base URL (ending in '/') of the encyclopedia the sections
         * are read from; unset, the local replacement (wikiserver.WikiServer) is started.
         */
        const val WIKI_URL_PROPERTY = "scanner.wiki.url"

        /** The encyclopedia's API endpoint in [language]. */
        private fun wikiApiUrl(language: String?): String =
            (System.getProperty(WIKI_URL_PROPERTY) ?: WikiServer.start()) + language + "/w/api.php"

        /**
         * Logs the breed selection through the analyzer as a side effect, so each call counts as
         * one selection even if the intent is never started. Only the breed key travels in the
         * extras, and the navigation item value is added only when one is given.
         */
        fun intent(
            breed: ExtendedBreed,
            baseActivity: BaseActivity,
            itemToSelect: BottomNavItem?,
        ): Intent {
            baseActivity.analyzer.logBreedSelected(breed)
            return Intent(baseActivity, BreedActivity::class.java).apply {
                putExtra(EXTRA_BREED_KEY, breed.key)
                itemToSelect?.let { putExtra(EXTRA_BOTTOM_NAVIGATION_ITEM, it.value) }
            }
        }

        /**
         * Starts the activity holding the details about the given breed correspondingly.
         *
         * @param breed the breed for which this activity will show details
         * @param baseActivity the source from which this activity is to be launched
         * @param itemToSelect the item to select in the bottom navigation bar of the activity
         */
        @JvmStatic
        fun start(
            breed: ExtendedBreed,
            baseActivity: BaseActivity,
            itemToSelect: BottomNavItem? = null,
        ) {
            baseActivity.startActivity(intent(breed, baseActivity, itemToSelect))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // A serialized breed takes precedence over a key. An intent carrying neither makes
        // onCreate throw IllegalArgumentException before super.onCreate runs. The breed is
        // resolved first because the task constructors below read it.
        breed = if (intent.hasExtra(EXTRA_BREED)) {
            intent.getSerializableExtra(EXTRA_BREED) as ExtendedBreed
        } else if (intent.hasExtra(EXTRA_BREED_KEY)) {
            // Resolves the key written by intent() into the full breed through breedByKey.
            intent.getStringExtra(EXTRA_BREED_KEY)!!.breedByKey()
        } else {
            throw IllegalArgumentException("Missing breed information.")
        }

        super.onCreate(savedInstanceState)
        binding = BreedBinding.bind(findViewById<View>(R.id.root))

        setupAppBarListener()
        setupTabBarListeners()

        // Read once. loadWikiContent compares it with the breed's favorite wiki language, and it
        // must be set before that coroutine is launched below.
        wikiLanguage = LocaleUtils.deviceLanguageCode
        wikiContentTask = WikiContentTask(this)
        wikiTitleTask = WikiTitleTask(this)
        latestResultsTask = LatestResultsTask(this)

        // An AsyncTask instance can be executed only once, so each of these runs at most once in
        // this activity's life. Loading again goes through recreate(), which builds new instances.
        this.asyncTasks = listOf(wikiContentTask, wikiTitleTask, latestResultsTask)

        // A loading section is shown until the wiki content or the fallback sections replace it
        val loadingText = getString(R.string.loading)
        val loadingView = BreedSectionViews.createLoadingView(this)
        // Stored as headerSection so that removeHeaderSection can find and drop exactly this item
        // later.
        val loadingSection = SectionItem(loadingText, loadingView, -1)
        headerSection = loadingSection
        sections.add(loadingSection)
        refreshSectionsView()

        // lifecycleScope runs the block on the main thread and cancels it with the activity's
        // lifecycle. loadWikiContent binds the header first and then starts the network tasks.
        lifecycleScope.launch { loadWikiContent() }

        // Records the opening only when a user is signed in and has stats. The null-checking calls
        // skip it otherwise.
        AuthUser.getCurrentUser()?.stats?.recordDatabaseEntryOpened(this)
    }

    override fun onDestroy() {
        Logger.verbose(
            LogTags.of(this),
            "BreedActivity onDestroy",
            false
        )
        // Checks that every task created in onCreate is in the list about to be cancelled. A
        // mismatch throws before super.onDestroy runs.
        if (asyncTasks.size != expectedTaskCount) {
            throw RuntimeException("Found an invalid number of asynchronous tasks (" + asyncTasks.size + " instead of " + expectedTaskCount + ").")
        }
        Logger.verbose(
            LogTags.of(this),
            "stop " + asyncTasks.size + " async tasks",
            false
        )
        for (task in asyncTasks) {
            // cancel(true) also makes isCancelled return true, which the task bodies poll to
            // return early. It also routes their result to onCancelled instead of onPostExecute.
            task.cancel(true) // Interrupt the thread of the task
        }
        super.onDestroy()
        Logger.verbose(
            LogTags.of(this),
            "BreedActivity destroyed",
            false
        )
    }

    /**
     * Sets up the app bar so the breed header collapses/expands in sync with scroll.
     */
    private fun setupAppBarListener() {
        // verticalOffset runs from 0 when expanded to -totalScrollRange when collapsed, so offset
        // / range + 1 gives an expanded fraction from 1 down to 0. With a range of 200 and an
        // offset of -50 the fraction is 0.75 and the collapse offset is 50. The range check avoids
        // dividing by zero while the bar cannot scroll.
        binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScrollRange = appBarLayout.totalScrollRange
            if (totalScrollRange > 0) {
                binding.breedHeader.setExpandedFraction((verticalOffset.toFloat() / totalScrollRange) + 1f)
            }
            binding.breedHeader.setCollapseOffset(-verticalOffset)
            // The tab selection also depends on how far the header has collapsed, so it is
            // recomputed on app bar moves, not only on content scrolls.
            updateTabBarSelection()
        })
    }

    /**
     * Wires up the tab bar tap callback and content scroll listener so the tab bar
     * always tracks the section the user is currently reading.
     */
    private fun setupTabBarListeners() {
        // A tab tap collapses the app bar with animation and scrolls the content until the section
        // view's top, measured within its parent, reaches the top of the scroll view.
        binding.breedTabBar.onTabClicked = { section ->
            Logger.event(LogTags.of(this), "Tab bar section pressed: " + section.title)
            binding.appBar.setExpanded(false, true)
            binding.breedContentScroll.smoothScrollTo(0, section.view.top)
        }
        // Any content scroll re-evaluates the selected tab. The listener ignores the passed
        // coordinates and reads the scroll view directly.
        binding.breedContentScroll.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                updateTabBarSelection()
            }
        )
    }

    /**
     * Called from background task threads as well as the main thread, so all view work is posted
     * with runOnUiThread. The first call adds the offline section, whose button recreates the
     * activity. A later call with isConnected false switches its text to the no-internet message,
     * and a later call with true changes nothing.
     */
    private fun updateOfflineState(isConnected: Boolean) {
        analyzer.logWikiUnavailable(isConnected)
        runOnUiThread {
            val section = offlineSection
            if (section == null) {
                val offlineView = BreedSectionViews.createOfflineSection(binding.sectionsContainer, isConnected) {
                    reloadActivityButtonClicked(null)
                }
                val title = getString(R.string.breed_section_offline_title)
                // Order 0, so it goes ahead of the content sections if the tab bar orders by this
                // value.
                val newSection = SectionItem(title, offlineView, 0)
                offlineSection = newSection
                sections.add(newSection)
                refreshSectionsView()
            } else if (!isConnected) {
                val textView = section.view.findViewById<TextView>(R.id.offline_section_text)
                textView?.setText(R.string.breed_section_offline_no_internet)
            }
        }
    }

    /**
     * The reading position is the content scroll plus the collapsed header height, so a section
     * counts as reached once its top passes under the collapsed header. With scrollY 400, a header
     * height of 56 and section tops 0, 300 and 700, the position is 456 and tab 1 is selected.
     */
    private fun updateTabBarSelection() {
        val tabSections = binding.breedTabBar.sections
        if (tabSections.isEmpty()) return
        val scrollView = binding.breedContentScroll
        val currentScrollY = scrollView.scrollY + resources.getDimensionPixelSize(R.dimen.collapsed_breed_header_height)
        // Find the last section whose top has already been scrolled past
        var activeIndex = 0
        tabSections.forEachIndexed { index, section ->
            if (section.view.top <= currentScrollY) {
                activeIndex = index
            }
        }
        // When the user has scrolled to the very bottom the last section can never be
        // reached by the top-based calculation above (its top can never pass scrollY).
        // Force-select it so it gets highlighted.
        val atBottom = scrollView.scrollY > 0 && !scrollView.canScrollVertically(1)
        // scrollY > 0 keeps a page that is too short to scroll from selecting the last tab while
        // at rest.
        if (atBottom) activeIndex = tabSections.size - 1
        binding.breedTabBar.selectTab(activeIndex)
    }

    /**
     * A repeated vote for the same breed is only logged and recorded as an exception. In both
     * cases the vote view, if present, is redrawn from the breed's current state.
     */
    private fun voteForBreed() {
        if (VotingManager.getInstance().isVotingAvailable(breed)) {
            VotingManager.getInstance().voteForBreed(breed, this)
        } else {
            val message = "The user tried to vote again for a breed that was already up-voted: " + breed.key
            val exception = IllegalArgumentException(message)
            Logger.error(LogTags.of(this), message)
            Logger.recordException(exception)
        }
        voteView?.let { BreedSectionViews.updateVoteState(it, breed) }
    }

    private fun startClassificationFetch() {
        // Only closed-world classes get the latest-results section; for any other breed the task
        // is never executed.
        if (breed.isClosedWorldClass) {
            latestResultsTask.execute()
        }
    }

    /**
     * A second call finds headerSection null and leaves sections unchanged.
     */
    private fun removeHeaderSection() {
        headerSection?.let { sections.remove(it) }
        headerSection = null
    }

    /**
     * The tab bar receives the full list and returns the sections to show, and the container is
     * rebuilt from scratch in that returned order. Every add to sections needs this call before it
     * becomes visible.
     */
    private fun refreshSectionsView() {
        val allSections = binding.breedTabBar.updateSections(sections)
        binding.sectionsContainer.removeAllViews()
        for (section in allSections) {
            binding.sectionsContainer.addView(section.view)
        }
    }

    private fun addNameSection() {
        // Only official breeds get this section. It states the display name under which the breed
        // is known in this context.
        if (breed.isOfficial) {
            val title = getString(R.string.title_name)
            val text = getString(R.string.breed_in_this_context_known_as, breed.displayName)
            val textView = BreedSectionViews.createTextSection(binding.sectionsContainer, title, text)
            sections.add(SectionItem(title, textView))
        }
    }

    /**
     * At most 20 names are listed. With 25 aliases the list holds the first 20 followed by
     * "[...]"; exactly 20 aliases are shown in full without the marker.
     */
    private fun addAliasesSection() {
        val aliases = breed.aliases
        if (aliases.isEmpty()) return

        val bullets = ArrayList<String>()
        var itemCount = 0
        for (alias in breed.aliases) {
            itemCount++
            bullets.add(alias.displayName)
            if (itemCount >= 20 && breed.aliases.size > 20) {
                bullets.add("[...]")
                break
            }
        }
        val title = getString(R.string.told_also_as)
        val bulletView = BreedSectionViews.createBulletSection(binding.sectionsContainer, title, bullets)
        sections.add(SectionItem(title, bulletView))
    }

    private fun addAttributesSection() {
        // A null view means the breed has nothing to show, and the section is skipped.
        val attrsView = BreedAttributeViews.createAttributesView(binding.sectionsContainer, breed)
        if (attrsView != null) {
            val title = getString(R.string.title_attributes)
            val sectionView = BreedSectionViews.createContentSection(binding.sectionsContainer, title, attrsView)
            sections.add(SectionItem(title, sectionView))
        }
    }

    private fun addPhotosSection() {
        // Header-role images are left out of the grid. When the breed has no images, or only
        // header images, no section is added.
        val galleryImages = breed.images?.filter { it.role != GalleryImageRole.HEADER_IMAGE }
        if (galleryImages.isNullOrEmpty()) return

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val gridView = inflater.inflate(R.layout.breed_section_appearance_grid, binding.sectionsContainer, false)

        val grid = gridView.findViewById<GridLayout>(R.id.imagesGrid)
        val showAllButton = gridView.findViewById<Button>(R.id.showAllPhotosButton)

        // Up to six images fill a three-column grid: index 4 lands in column 4 % 3 = 1 of row 4 /
        // 3 = 1. A width of 0 together with column weight 1 splits each row evenly between the
        // three cells.
        galleryImages.take(6).forEachIndexed { index, galleryImage ->
            val imageView = ImageView(this)
            val margin = resources.getDimensionPixelSize(R.dimen.breed_photos_card_margin)
            val layoutParams = GridLayout.LayoutParams().apply {
                columnSpec = GridLayout.spec(index % 3, 1f)
                rowSpec = GridLayout.spec(index / 3)
                width = 0
                height = resources.getDimensionPixelSize(R.dimen.breed_photos_grid_cell_height)
                setMargins(margin, margin, margin, margin)
            }
            imageView.layoutParams = layoutParams
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

            galleryImage.loadInto(imageView, this, maxSize = 500)

            // Passes the filtered list and this cell's index, so the viewer opens on the tapped
            // image.
            imageView.setOnClickListener { view ->
                openImageViewer(galleryImages, startIndex = index, view = view)
            }
            grid.addView(imageView)
        }

        // The show-all button is turned visible only when there are more images than the six in
        // the grid.
        if (galleryImages.size > 6) {
            showAllButton.visibility = View.VISIBLE
            showAllButton.setOnClickListener { view ->
                openImageGallery(view)
            }
        }

        val sectionTitle = getString(R.string.name_title_image_gallery)
        val sectionView = BreedSectionViews.createContentSection(
            binding.sectionsContainer,
            sectionTitle,
            gridView,
        )
        // Order 4 places the photos relative to the text sections numbered 3 and 5.
        sections.add(SectionItem(sectionTitle, sectionView, 4))
    }

    /**
     * The main image is put first, which shifts every gallery index by one. Tapping grid cell 2
     * opens the viewer at 3 when the breed has a main image, and at 2 otherwise.
     */
    private fun openImageViewer(galleryImages: List<Image>, startIndex: Int, view: View) {
        // The main image of the breed comes first, followed by the gallery images
        val allImages = ArrayList<Image>()
        breed.mainImage?.let { mainImage -> allImages.add(mainImage) }
        allImages.addAll(galleryImages)
        val adjustedIndex = if (breed.mainImage != null) startIndex + 1 else startIndex
        ImageViewerActivity.start(this, allImages, adjustedIndex)
    }

    /**
     * Opens the gallery with all images of the [breed].
     */
    private fun openImageGallery(view: View) {
        BreedImagesGalleryActivity.start(this, breed)
    }

    private fun addStatusSection() {
        // createStatusGroup returns null for breeds without status info, and then no status
        // section is added.
        val statusGroup = createStatusGroup(binding.sectionsContainer)
        if (statusGroup != null) {
            val title = getString(R.string.title_breed_info_status)
            val statusView =
                BreedSectionViews.createContentSection(binding.sectionsContainer, title, statusGroup)
            sections.add(SectionItem(title, statusView))
        }
    }

    /**
     * Adds the section in which the user can vote for this breed.
     * Keep in mind that the user could have already voted for this breed before.
     */
    private fun addVoteSection() {
        // The tap goes through voteForBreed, which redraws this view again through the voteView
        // field.
        val voteView = BreedSectionViews.createVoteSection(binding.sectionsContainer, breed) {
            voteForBreed()
        }
        this.voteView = voteView
        // The section title is chosen per breed by AppConstants, and the section takes order 2.
        val title = getString(AppConstants.instance().getVoteLabel(breed))
        sections.add(SectionItem(title, voteView, 2))
    }

    private fun addAccuracySection() {
        // Only supported closed-world breeds get this section, and only when ClassifierStats has
        // numbers for them. A missing entry is reported as an error and the section is skipped.
        if (breed.isSupported && breed.isClosedWorldClass) {
            if (!ClassifierStats.getInstance().hasStatsForBreed(breed)) {
                val tag = LogTags.of(this)
                val whatIsThisShit =
                    IllegalStateException(
                        "The supported breed " + breed.key + " is missing its accuracy stats."
                    )
                Logger.reportError(tag, whatIsThisShit)
                return
            }
            // The text parts are joined with blank lines, and their percentages are emphasized
            // before display at order 6.
            val accuracyTextParts: List<String> = AccuracyTextBuilder.getAccuracyTexts(breed)
            val fullText = accuracyTextParts.joinToString("\n\n")
            val styledText = BreedSectionViews.highlightPercentages(this, fullText)
            val title = getString(R.string.title_recognition_precision)
            val textView = BreedSectionViews.createTextSection(binding.sectionsContainer, title, styledText)
            sections.add(SectionItem(title, textView, 6))
        }
    }

    /**
     * Runs whenever wiki text is not loaded. It removes the loading section and adds the offline
     * notice only when there is no network at all. It shows the local short description at order
     * 3, the slot the first wiki section would take, then appends the common sections.
     */
    private fun addFallbackSections() {
        removeHeaderSection()
        if (!NetworkUtils.isNetworkConnected(this)) {
            updateOfflineState(false)
        }

        breed.shortDescription?.let { text ->
            val title = getString(R.string.title_short_description)
            val textView = BreedSectionViews.createTextSection(binding.sectionsContainer, title, text)
            sections.add(SectionItem(title, textView, 3))
        }

        addSections()
    }

    private fun addWikiSections(wikiSectionList: List<WikiSection>) {
        // Empty lists are rejected. WikiContentTask sends empty results to addFallbackSections
        // instead of here.
        if (wikiSectionList.isEmpty()) {
            throw IllegalArgumentException("The given online card view list is empty!")
        }

        removeHeaderSection()

        wikiSectionList.forEachIndexed { i, wikiSection ->
            val sectionOrder = if (i == 0) 3 else 5
            // The content is HTML built by formatWikiText, so it is parsed with flag 0 (legacy
            // mode) before display.
            val spanned = HtmlCompat.fromHtml(wikiSection.contentText, 0)
            val title = wikiSection.labelText
            val textView = BreedSectionViews.createTextSection(binding.sectionsContainer, title, spanned)
            sections.add(SectionItem(title, textView, sectionOrder))
        }
        addSections()
    }

    /**
     * Inflates the status layout and fills it with the purebred label and relation cards for
     * father, parents and children. Each heading is shown only when its relation exists. Returns
     * null without status info, which makes addStatusSection skip the section.
     */
    private fun createStatusGroup(sectionsContainer: ViewGroup): ViewGroup? {
        val inflater = sectionsContainer.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val statusViewGroup = inflater
            .inflate(R.layout.breed_section_status_group, sectionsContainer, false) as ViewGroup

        if (breed.hasStatusInfo()) {
            val purebredTextView = statusViewGroup.findViewById<TextView>(R.id.purebredTextView)
            purebredTextView.visibility = if (breed.isPurebred) View.VISIBLE else View.GONE

            if (breed.hasFather()) {
                val fatherInflaterContainer = statusViewGroup.findViewById<ViewGroup>(R.id.fatherInflaterContainer)
                val breedCard = BreedCard(this, breed.father!!, fatherInflaterContainer, false, true)
                val text = getString(R.string.dad_text)
                updateCardConfiguration(breedCard, text)
                fatherInflaterContainer.addView(breedCard)
            }

            val parentsTextView = statusViewGroup.findViewById<TextView>(R.id.parentsTextView)
            parentsTextView.visibility = if (breed.hasParents()) View.VISIBLE else View.GONE

            if (breed.hasParents()) {
                val mother_and_father_inflaterContainer = statusViewGroup.findViewById<ViewGroup>(R.id.mother_and_father_inflaterContainer)
                for (parent in breed.parents) {
                    val breedCard = BreedCard(this, parent, mother_and_father_inflaterContainer, true, true)
                    val text = getString(R.string.parent_text)
                    updateCardConfiguration(breedCard, text)
                    mother_and_father_inflaterContainer.addView(breedCard)
                }
            }

            val childrenTextView = statusViewGroup.findViewById<TextView>(R.id.childrenTextView)
            childrenTextView.visibility = if (breed.hasChildren()) View.VISIBLE else View.GONE

            if (breed.hasChildren()) {
                val childrenInflaterContainer = statusViewGroup.findViewById<ViewGroup>(R.id.childrenInflaterContainer)
                for (child in breed.children) {
                    val breedCard = BreedCard(this, child, childrenInflaterContainer, true, true)
                    val text = getString(R.string.child_text)
                    updateCardConfiguration(breedCard, text)
                    childrenInflaterContainer.addView(breedCard)
                }
            }
            return statusViewGroup
        } else {
            return null
        }
    }

    /**
     * Each card gets its relation label as title, hides its subtitle and fills the width. A
     * 1-pixel bottom margin separates stacked cards, and refreshLayout applies the change.
     */
    private fun updateCardConfiguration(breedCard: BreedCard, text: String) {
        breedCard.binding.title.text = text
        breedCard.binding.subtitle.visibility = View.GONE
        val layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, 0, 0, 1)
        breedCard.layoutParams = layoutParams
        breedCard.refreshLayout()
    }

    /**
     * Adds the breed specific sections after the wiki content (or its fallback) is known
     * and refreshes the shown sections.
     */
    private fun addSections() {
        // Open-world classes skip every breed-specific section and get only photos and aliases.
        // Rare breeds get a notice at order 1 instead of accuracy or vote, status, name and
        // attributes. Supported breeds show accuracy, all others a vote section.
        if (!breed.isOpenWorldClass) {
            if (!breed.isRare) {
                if (breed.isSupported) {
                    addAccuracySection()
                } else {
                    addVoteSection()
                }

                addStatusSection()
                addNameSection()
                addAttributesSection()
            } else {
                var nameText = getString(R.string.wiki_not_found_assumed_to_be_rare)
                // Uppercases only the first character when it is lowercase, using the default
                // locale, so a notice starting with "a" starts with "A" instead. The rest of the
                // text is left as is.
                nameText = nameText.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }

                val dontWorry = getString(R.string.wiki_not_found_error_message_explanation)
                val errorTextView =
                    BreedSectionViews.createThemedTextSection(binding.sectionsContainer, nameText, dontWorry)
                sections.add(SectionItem(nameText, errorTextView, 1))
            }
        }
        addPhotosSection()

        addAliasesSection()

        // Started after the text sections have been added; the task's onPostExecute then adds its
        // own section and refreshes once more.
        startClassificationFetch()
        // Now refresh the UI to show the new sections
        refreshSectionsView()
    }

    /**
     * Starts the asynchronous fetcher for the extract of the Wikipedia page.
     *
     * @param wikiUrlPart the title of the Wikipedia page in the device language
     */
    private fun fetchWikiPage(wikiUrlPart: String) {
        try {
            // The title is form-encoded as UTF-8, so spaces become '+'. Failures while building or
            // starting the request are logged and recorded.
            val encodedWikipediaUrlPart = URLEncoder.encode(wikiUrlPart, "utf-8")
            // The device language picks the encyclopedia's language. explaintext returns the
            // extract as plain text with "== Title ==" headings, which is what WikiContentTask
            // splits on, and redirects follows page redirects.
            val wikipediaUrl = wikiApiUrl(wikiLanguage) +
                    "?format=json&action=query&prop=extracts&explaintext=&redirects&titles=" +
                    encodedWikipediaUrlPart
            Logger.debug(LogTags.of(this), "Get JSON: $wikipediaUrl", false)
            wikiContentTask.execute(wikipediaUrl)
        } catch (e: Exception) {
            Logger.error(LogTags.of(this), "Error while trying to start the online wiki content fetcher: $e")
            Logger.recordException(e)
        }
    }

    /**
     * Binds the header, then picks a path. No internet, or a breed without a favorite page, leads
     * to the fallback sections. When the favorite language equals the device language, the
     * favorite title is fetched directly. Otherwise the repository's title for the device language
     * is used, and when it has none WikiTitleTask looks it up online. An exception while starting
     * also falls back.
     */
    private suspend fun loadWikiContent() {
        bindHeader()
        if (NetworkUtils.isInternetAvailable(this)) {
            try {
                val language = breed.favoriteWikiLanguage
                val title = breed.favoriteWikiPageTitle
                if (language == null || title == null) {
                    val errorMessage = "Can't load any Wikipedia information, " +
                            "because the current breed (${breed.key}) doesn't provide any."
                    Logger.warn(LogTags.of(this), errorMessage)
                    addFallbackSections()
                } else {
                    // True when the device language differs from the breed's favorite wiki
                    // language.
                    val hasUserChangedDeviceLanguage = wikiLanguage != language
                    if (!hasUserChangedDeviceLanguage) {
                        fetchWikiPage(title)
                    } else {
                        // The device language differs, so the title of the page in that language is needed
                        val titleForDeviceLanguage = BreedRepository.getInstance().getWikiPageTitle(breed, wikiLanguage!!)
                        if (titleForDeviceLanguage != null) {
                            fetchWikiPage(titleForDeviceLanguage)
                        } else {
                            wikiTitleTask.execute(breed)
                        }
                    }
                }
            } catch (e: Exception) {
                val errorMessage = "Could not even start the json request: $e"
                Logger.error(LogTags.of(this), errorMessage)
                Logger.recordException(e)
                addFallbackSections()
            }
        } else {
            addFallbackSections()
        }
    }

    private suspend fun bindHeader() {
        // Sets the action bar title, which must exist for the assertion to hold. It binds the
        // header and gives it its expanded height and collapsed minimum height. The share button
        // is shown only when the breed has a web URL.
        supportActionBar!!.title = breed.displayName
        val headerView = binding.breedHeader
        headerView.bind(breed, this)
        // Now apply proper heights so the parallax/collapse animation works.
        val lp = headerView.layoutParams
        lp.height = headerView.expandedHeight
        headerView.layoutParams = lp
        headerView.minimumHeight = headerView.collapsedHeight
        headerView.shareButton.visibility =
            if (breed.webUrl != null) View.VISIBLE else View.GONE
        headerView.shareButton.setOnClickListener { shareBreedLink(it) }
        // The viewer list is the main image followed by all breed images, header-role images
        // included. From the header image, the start is the index of the gallery image carrying
        // the header's id; indexOfFirst returns -1 when none matches, and coerceAtLeast turns that
        // into 0. The badge always starts at 0, and an empty list opens nothing.
        val showHeaderImages: (Boolean) -> Unit = showHeaderImages@{ fromHeaderImage ->
            val galleryList = ArrayList<Image>()
            breed.mainImage?.let { mainImage -> galleryList.add(mainImage) }
            breed.images?.let { gallery -> galleryList.addAll(gallery) }
            if (galleryList.isEmpty()) return@showHeaderImages
            var startIndex = 0
            if (fromHeaderImage) {
                breed.headerImage?.let { headerImage ->
                    startIndex = galleryList.indexOfFirst { galleryImage ->
                        galleryImage is GalleryImage && galleryImage.id == headerImage.id
                    }.coerceAtLeast(0)
                }
            }
            analyzer.logImageViewerOpened(false)
            ImageViewerActivity.start(this, galleryList, startIndex)
        }
        headerView.headerImageView.setOnClickListener { showHeaderImages(true) }
        headerView.badgeIcon.setOnClickListener { showHeaderImages(false) }
    }

    /**
     * recreate() runs onDestroy, which cancels the running tasks, and then onCreate with the same
     * intent, so every load starts over with new task instances.
     */
    fun reloadActivityButtonClicked(view: View?) {
        recreate()
    }

    /**
     * A missing deep link is logged as a warning, and the chooser is still opened with that value
     * as its text.
     */
    fun shareBreedLink(view: View?) {
        Logger.event(LogTags.of(this), "The user wants to share the current breed (link).")
        analyzer.logBreedShared(breed)
        val deepLink = deepLinkUrl(breed)
        if (deepLink == null) {
            Logger.warn(
                LogTags.of(this),
                "The given breed does not provide a deep link URL: " + breed.key
            )
        }
        ShareCompat.IntentBuilder.from(this)
            .setType("text/plain")
            .setChooserTitle(R.string.share_breed_chooser_title)
            .setSubject(breed.displayName + ": " + getString(R.string.app_name))
            .setText(deepLink)
            .startChooser()
    }

    /**
     * Loads the history entries whose classification results contain the current [breed]
     * and shows the latest of them in their own section.
     */
    private class LatestResultsTask(context: BreedActivity) :
        AsyncTask<Void, Void, ArrayList<HistoryEntry>>() {

        /**
         * The weak reference lets a destroyed activity be collected while the query runs. The
         * breed is copied here so the background filter never reads the activity.
         */
        private val activityRef: WeakReference<BreedActivity> = WeakReference(context)
        private val breed: ExtendedBreed = context.breed

        /**
         * Runs on the background thread. getEntries is asserted to be non-null.
         */
        override fun doInBackground(vararg params: Void?): ArrayList<HistoryEntry> {
            val entries = HistoryStore.getInstance().getEntries()
            return filterByBreed(entries!!)
        }

        /**
         * Goes through all the provided [entries] and returns the list of all entries of them
         * that contain a classification result that has one recognition of the
         * current [breed].
         *
         * @return the list of all entries containing this [breed] in their classification results
         */
        private fun filterByBreed(entries: ArrayList<HistoryEntry>): ArrayList<HistoryEntry> {
            // Entries without a result are skipped. An entry is added once for each of its
            // recognitions whose breed key equals this breed's key.
            val filteredList = ArrayList<HistoryEntry>()
            for (entry in entries) {
                if (!entry.hasResult()) {
                    continue
                }
                val result = entry.getResult()
                for (r in result!!.getRecognitions()) {
                    if (r.getBreedKey() == breed.key) {
                        filteredList.add(entry)
                    }
                }
            }
            return filteredList
        }

        override fun onPostExecute(entries: ArrayList<HistoryEntry>) {
            super.onPostExecute(entries)
            showResults(entries)
        }

        private fun showResults(entries: ArrayList<HistoryEntry>) {
            // Runs on the main thread after the query. No matches means no section at all, and a
            // collected or finishing activity is left untouched.
            if (entries.isEmpty()) return

            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) {
                // The activity may have been destroyed before the result arrived
                return
            }

            val parentContainer = activity.binding.sectionsContainer
            val inflater = parentContainer.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val sectionView = inflater.inflate(R.layout.breed_section_latest_results_grid, parentContainer, false) as ViewGroup

            val grid = sectionView.findViewById<LinearLayout>(R.id.latestResultsList)
            val gridViewRows = ArrayList<View>()

            for (entry in entries) {
                val result = entry.getResult()
                val recognitions = result!!.getRecognitions()

                val gridLayoutInflater = parentContainer.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val resultEntryView = gridLayoutInflater
                    .inflate(R.layout.breed_section_latest_results_grid_item, grid, false) as ViewGroup

                val imageView = resultEntryView.findViewById<ImageView>(R.id.imageViewItem)
                val textDate = resultEntryView.findViewById<TextView>(R.id.dateTextView)
                val textConfidence = resultEntryView.findViewById<TextView>(R.id.confidenceTextView)

                val entryDate = entry.getTimestampAsDate()
                textDate.text = entryDate.formatTodayOrDate()

                // Uses the first recognition of this breed, or 0.0 when there is none. A
                // confidence of 0.873 is shown as "87.3%".
                val breedRecognition = recognitions.firstOrNull { it.getBreedKey() == breed.key }
                val confidence = breedRecognition?.getConfidence() ?: 0.0

                val confidenceText = String.format("%.1f%%", confidence * 100)
                textConfidence.text = confidenceText

                Glide.with(activity)
                    .load(entry.getBitmapCroppedPath())
                    .into(imageView)

                val clickListener = View.OnClickListener {
                    Logger.event(
                        LogTags.of(this@LatestResultsTask),
                        "Just showing an other classification result of this breed."
                    )
                    activity.analyzer.logOtherResultSelected()
                    ResultActivity.start(activity, entry)
                }
                resultEntryView.findViewById<FrameLayout>(R.id.clickable_container).setOnClickListener(clickListener)

                gridViewRows.add(resultEntryView)
                // Only the first 10 matching entries get a row.
                if (gridViewRows.size == 10) {
                    break
                }
            }

            val bottomInfo = sectionView.findViewById<TextView>(R.id.infoTextView)
            var infoText = activity.getString(R.string.latest_results_info)
            // The info text counts all matches, not just the rows shown. With 14 matches it
            // reports 14 and appends the note about showing the first 10.
            infoText = String.format(infoText, entries.size)
            if (entries.size > 10) {
                val showingFirstTextPart = activity.getString(R.string.showing_first_items)
                infoText += " " + String.format(showingFirstTextPart, 10)
            }
            bottomInfo.text = infoText

            // Filling the content of the grid
            for (item in gridViewRows) {
                grid.addView(item)
            }

            val title = activity.getString(R.string.title_latest_result)
            val sectionItem = SectionItem(
                title,
                BreedSectionViews.createContentSection(parentContainer, title, sectionView)
            )
            // Added straight to the activity's list; the rebuild right after puts it into the
            // container and the tab bar.
            activity.sections.add(sectionItem)

            activity.refreshSectionsView()
        }
    }

    /**
     * Looks up the title of the breed's favorite Wiki page in the device language.
     */
    private class WikiTitleTask(context: BreedActivity) :
        AsyncTask<ExtendedBreed, Void, String>() {

        private val activityRef: WeakReference<BreedActivity> = WeakReference(context)
        /**
         * Captured at construction and used both in the language-links request and when picking
         * the matching entry from its answer.
         */
        private val deviceLanguage: String = LocaleUtils.deviceLanguageCode

        override fun doInBackground(vararg params: ExtendedBreed): String? {
            return findWikiTitle(params)
        }

        /**
         * Retrieves the language links of the breed's favorite Wiki page to find
         * the title of the page in the device language.
         *
         * @param params only the first value is taken, which is the breed of which the title is sought
         *
         * @return the title of the page in the device language
         */
        private fun findWikiTitle(params: Array<out ExtendedBreed>): String? {
            // Returns null when the breed has no favorite page, when the download fails or when
            // the task was cancelled. A failed download also adds the offline notice, which
            // updateOfflineState posts to the UI thread. Cancellation is checked after the network
            // step and after parsing, so a cancelled task returns null instead of a title.
            val breed = params[0]

            // Gets language and title of the breed's favorite Wiki page
            val favoriteLanguage = breed.favoriteWikiLanguage
            val breedWikiPageTitle = breed.favoriteWikiPageTitle

            if (favoriteLanguage == null || breedWikiPageTitle == null) {
                val message = "Can't look for Wiki page title, because the given breed (" +
                        "${breed.key}) does not provide any favorite page."
                Logger.warn(LogTags.of(this), message)
                return null
            }

            val titleJsonObject = fetchLangLinks(breedWikiPageTitle, favoriteLanguage)

            if (isCancelled) {
                return null
            }

            if (titleJsonObject == null) {
                val message = "An error occurred while trying to fetch languages from Wiki."
                Logger.warn(LogTags.of(this), message)
                val activity = activityRef.get()
                if (activity != null && !activity.isFinishing) {
                    activity.updateOfflineState(true)
                }
                return null
            }

            val title = findLanguageTitle(titleJsonObject)

            return if (isCancelled) {
                null
            } else title
        }

        /**
         * Loads the language links of the given Wiki article as JSON.
         *
         * @param wikiTitle the title of the favorite Wiki article for this breed
         *
         * @param bookLanguage the language the above title is written in
         *
         * @return the JSON object containing the language links, or null on failure
         */
        private fun fetchLangLinks(
            wikiTitle: String,
            bookLanguage: String,
        ): JSONObject? {
            try {
                // Asks the encyclopedia in the favorite language for the page's language links,
                // restricted by lllang to the device language and following redirects.
                val urlString = wikiApiUrl(bookLanguage) +
                        "?format=json&action=query&prop=langlinks&redirects&" +
                        "titles=" + URLEncoder.encode(wikiTitle, "utf-8") + "&lllang=" + deviceLanguage
                Logger.debug(LogTags.of(this), "Get JSON: $urlString", false)
                return JsonLoader.loadJson(urlString, true)
            } catch (e: Exception) {
                Logger.error(LogTags.of(this), "Could not fetch json: $e")
                Logger.recordException(e)
                return null
            }
        }

        /**
         * Parses the given language links and returns the title of the page in the [deviceLanguage].
         *
         * @param jsonObject provides the titles in all languages the page is available in
         *
         * @return the title in the [deviceLanguage], or null if there is none
         */
        private fun findLanguageTitle(jsonObject: JSONObject): String? {
            // Reads only the first page key of the query result. The title is the "*" field of the
            // first langlinks entry whose lang equals the device language. Broken entries are
            // logged and skipped, and any other parse failure yields null.
            try {
                val pages = jsonObject.getJSONObject("query").getJSONObject("pages")
                val keyValue = pages.keys().next()
                if (pages.getJSONObject(keyValue).has("langlinks")) {
                    val langlinks = pages.getJSONObject(keyValue).getJSONArray("langlinks")

                    // extract only the correct language
                    for (i in 0 until langlinks.length()) {
                        try {
                            val item = langlinks.getJSONObject(i)
                            if (item.getString("lang") == deviceLanguage) {
                                return item.getString("*")
                            }
                        } catch (e: JSONException) {
                            Logger.error(LogTags.of(this), "Could not parse JSON data: $e")
                            Logger.recordException(e)
                        }
                    }
                } else {
                    Logger.info(
                        LogTags.of(this), "The requested page does not contain any " +
                                "translation (probably requested one only for the " +
                                "device language: " + deviceLanguage + ")."
                    )
                }
            } catch (e: Exception) {
                Logger.error(LogTags.of(this), "Could not parse json result: $e")
            }

            return null
        }

        /**
         * A found title starts the content fetch. A null result from any cause leads to the
         * fallback sections, unless the activity is gone or finishing.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) {
                // The activity may have been destroyed before the result arrived
                return
            }
            if (result != null) {
                activity.fetchWikiPage(result)
                return
            }
            activity.addFallbackSections()
        }
    }

    /**
     * Fetches the extract of the Wikipedia page at the given URL and splits it into
     * the sections shown in this [BreedActivity].
     */
    private class WikiContentTask(context: BreedActivity) :
        AsyncTask<String, Void, List<WikiSection>>() {

        private val activityRef: WeakReference<BreedActivity> = WeakReference(context)

        /**
         * Loads the given Wikipedia URL and parses the page extract for the
         * breed. The result is a list of section titles and corresponding contents
         * to be displayed to the user.
         *
         * @param urls should only contain one element which is the URL of the online Wikipedia page to be parsed
         *
         * @return a list of the titles and contents found in the page
         */
        private fun parseWikiContent(urls: Array<out String>): List<WikiSection>? {
            // A failed download (JsonLoader throws) counts as no answer.
            val wikipediaJson = runCatching { JsonLoader.loadJson(urls[0], true) }.getOrNull()

            // Checked right after the download, so a cancelled task returns null before it reads
            // the activity or parses anything.
            if (isCancelled) {
                return null
            }

            val activity = activityRef.get()

            // The activity supplies strings and the sections container below, so a finishing or
            // collected activity ends parsing with null.
            if (activity == null || activity.isFinishing) {
                // The activity may have been destroyed before the result arrived
                return null
            }

            val originalContents = LinkedList<WikiSection>()
            if (wikipediaJson != null) {
                try {
                    // Extracts the content
                    val pages = wikipediaJson.getJSONObject("query").getJSONObject("pages")
                    if (pages != null) {
                        val key = pages.keys().next()
                        val extract = pages.getJSONObject(key).getString("extract")

                        // Splits depending on where new sections begin
                        val split = extract.split("\n\n\n== ").toTypedArray()

                        // For n split parts the count is min(max(1, n - 3), 3), compared with the
                        // split index, where the intro is index 0. With n = 10 it is 3, so parts 1
                        // and 2 are kept by position. With n = 5 it is 2, so only part 1 is kept.
                        // With n ≤ 4 it is 1, so no later part is kept by position.
                        val minimalNumberOfSectionsDisplayed = min(
                            max(1, split.size - 3),
                            3
                        )

                        // Section titles that are always shown, right after the first section
                        val noneApplicableTitles = LinkedList<String>()
                        // Titles are matched exactly, case included, against the trimmed heading.
                        // The last entry is the localized description name from the app's
                        // resources.
                        noneApplicableTitles.add("Description")
                        noneApplicableTitles.add("Appearance")
                        noneApplicableTitles.add("Beschreibung")
                        noneApplicableTitles.add(activity.getString(R.string.section_name_description))

                        for (i in split.indices) {
                            if (isCancelled) {
                                return null
                            }
                            if (i == 0) {
                                // This is the beginning of the Wikipedia page
                                val content = formatWikiText(split[i])
                                val title = activity.getString(R.string.title_short_description)
                                val newSection = WikiSection(title, content, activity.binding.sectionsContainer, true)
                                // The intro always goes first, titled as the short description,
                                // with the last flag set to true.
                                originalContents.add(0, newSection)
                            } else {
                                // Removes the individuality word in front of " ==" in two forms:
                                // as resolved by the activity and as returned by StringResources.
                                split[i] = split[i].replace(
                                    activity.getString(R.string.wiki_section_individuality) + " ==",
                                    " ==")
                                split[i] = split[i].replace(
                                    StringResources.getString(R.string.wiki_section_individuality) + " ==",
                                    " ==")

                                // Separates the section title from its content
                                val sec = split[i].split(" ==\n", limit = 2)
                                if (sec.size == 2) {
                                    val title = sec[0].replace("==", "").trim { it <= ' ' }
                                    val content = sec[1]

                                    val isNoneApplicableTitle = noneApplicableTitles.contains(title)
                                    val isWithinMinimum = i < minimalNumberOfSectionsDisplayed
                                    if (isWithinMinimum || isNoneApplicableTitle) {
                                        val formattedContent = formatWikiText(content)
                                        // Matched titles are inserted at index 1, right after the
                                        // intro, so a later match lands ahead of earlier ones.
                                        // Other kept parts are appended at the end. Whether a part
                                        // is kept by position depends on its split index, not on
                                        // how many parts were already kept.
                                        val index =
                                            if (isNoneApplicableTitle) 1 else originalContents.size
                                        val wikiSection2 = WikiSection(title, formattedContent, activity.binding.sectionsContainer, isNoneApplicableTitle)
                                        originalContents.add(index, wikiSection2)
                                    }
                                }
                            }
                        }
                        // Returned even when only the intro was found. onPostExecute treats only
                        // an empty list as failure.
                        return originalContents
                    }
                    val exception = IllegalArgumentException("The received json object does not contain a page attribute.")
                    Logger.reportError(LogTags.of(this), exception)
                    return originalContents
                } catch (e: Exception) {
                    Logger.error(LogTags.of(this), "Cannot parse json data containing page summary")
                    Logger.recordException(e)
                    return originalContents
                }
            }
            Logger.warn(
                LogTags.of(this),
                "The received json object is null. Skipping Wiki content parsing."
            )
            // Runs on the background thread when the download gave nothing. It relies on
            // updateOfflineState posting its view work to the UI thread.
            activity.updateOfflineState(true)
            return originalContents
        }

        /**
         * Converts the raw Wiki extract into simple HTML: headings become emphasized text,
         * line breaks become <br> tags and long runs of them are shortened.
         *
         * @param wikiContent is a raw string downloaded online
         *
         * @return the formatted string
         */
        private fun formatWikiText(wikiContent: String): String {
            // Four-equals markers are replaced before three-equals ones, so "==== X ====" is not
            // half-matched by the shorter pattern. Each newline becomes two breaks. Runs of four
            // breaks then shrink to three, and three breaks after a closing heading tag shrink to
            // two. A blank line, "\n\n", first becomes four breaks and ends up as three.
            var wikiContent = wikiContent
            wikiContent = wikiContent.trim { it <= ' ' }
                .replace("==== ", "<em>")
                .replace(" ====", "</em>")
                .replace("=== ", "<strong>")
                .replace(" ===", "</strong>")
                .replace("\n", "<br><br>")
            while (wikiContent.contains("<br><br><br><br>")) {
                wikiContent = wikiContent.replace("<br><br><br><br>", "<br><br><br>")
            }
            while (wikiContent.contains("</strong><br><br><br>")) {
                wikiContent = wikiContent.replace("</strong><br><br><br>", "</strong><br><br>")
            }
            while (wikiContent.contains("</em><br><br><br>")) {
                wikiContent = wikiContent.replace("</em><br><br><br>", "</em><br><br>")
            }
            return wikiContent
        }

        override fun doInBackground(vararg params: String): List<WikiSection>? {
            return parseWikiContent(params)
        }

        /**
         * Runs instead of onPostExecute after cancel, so no sections are added for a cancelled
         * fetch.
         */
        override fun onCancelled(result: List<WikiSection>?) {
            Logger.verbose(
                LogTags.of(this),
                "async GetOnlineWikiContentTask has been cancelled. " +
                        "You can safely ignore previous errors from the GetOnlineWikiContentTask.",
                false
            )
        }

        /**
         * A non-empty result replaces the loading section with wiki sections. An empty list, which
         * parsing also returns after errors, switches to the fallback sections. A collected or
         * finishing activity receives nothing.
         */
        override fun onPostExecute(result: List<WikiSection>?) {
            super.onPostExecute(result)
            val activity = activityRef.get()

            if (activity != null && !activity.isFinishing) {
                if (!result!!.isEmpty()) {
                    activity.addWikiSections(result)
                } else {
                    activity.addFallbackSections()
                }
                Logger.verbose(LogTags.of(this), "async GetOnlineWikiContentTask finished regularly", false)
            }
        }
    }
}
