/*
 * Builds the titled section views of a breed screen, each inflated from one layout whose title,
 * subtitle and content container are then filled. Text, themed, bullet, vote, error and offline
 * sections all start from createTextSection or createContentSection and add rows built in code,
 * with every size converted from dp by dpToPx. Vote sections keep their state in two child views
 * found by id, so updateVoteState can refresh an existing section. Error sections take their
 * colors from applyTheme, and highlightPercentages styles text before it goes into a section.
 */
package bellevio

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import app.breed.ExtendedBreed
import config.AppConstants
import app.stats.VotingManager
import com.quarinex.scanner.R

object BreedSectionViews {

    /**
     * Puts the caller's view into the content container and makes the container visible. A null
     * subtitle hides the subtitle view with GONE, so it takes no space, instead of showing it
     * empty.
     */
    fun createContentSection(parent: ViewGroup, title: String, content: View, subtitle: CharSequence? = null): View {
        val section = inflateSection(parent)

        section.findViewById<TextView>(R.id.sectionTitle).text = title
        section.findViewById<TextView>(R.id.sectionSubtitle).apply {
            if (subtitle != null) {
                text = subtitle
            } else {
                visibility = View.GONE
            }
        }

        section.findViewById<LinearLayout>(R.id.sectionContentContainer).apply {
            visibility = View.VISIBLE
            addView(content)
        }
        return section
    }

    /**
     * Uses the subtitle view as the body text and leaves the content container alone, so callers
     * that add rows must make it visible themselves, as the vote and error sections do.
     */
    fun createTextSection(parent: ViewGroup, title: String, text: CharSequence): View {
        val section = inflateSection(parent)
        section.findViewById<TextView>(R.id.sectionTitle).text = title
        section.findViewById<TextView>(R.id.sectionSubtitle).text = text
        return section
    }

    fun createThemedTextSection(parent: ViewGroup, title: String, text: CharSequence): View {
        val section = createTextSection(parent, title, text)
        applyTheme(section)
        return section
    }

    fun createVoteSection(parent: ViewGroup, breed: ExtendedBreed, convinceButtonClick: () -> Unit): View {
        val ctx = parent.context
        // AppConstants picks the title resource per breed; the subtitle is a fixed summary string.
        val title = ctx.getString(AppConstants.getInstance().sectionTitleRes(breed))
        val subtitle = ctx.getString(R.string.breed_contribute_summary)

        val section = createTextSection(parent, title, subtitle)

        val contentContainer = section.findViewById<LinearLayout>(R.id.sectionContentContainer).apply {
            visibility = View.VISIBLE
        }

        // The vote text starts empty and gets an id so updateVoteState can find it. Because that
        // call looks both views up, it has to run after they are added.
        TextView(ctx).apply {
            id = R.id.sectionVoteText
            setTextColor(ContextCompat.getColor(ctx, R.color.text_default))
            textSize = 15f
            contentContainer.addView(
                this,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dpToPx(ctx, 10f)
                }
            )
        }

