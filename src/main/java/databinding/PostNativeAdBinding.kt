package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.quarinex.scanner.R

/**
 * The views of layout post_native_ad (a native ad row of the feed), bound from its [nativeAdView].
 */
class PostNativeAdBinding private constructor(val nativeAdView: NativeAdView) {
    val skeletonTarget: View = nativeAdView.findViewById(R.id.skeletonTarget)
    val adAttribution: TextView = nativeAdView.findViewById(R.id.adAttribution)
    val adIcon: ImageView = nativeAdView.findViewById(R.id.adIcon)
    val adHeadline: TextView = nativeAdView.findViewById(R.id.adHeadline)
    val adBody: TextView = nativeAdView.findViewById(R.id.adBody)
    val adMedia: MediaView = nativeAdView.findViewById(R.id.adMedia)
    val adPlaceholder: TextView = nativeAdView.findViewById(R.id.adPlaceholder)
    val adDetails: View = nativeAdView.findViewById(R.id.adDetails)
    val adStars: RatingBar = nativeAdView.findViewById(R.id.adStars)
    val adStore: TextView = nativeAdView.findViewById(R.id.adStore)
    val adPrice: TextView = nativeAdView.findViewById(R.id.adPrice)
    val adFooter: View = nativeAdView.findViewById(R.id.adFooter)
    val adCallToAction: Button = nativeAdView.findViewById(R.id.adCallToAction)
    val shoppingButton: Button = nativeAdView.findViewById(R.id.shoppingButton)

    val root: NativeAdView get() = nativeAdView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PostNativeAdBinding {
            val view = inflater.inflate(R.layout.post_native_ad, parent, false) as NativeAdView
            if (attachToParent) parent?.addView(view)
            return PostNativeAdBinding(view)
        }
    }
}
