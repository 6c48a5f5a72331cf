package com.quarinex.scanner.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.stats.AnalyticsLogger
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.gui.BottomNavItem
import com.quarinex.scanner.utils.DeepLinkHelper
import com.quarinex.scanner.utils.Logger
import kotlinx.coroutines.launch

/**
 * The base of the app's screens. A screen names two layouts: the one given to the constructor and,
 * by overriding one of [getLayoutResId] or [getContentLayoutResId], the other. [getLayoutResId] is
 * the screen's layout (by default the constructor's); when it names another layout, the
 * constructor's is the content and goes into that layout's `content_frame` ([getContentLayoutResId]).
 * `base_layout` is the common screen layout: toolbar, content frame, progress, ad container and
 * bottom navigation. The toolbar shows [getTitleSpannable] and, with [showsUpButton], an up button.
 */
open class BaseActivity @JvmOverloads constructor(@LayoutRes private val layoutRes: Int = 0) : AppCompatActivity() {

    /** Analytics of this screen. */
    val analyzer: AnalyticsLogger by lazy { AnalyticsLogger(this) }

    val usageTracker: UsageTracker by lazy { UsageTracker(this, analyzer) }

    val homeViewModel: HomeViewModel by viewModels()

    val bottomNavigationController: BottomNavigationController by lazy { BottomNavigationController(this) }

    /**
     * The theme set before the screen is created; null keeps the app's theme. (Not called
     * getThemeResId: the framework's ContextThemeWrapper has a hidden method of that name.)
     */
    open fun getThemeRes(): Int? = null

    @LayoutRes
    protected open fun getLayoutResId(): Int = layoutRes

    /** The layout placed into the screen layout's `content_frame`; 0 for none. */
    @LayoutRes
    protected open fun getContentLayoutResId(): Int = if (getLayoutResId() != layoutRes) layoutRes else 0

    /** The toolbar title resource, used when [getTitleSpannable] is not overridden. */
    open val toolbarTitleResId: Int? = null

    /** The toolbar title; null shows the activity's label. */
    open fun getTitleSpannable(): SpannableString? = toolbarTitleResId?.let { SpannableString(getString(it)) }

    open fun showsUpButton(): Boolean = false

    open fun isToolbarEnabled(): Boolean = true

    open fun isBottomNavEnabled(): Boolean = false

    /** The bottom navigation section this screen belongs to. */
    open fun getBottomNavItem(): BottomNavItem? = null

    fun getLogTag(): String = logTag

    fun classTag(): String = logTag

    override fun onCreate(savedInstanceState: Bundle?) {
        getThemeRes()?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        val layout = getLayoutResId()
        if (layout != 0) setContentView(layout)
        val content = getContentLayoutResId()
        if (content != 0 && content != layout) {
            val frame = findViewById<ViewGroup>(R.id.content_frame)
                ?: throw IllegalStateException("The layout of ${javaClass.simpleName} has no content_frame for its content.")
            layoutInflater.inflate(content, frame, true)
        }
        setupToolbar()
        bottomNavigationController.refresh()
    }

    /**
     * Makes the layout's toolbar the action bar (unless the theme brings its own) and applies the
     * title and up button; a disabled toolbar is hidden. Called again when the title changes.
     */
    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null && toolbar !== actionBarToolbar) {
            if (isToolbarEnabled() && supportActionBar == null) {
                setSupportActionBar(toolbar)
                actionBarToolbar = toolbar
            } else {
                toolbar.visibility = View.GONE
            }
        }
        val actionBar = supportActionBar ?: return
        if (!isToolbarEnabled()) {
            actionBar.hide()
            return
        }
        actionBar.setDisplayHomeAsUpEnabled(showsUpButton())
        getTitleSpannable()?.let { actionBar.title = it }
    }

    private var actionBarToolbar: Toolbar? = null

    @Suppress("DEPRECATION")
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Shows or hides the progress (with [message] beside it). With [adjustingContent] the content
     * is hidden while the progress shows; without, the progress covers it.
     */
    fun showProgress(show: Boolean, adjustingContent: Boolean, message: String? = null) {
        findViewById<View>(R.id.progress_bar)?.visibility = if (show) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.progress_text)?.apply {
            text = message
            visibility = if (show && message != null) View.VISIBLE else View.GONE
        }
        if (adjustingContent) {
            findViewById<View>(R.id.content_frame)?.visibility = if (show) View.INVISIBLE else View.VISIBLE
        }
    }

    /** Hides the progress and shows the content. */
    fun showContent() = showProgress(false, true)

    /** Called before another app's screen (e.g. the photo picker) opens over this one. */
    fun prepareForExternalActivity() {
        Logger.i(logTag, "Leaving for an external activity.")
    }

    /**
     * Opens the screen a deep link points at (a breed, the breed list, a post, or the app) and
     * finishes this one. A link that cannot be opened ends this screen with a terminating exception.
     */
    fun callOpenDeepLink(deepLink: Uri) {
        Logger.i(logTag, "Opening deep link $deepLink")
        try {
            when (DeepLinkHelper.deepLinkType(deepLink)) {
                DeepLinkHelper.DeepLinkType.IndividualBreedInfo ->
                    BreedActivity.start(DeepLinkHelper.breedFromDeepLink(deepLink), this)
                DeepLinkHelper.DeepLinkType.BreedList ->
                    startActivity(Intent(this, BreedListActivity::class.java))
                DeepLinkHelper.DeepLinkType.SocialFeedPost -> return openLinkedPost(deepLink)
                else -> startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
        } catch (e: Exception) {
            buildTerminatingException(e)
        }
    }

    /** Opens the linked post with its comments once it is read; a post that is gone opens the feed. */
    private fun openLinkedPost(deepLink: Uri) {
        lifecycleScope.launch {
            try {
                val post = MainApp.getInstance().database.postByID(DeepLinkHelper.lastSegment(deepLink)!!).resolve()?.topLevelPost
                if (post != null) CommentsActivity.start(this@BaseActivity, post)
                else startActivity(Intent(this@BaseActivity, SocialFeedActivity::class.java))
                finish()
            } catch (e: Exception) {
                buildTerminatingException(e)
            }
        }
    }

    /** Logs and reports [e], then finishes this screen; returns [e]. */
    fun buildTerminatingException(e: Exception): Exception {
        Logger.error(logTag, "Closing ${javaClass.simpleName}: ${e.message}", e)
        Logger.logException(e)
        finish()
        return e
    }
}