        // The button row is aligned to the end edge, 5dp below the text. A click only calls the
        // caller's callback.
        createInfoRow(ctx, R.drawable.baseline_chevron_right_24, ctx.getString(R.string.breed_convince_btn)).apply {
            id = R.id.sectionVoteButton
            setOnClickListener { convinceButtonClick() }
            contentContainer.addView(
                this,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.END
                    topMargin = dpToPx(ctx, 5f)
                }
            )
        }

        updateVoteState(section, breed)
        return section
    }

    /**
     * Needs a section made by createVoteSection, because it looks up the two vote ids in it. When
     * VotingManager reports that voting is available, the invite text shows with the button.
     * Otherwise the review-done text shows and the button is removed from the layout with GONE.
     */
    fun updateVoteState(section: View, breed: ExtendedBreed) {
        val voteText = section.findViewById<TextView>(R.id.sectionVoteText)
        val voteButton = section.findViewById<View>(R.id.sectionVoteButton)

        if (VotingManager.getInstance().isVotingAvailable(breed)) {
            voteText.setText(R.string.breed_vote_available_text)
            voteButton.visibility = View.VISIBLE
        } else {
            voteText.setText(R.string.breed_review_done_text)
            voteButton.visibility = View.GONE
        }
    }

    /**
     * Each entry becomes its own row, prefixed with a bullet and two spaces, with 4dp extra line
     * spacing and 6dp below it. An empty list still gives a titled section with an empty list.
     */
    fun createBulletSection(parent: ViewGroup, title: String, entries: List<String>): View {
        val ctx = parent.context
        val list = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            entries.forEach { entry ->
                TextView(ctx).apply {
                    text = "•  $entry"
                    setTextColor(ContextCompat.getColor(ctx, R.color.text_default))
                    textSize = 15f
                    setLineSpacing(dpToPx(ctx, 4f).toFloat(), 1f)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = dpToPx(ctx, 6f)
                    }
                    // TextView has no addView, so this call resolves to the enclosing list
                    // LinearLayout, which adds the row to the list.
                    addView(this)
                }
            }
        }

        return createContentSection(parent, title, list)
    }

    fun createLoadingView(context: Context): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val padding = dpToPx(context, 40f)
        setPadding(padding, padding, padding, padding)
        addView(ProgressBar(context))
    }

    /**
     * isNetworkIssue chooses the no-internet message over the general one. The reload row sits at
     * the end edge of the content container, and a tap only calls the caller's callback.
     */
    fun createErrorView(parent: ViewGroup, isNetworkIssue: Boolean, reloadButtonClick: () -> Unit): View {
        val ctx = parent.context
        val message = ctx.getString(if (isNetworkIssue) R.string.general_no_internet else R.string.general_oopsError)
        val title = ctx.getString(R.string.general_error)

        val section = createTextSection(parent, title, message)
        applyTheme(section)

        val reloadText = ctx.getString(R.string.action_reload_screen)
        val reloadIcon = createInfoRow(ctx, R.drawable.reload_icon_outlined_red, reloadText).apply {
            setOnClickListener { reloadButtonClick() }
        }

        section.findViewById<LinearLayout>(R.id.sectionContentContainer).apply {
            visibility = View.VISIBLE
            gravity = Gravity.END
            addView(reloadIcon)
        }

        return section
    }

    /**
     * The section telling that the encyclopedia could not be read: the error section with a
     * reload row, its text (id offline_section_text, so it can be changed later) saying whether
     * the device is offline or the encyclopedia failed.
     */
    fun createOfflineSection(parent: ViewGroup, isConnected: Boolean, reloadButtonClick: () -> Unit): View =
        createErrorView(parent, !isConnected, reloadButtonClick).apply {
            // isConnected is inverted, so a disconnected device gets the no-internet text. The
            // subtitle's id is changed only after createErrorView has themed it by its old id, so
            // later lookups must use offline_section_text.
            findViewById<TextView>(R.id.sectionSubtitle).id = R.id.offline_section_text
        }

    /**
     * attachToRoot is false, so the parent only supplies the layout params and the caller decides
     * where to add the returned view.
     */
    private fun inflateSection(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        return inflater.inflate(R.layout.layout_breed_content_section, parent, false)
    }

    /**
     * Finds the title and subtitle by their original ids, so it has to run before any id on them
     * is changed.
     */
    private fun applyTheme(section: View) {
        val ctx = section.context
        section.setBackgroundColor(ContextCompat.getColor(ctx, R.color.error_container))
        section.findViewById<TextView>(R.id.sectionTitle).setTextColor(ContextCompat.getColor(ctx, R.color.on_error_container))
        section.findViewById<TextView>(R.id.sectionSubtitle).setTextColor(ContextCompat.getColor(ctx, R.color.on_error_container))
    }

    // Horizontal row with a tinted icon followed by a bold label.
    private fun createInfoRow(context: Context, @DrawableRes iconRes: Int, text: String): LinearLayout {
        // The row has 5dp padding on each side. The icon is a fixed 20dp square and the label sits
        // 8dp after it, both colored icon_default.
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val padding = dpToPx(context, 5f)
            setPadding(padding, padding, padding, padding)

            ImageView(context).apply {
                setImageResource(iconRes)
                ImageViewCompat.setImageTintList(this, ContextCompat.getColorStateList(context, R.color.icon_default))
                // ImageView has no addView either, so this call also goes to the outer row
                // LinearLayout.
                addView(this, LinearLayout.LayoutParams(
                    dpToPx(context, 20f),
                    dpToPx(context, 20f)
                ))
            }

            TextView(context).apply {
                this.text = text
                setTextColor(ContextCompat.getColor(context, R.color.icon_default))
                textSize = 14f
                setTypeface(typeface, Typeface.BOLD)
                addView(this, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = dpToPx(context, 8f)
                })
            }
        }
    }

    // Colors and bolds every percentage value (e.g. "12,5 %") in the text.
    fun highlightPercentages(context: Context, text: String): CharSequence {
        val spannable = SpannableString(text)
        val highlightColor = ContextCompat.getColor(context, R.color.icon_default)
        // Matches digits, an optional decimal part after a dot or comma, at most one whitespace
        // character, then a percent sign. So "12.5%" and "12,5 %" both match, and in "-5%" only
        // "5%" is styled.
        val percentageRegex = Regex("""\d+([.,]\d+)?\s?%""")
        // range.last is inclusive but setSpan takes an exclusive end, hence last + 1. In "Up 12,5
        // % now" the match covers 3..8, so the spans run from 3 to 9.
        percentageRegex.findAll(text).forEach { match ->
            spannable.setSpan(
                ForegroundColorSpan(highlightColor),
                match.range.first,
                match.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                match.range.first,
                match.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    /**
     * Multiplies by the display density and truncates toward zero, so at density 2.75, 10dp gives
     * 27.5 and becomes 27 pixels.
     */
    private fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density).toInt()
}
