package databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.quarinex.scanner.R

/**
 * The buttons and hints of the inference error screen (layout activity_inference_error), bound
 * from their container [innerLayout].
 */
class ActivityInnerInferenceErrorBinding private constructor(val innerLayout: LinearLayout) {
    val retryButtonContainer: LinearLayout = innerLayout.findViewById(R.id.retryButtonContainer)
    val tryAgainButton: Button = innerLayout.findViewById(R.id.tryAgainButton)
    val retryLaterButton: Button = innerLayout.findViewById(R.id.retryLaterButton)
    val settingsButton: Button = innerLayout.findViewById(R.id.settingsButton)
    val offlineSettingsButton: Button = innerLayout.findViewById(R.id.offlineSettingsButton)
    val offlineHint: LinearLayout = innerLayout.findViewById(R.id.offlineHint)
    val adsHint: TextView = innerLayout.findViewById(R.id.adsHint)
    val entryContainer: LinearLayout = innerLayout.findViewById(R.id.entryContainer)

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityInnerInferenceErrorBinding(root as LinearLayout)
    }
}
