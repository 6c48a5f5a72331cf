// Stand-in for AppIntro (com.github.appintro: AppIntroBase, AppIntro2, AppIntroPageTransformerType): an
// activity that pages through the slides given to addSlide(), with skip, next and done buttons and a page
// indicator, asks for the permissions tied to a slide when the user leaves that slide, and calls the
// callbacks subclasses override (onSlideChanged, onSkipPressed, onDonePressed, onUserDeniedPermission,
// onUserDisabledPermission). The pager gets the app's id resource "view_pager" when the app has one.
package com.github.appintro

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.appintro.indicator.DotIndicatorController
import com.github.appintro.indicator.IndicatorController

abstract class AppIntroBase : AppCompatActivity() {

    private val fragments = mutableListOf<Fragment>()
    /** Permissions to ask for when the user leaves a slide, by 0-based slide position. */
    private val permissionSlides = mutableMapOf<Int, Pair<Array<String>, Boolean>>()
    private var previousFragment: Fragment? = null
    private lateinit var pager: ViewPager
    private lateinit var indicatorContainer: FrameLayout
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    private lateinit var doneButton: Button

    protected var isSkipButtonEnabled = true
        set(value) {
            field = value
            if (::skipButton.isInitialized) updateButtons()
        }

    protected var isSystemBackButtonLocked = false

    protected var indicatorController: IndicatorController? = null

    private val adapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = fragments.size
            override fun getItem(position: Int) = fragments[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This plain ViewPager lets a swipe move past a slide whose permissions are missing,
        // unlike AppIntro's pager, which asks for them first.
        pager = ViewPager(this)
        val pagerId = resources.getIdentifier("view_pager", "id", packageName)
        pager.id = if (pagerId != 0) pagerId else View.generateViewId()
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = pageSelected(position)
        })
        indicatorContainer = FrameLayout(this)
        // The button labels are fixed English text here, while AppIntro takes them from its own
        // string resources.
        skipButton = Button(this).apply { text = "Skip"; setOnClickListener { onSkipPressed(currentFragment()) } }
        nextButton = Button(this).apply { text = "Next"; setOnClickListener { goToNextSlide() } }
        doneButton = Button(this).apply { text = "Done"; setOnClickListener { goToNextSlide() } }
        val bottomBar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(skipButton)
            addView(indicatorContainer, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(nextButton)
            addView(doneButton)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bottomBar)
        })
        indicatorController = DotIndicatorController(this).also { indicatorContainer.addView(it) }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val indicator = indicatorController
        if (indicator is View && indicator.parent == null) {
            indicatorContainer.addView(indicator)
        }
        indicator?.initialize(fragments.size)
        pageSelected(pager.currentItem)
    }

    protected fun addSlide(fragment: Fragment) {
        fragments += fragment
        adapter.notifyDataSetChanged()
        indicatorController?.initialize(fragments.size)
        updateButtons()
    }

    /** Asks for [permissions] when the user leaves slide [slideNumber] (1-based); [required] keeps the user there until all are granted. */
    protected fun askForPermissions(permissions: Array<String>, slideNumber: Int = 1, required: Boolean = true) {
        require(slideNumber > 0) { "Invalid Slide Number: $slideNumber" }
        permissionSlides[slideNumber - 1] = permissions to required
    }

    protected fun setTransformer(transformer: AppIntroPageTransformerType) {
        pager.setPageTransformer(true, transformer.pageTransformer())
    }

    protected fun goToNextSlide() {
        val position = pager.currentItem
        val asked = permissionSlides[position]
        if (asked != null) {
            val missing = asked.first.filter {
                ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isNotEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toTypedArray(), PERMISSIONS_REQUEST_CODE)
                return
            }
            permissionSlides.remove(position)
        }
        if (position == fragments.size - 1) {
            onDonePressed(currentFragment())
        } else {
            pager.currentItem = position + 1
        }
    }

    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when {
            isSystemBackButtonLocked -> {}
            pager.currentItem > 0 -> pager.currentItem = pager.currentItem - 1
            else -> @Suppress("DEPRECATION") super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PERMISSIONS_REQUEST_CODE) return
        var denied = false
        permissions.forEachIndexed { i, permission ->
            if (grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED) {
                denied = true
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    onUserDeniedPermission(permission)
                } else {
                    onUserDisabledPermission(permission)
                }
            }
        }
        val position = pager.currentItem
        if (denied && permissionSlides[position]?.second == true) return
        permissionSlides.remove(position)
        goToNextSlide()
    }

    private fun currentFragment(): Fragment? = fragments.getOrNull(pager.currentItem)

    private fun pageSelected(position: Int) {
        val fragment = fragments.getOrNull(position)
        indicatorController?.selectPosition(position)
        updateButtons()
        if (fragment !== previousFragment) {
            onSlideChanged(previousFragment, fragment)
            previousFragment = fragment
        }
    }

    private fun updateButtons() {
        val last = pager.currentItem >= fragments.size - 1
        skipButton.visibility = if (isSkipButtonEnabled && !last) View.VISIBLE else View.INVISIBLE
        nextButton.visibility = if (last) View.GONE else View.VISIBLE
        doneButton.visibility = if (last) View.VISIBLE else View.GONE
    }

    protected open fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {}

    protected open fun onSkipPressed(currentFragment: Fragment?) {}

    protected open fun onDonePressed(currentFragment: Fragment?) {}

    /** The user denied [permissionName] and may be asked again. */
    protected open fun onUserDeniedPermission(permissionName: String) {}

    /** The user denied [permissionName] for good ("don't ask again"). */
    protected open fun onUserDisabledPermission(permissionName: String) {}

    private companion object {
        const val PERMISSIONS_REQUEST_CODE = 1
    }
}

/** The full-screen variant of the intro: the same slides and buttons. */
abstract class AppIntro2 : AppIntroBase()

/** How slides move when paged. */
sealed class AppIntroPageTransformerType {
    internal abstract fun pageTransformer(): ViewPager.PageTransformer

    /** The slide's content moves at half the speed of the slide. */
    class Parallax : AppIntroPageTransformerType() {
        override fun pageTransformer() = ViewPager.PageTransformer { page, position ->
            val content = (page as? ViewGroup)?.getChildAt(0) ?: return@PageTransformer
            content.translationX = if (position > -1 && position < 1) -position * page.width / 2 else 0f
        }
    }
}
