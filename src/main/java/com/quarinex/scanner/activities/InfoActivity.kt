/*
 * Builds a static about screen. On creation it writes the version string and premium state into
 * existing views, appends a sorted list of translators, and appends a sorted list of libraries
 * with their licences and clickable links. It then moves several views that the layout already
 * holds into titled cards in cards_container. The two inner classes only carry display data and
 * order themselves by case-insensitive name, so that LinkedList.sort can arrange them. The screen
 * also collects the ad-shown flow for as long as its lifecycle lasts.
 */
package com.quarinex.scanner.activities

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.quarinex.scanner.R
import com.quarinex.scanner.ads.observeAdShown
import com.quarinex.scanner.ai.siwalu.ClassifierStats
import com.quarinex.scanner.gui.AccuracyTextBuilder
import com.quarinex.scanner.shopping.ShoppingManager
import com.quarinex.scanner.utils.AppVersionProvider
import java.util.LinkedList
import java.util.Locale
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.launchIn

class InfoActivity : BaseActivity(R.layout.activity_info) {

    /**
     * These three overrides give BaseActivity the inner content layout, a fixed theme (never null
     * here, though the return type allows it) and true for showsUpButton.
     */
    override fun getContentLayoutResId() = R.layout.content_info
    override fun getThemeRes(): Int? = R.style.Theme_AppCompat_Light_DarkActionBar
    override fun showsUpButton() = true


    /**
     * Show app version and build number.
     */
    private fun showAppVersion() {
        // getVersionInfo is called twice and the two parts are joined as name followed by the
        // build number in parentheses; for example, name 3.2 and build 120 give "3.2 (120)".
        findViewById<TextView>(R.id.version).text =
            "${AppVersionProvider.getVersionInfo().versionName} (${AppVersionProvider.getVersionInfo().buildNumber})"
    }

    /**
     * Show whether the user is premium or not.
     */
    private fun showLoginStatus() {
        // isPremium is read only once, when the screen is created, so a change of premium state
        // while the screen is open shows only after it is recreated.
        findViewById<TextView>(R.id.login_status).setText(if (ShoppingManager.instance.isPremium) R.string.info_premium_yes else R.string.info_premium_no)
    }

    private fun addTranslators() {
        // Entries may be appended in any order, because the sort below fixes the displayed order.
        val translators = LinkedList<Translator>()
        translators.add(Translator("Camille Exemple", "fr"))
        translators.add(Translator("Marco Esempio", "it"))
        translators.add(Translator("Zosia123", "pl"))
        translators.add(Translator("Nagy Bence", "hu"))
        translators.add(Translator("Sanne Voorbeeld", "nl"))
        translators.add(Translator("Joana Exemplo", "pt"))
        translators.add(Translator("Rafael Amostra", "pt"))
        translators.add(Translator("Sasha42", "ru"))
        translators.add(Translator("Kovács Anna", "hu"))
        translators.add(Translator("王小明", "zh"))
        translators.add(Translator("Ioana Exemplu", "ro"))

        // Sorting uses Translator.compareTo, so names are ordered by their lowercase form. Entries
        // with equal names keep their insertion order, because list sorting is stable.
        translators.sort()


        val translatorContainer = findViewById<ViewGroup>(R.id.translator_container)
        for (translator in translators) {
            val name = TextView(this)
            // Each row shows the name followed by the language name in parentheses, written in the
            // device's current language.
            name.text = "${translator.name} (${translator.getLanguageName()})"
            // Converts an 8 dp top gap to pixels, rounded to nearest: at density 2.75, 8 × 2.75 +
            // 0.5 = 22.5, which truncates to 22 px.
            name.setPadding(0, (8*resources.displayMetrics.density + 0.5f).toInt(), 0, 0)
            translatorContainer.addView(name)
        }
    }


