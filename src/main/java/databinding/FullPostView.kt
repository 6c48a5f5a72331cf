package databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.quarinex.scanner.R
import com.xw.repo.BubbleSeekBar

/**
 * The views of layout activity_settings (SettingsActivity), bound from its root [scrollView].
 */
class FullPostView private constructor(val scrollView: ScrollView) {
    val premiumBadge: ImageView = scrollView.findViewById(R.id.premiumBadge)
    val premiumHint: TextView = scrollView.findViewById(R.id.premiumHint)
    val buyPremiumButton: Button = scrollView.findViewById(R.id.buyPremiumButton)
    val adBanner: TextView = scrollView.findViewById(R.id.adBanner)
    val adConsentButton: Button = scrollView.findViewById(R.id.adConsentButton)
    /** The offline mode switch. */
    val adsSwitch: SwitchCompat = scrollView.findViewById(R.id.adsSwitch)
    val offlineSection: LinearLayout = scrollView.findViewById(R.id.offlineSection)
    val offlineIcon: ImageView = scrollView.findViewById(R.id.offlineIcon)
    val offlineLabel: TextView = scrollView.findViewById(R.id.offlineLabel)
    /** The "download with Wi-Fi only" switch. */
    val offlineSwitch: SwitchCompat = scrollView.findViewById(R.id.offlineSwitch)
    val playPauseButton: LinearLayout = scrollView.findViewById(R.id.playPauseButton)
    val statusIcon: ImageView = scrollView.findViewById(R.id.statusIcon)
    val statusText: TextView = scrollView.findViewById(R.id.statusText)
    val cancelButton: Button = scrollView.findViewById(R.id.cancelButton)
    val progressRow: LinearLayout = scrollView.findViewById(R.id.progressRow)
    val progressBar: ProgressBar = scrollView.findViewById(R.id.progressBar)
    val sizeText: TextView = scrollView.findViewById(R.id.sizeText)
    val progressText: TextView = scrollView.findViewById(R.id.progressText)
    val frameSeekBar: BubbleSeekBar = scrollView.findViewById(R.id.frameSeekBar)

    companion object {
        @JvmStatic
        fun bind(root: View) = FullPostView(root as ScrollView)
    }
}