    /**
     * The ISO code is kept only as a Locale, which getLanguageName turns into a readable language
     * name.
     */
    private inner class Translator(val name: String, languageIso: String): Comparable<Translator> {

        private val locale = Locale(languageIso)

        /**
         * Lowercasing with Locale.ROOT makes the order independent of the device language and
         * makes upper and lower case tie, so "kovács anna" sorts before "marco esempio". Names in
         * non-Latin scripts compare by UTF-16 code units and land after the Latin-script names
         * here.
         */
        fun compareByName(comparedTranslator: Translator): Int =
            name.lowercase(Locale.ROOT).compareTo(comparedTranslator.name.lowercase(Locale.ROOT))


        override fun compareTo(other: Translator): Int = compareByName(other)

        /**
         * The name is computed on each call, so it follows the default locale at the time the rows
         * are built.
         */
        fun getLanguageName(): String =
             locale.getDisplayLanguage(Locale.getDefault())
    }

    private fun addLibraryLicenses() {
        // Follows the same pattern as the translator list: entries are appended unsorted, then
        // ordered by lowercase name before the rows are built.
        val libraries = LinkedList<LibraryInfo>()
        libraries.add(LibraryInfo("Android SQLiteAssetHelper", "Apache License 2.0", "https://github.com/ranaparamveer/android-sqlite-asset-helper"))
        libraries.add(LibraryInfo("Android Image Cropper", "Apache License 2.0", "https://github.com/ArthurHub/Android-Image-Cropper"))
        libraries.add(LibraryInfo("Glide", "BSD, part MIT and Apache 2.0", "https://github.com/bumptech/glide"))
        libraries.add(LibraryInfo("GestureViews", "Apache License 2.0", "https://github.com/alexvasilkov/GestureViews"))
        libraries.add(LibraryInfo("MPAndroidChart", "Apache License 2.0", "https://github.com/PhilJay/MPAndroidChart"))
        libraries.add(LibraryInfo("AndroidX Core PathParser (vendored)", "Apache License 2.0", "https://developer.android.com/jetpack/androidx/releases/core"))
        libraries.add(LibraryInfo("TensorFlow", "Apache License 2.0", "https://github.com/tensorflow/tensorflow"))
        libraries.add(LibraryInfo("Checkout (Android In-App Billing Library)", "Apache License 2.0", "https://github.com/serso/android-checkout"))
        libraries.add(LibraryInfo("aFileChooser", "Apache License 2.0", "https://github.com/iPaulPro/aFileChooser"))
        libraries.add(LibraryInfo("volley", "Apache License 2.0", "https://github.com/google/volley"))
        libraries.add(LibraryInfo("pinned-section-listview", "Apache License 2.0", "https://github.com/beworker/pinned-section-listview"))
        libraries.add(LibraryInfo("Templarian/MaterialDesign (Community Icons)", "SIL Open Font License 1.1", "https://github.com/Templarian/MaterialDesign"))
        libraries.add(LibraryInfo("Retrofit", "Apache License 2.0", "http://square.github.io/retrofit/"))
        libraries.add(LibraryInfo("Butter Knife", "Apache License 2.0", "http://jakewharton.github.io/butterknife/"))
        libraries.add(LibraryInfo("PRDownloader", "Apache License 2.0", "https://github.com/MindorksOpenSource/PRDownloader"))
        libraries.add(LibraryInfo("Zip4j", "Apache License 2.0", "http://www.lingala.net/zip4j/"))
        libraries.add(LibraryInfo("BubbleSeekBar", "Apache License 2.0", "https://github.com/woxingxiao/BubbleSeekBar"))
        libraries.add(LibraryInfo("Glide Transformations", "Apache License 2.0", "https://github.com/wasabeef/glide-transformations"))
        libraries.add(LibraryInfo("prettytime", "Apache License 2.0", "https://github.com/ocpsoft/prettytime"))

        libraries.sort()

        val licenseContainer = findViewById<ViewGroup>(R.id.license_container)
        for (library in libraries) {
            val name = TextView(this)
            name.text = "${library.name} (${library.licenseName})"
            name.setPadding(0, (8*resources.displayMetrics.density + 0.5f).toInt(), 0, 0)
            licenseContainer.addView(name)

            val url = TextView(this)
            // The address is wrapped in an anchor so that fromHtml yields a link span whose target
            // and visible text are the same address.
            url.text = Html.fromHtml("<a href=\"${library.url}\">${library.url}</a>",  Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
            // Without LinkMovementMethod the link is drawn, but tapping it does nothing.
            url.movementMethod = LinkMovementMethod.getInstance()
            licenseContainer.addView(url)
        }
    }

    /**
     * Libraries are ordered the same way as translators: by name, lowercased with Locale.ROOT.
     */
    private inner class LibraryInfo(val name: String, val licenseName: String, val url: String): Comparable<LibraryInfo> {

        fun compareByName(comparedLibrary: LibraryInfo): Int =
            name.lowercase(Locale.ROOT).compareTo(comparedLibrary.name.lowercase(Locale.ROOT))


        override fun compareTo(other: LibraryInfo): Int = compareByName(other)
    }

    /**
     * Fills the section cards (accuracy, data splitting, carousel attribution, ad consent and
     * privacy policy) by moving the existing views into the cards container.
     */
    private fun setupContentSections() {
        // The cards appear in the order of the add calls below.
        val container = findViewById<LinearLayout>(R.id.cards_container)
        // Both local helpers append a row built by AccuracyTextBuilder. They differ only in
        // whether the body is a string or an existing view, and in the default of the markdown
        // flag.
        fun addCard(title: String, content: String, markdown: Boolean = true) {
            container.addView(AccuracyTextBuilder.buildRow(title, content, container, markdown))
        }
        fun addViewCard(title: String, customView: View, markdown: Boolean = false) {
            container.addView(AccuracyTextBuilder.buildRowWithView(title, customView, container, markdown))
        }

        addCard(getString(R.string.accuracy_section_title), getString(R.string.accuracy_desc))

        // The body is the summary text from ClassifierStats, passed with the markdown flag left at
        // its default of true.
        addCard(getString(R.string.privacy_section_accuracy), ClassifierStats.getSummary())

        val dataSplittingText = findViewById<View>(R.id.dataSplittingInfoText)
        val dataSplitting = dataSplittingText.parent as ViewGroup
        // A view that still has a parent cannot be added to another ViewGroup (Android throws
        // IllegalStateException), so each moved view is first detached from where the layout
        // placed it.
        dataSplitting.removeView(dataSplittingText)
        addViewCard(getString(R.string.dataset_info_data_splitting), dataSplittingText, markdown = true)

        val attribution = findViewById<View>(R.id.carousel_attribution)
        attribution.parent.let { it as ViewGroup }.removeView(attribution)
        addViewCard(getString(R.string.dataset_info_carousel_photos), attribution, markdown = true)

        val adConsent = findViewById<View>(R.id.adConsentSection)
        adConsent.parent.let { it as ViewGroup }.removeView(adConsent)
        addViewCard(getString(R.string.ad_consent_section_title), adConsent, markdown = false)

        // The privacy policy page text is read from a raw resource.
        val privacyPolicy = findViewById<View>(R.id.privacyPolicyInfoContainer)
        val privacyMarkdown = findViewById<TextView>(R.id.privacyPolicyPageMarkdown)
        // The whole raw resource is read into one string, and use closes the reader even if
        // reading fails.
        privacyMarkdown.text = resources.openRawResource(R.raw.privacy_policy_page)
            .bufferedReader().use { it.readText() }
        val privacyCitation = findViewById<TextView>(R.id.privacyPolicyCitation)
        // The template gets a newline followed by the policy address as its only argument, so the
        // address appears on its own line.
        privacyCitation.text = String.format(
            getString(R.string.privacy_citation_template),
            "\nhttps://app.example/privacy-policy"
        )
        // The container is detached only after its child texts are filled, and those children move
        // with it into the card.
        privacyPolicy.parent.let { it as ViewGroup }.removeView(privacyPolicy)
        addViewCard(getString(R.string.privacy_policy_section_title), privacyPolicy, markdown = false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These helpers look up views by id, so they run after super.onCreate. They run once per
        // creation, so a recreated activity builds its lists afresh.
        showAppVersion()
        showLoginStatus()
        addTranslators()
        addLibraryLicenses()
        setupContentSections()

        // Have lifecycleScope collect - so that it is automatically cancelled and GC'ed when the screen is closed.
        observeAdShown(this).launchIn(lifecycleScope)
    }
}
