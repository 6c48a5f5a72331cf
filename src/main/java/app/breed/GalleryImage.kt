/*
 * Describes one breed gallery image and loads it either from its url or from bundled offline asset
 * variants. Url loading is handed out as lazy lambdas, which resize the url when a width is known.
 * Offline lookups build an asset path from the role, the variant folder and the offline file name,
 * and remember the result for each variant. The loader is fetched from the provider and cached on
 * first use. Parceling writes the fields in a fixed order, marking absent numbers with a flag, and
 * createFromParcel reads them back in that same order.
 */
package app.breed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import androidx.activity.ComponentActivity
import app.image.ImageUrlResizer
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.images.Image
import com.quarinex.scanner.utils.DrawableSource
import com.quarinex.scanner.utils.FileHandler
import com.quarinex.scanner.utils.ImageResult
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import java.io.File
import java.io.Serializable
import java.util.HashMap

/**
 * A gallery image, loadable from its url or from bundled offline asset variants.
 */
class GalleryImage(
    override val title: String?,
    val index: Int,
    private val fileName: String,
    private val offlineFileName: String?,
    private val breedKey: String,
    private val minScale: Float?,
    private val maxScale: Float?,
    private val rating: Float,
    val url: String,
    private val source: GalleryImageSource,
    val attribution: String?,
    val creditLine: String?,
    val licenseName: String?,
    val photographer: String?,
    val timestampDownloaded: String,
    val pageUrl: String?,
    val widthPx: Int?,
    val heightPx: Int?,
    val sizeCm: Int?,
    private val caption: String?,
    private val rank: Int?,
    private val description: String?,
    private val altText: String?,
    val role: GalleryImageRole,
    val position: Int
) : Serializable, Parcelable, Image {

    /**
     * Excluded from Java serialization, so it is null after deserializing and is rebuilt on the
     * next getCachedLoader call.
     */
    @Transient
    private var cachedLoader: ImageLicense? = null

    /**
     * Maps each variant to its resolved asset path, or to null when there is no offline name or
     * the asset is missing. Misses are stored too, so each variant's asset check runs at most once
     * per instance. Not written to the parcel, so an unparceled copy starts empty.
     */
    private val bitmapCache = HashMap<ImageVariant, String?>()
    private val isMain = role == GalleryImageRole.MAIN_IMAGE

    /**
     * Computed once at construction; it is true exactly when url is non-empty, since
     * transformation() returns null only for an empty url.
     */
    val hasLoader: Boolean = transformation() != null

    /** Identifies the image among all breeds' images. */
    val id: String get() = "$breedKey/$fileName"

    /**
     * Reads go through getCachedLoader, so the first read triggers the provider lookup.
     */
    override val license: ImageLicense? get() = getCachedLoader()

    override fun placeholder(): DrawableSource? {
        // Uses the full resized variant with no fallback, so there is no placeholder when that
        // asset is absent.
        val bitmap = getBestAvailableBitmapOrTilesFromFullResized(false)
        return if (bitmap != null) DrawableSource.fromBitmap(bitmap) else null
    }

    // Auto resizing the image if the width is given and it's possible to resize the url.
    override fun transformationFor(
        width: Int?
    ): (suspend () -> ImageResult)? {
        // An empty url gives null through transformation(), even when a width is passed. A missing
        // width gives the unresized url. Otherwise, for example, width 400 yields a loader for
        // ImageUrlResizer.resizeUrl(url, 400).
        return if (url.isEmpty() || width == null) {
            transformation()
        } else {
            val resizedUrl = resizeUrl(width)
            return suspend { ImageResult.UriImage(Uri.parse(resizedUrl)) }
        }
    }

    /**
     * Returns a lambda rather than a result; the url is parsed only when the caller invokes it.
     */
    override fun transformation(): (suspend () -> ImageResult)? {
        if (url.isEmpty()) return null
        return { ImageResult.UriImage(Uri.parse(url)) }
    }

    /**
     * Asks the provider only while the cached value is null, so a null answer is requested again
     * on every call. After Java deserialization the transient field is null and is refilled here.
     */
    fun getCachedLoader(): ImageLicense? {
        if (cachedLoader == null) {
            cachedLoader = ImageLoaderProvider.getInstance().loaderFor(this)
        }
        return cachedLoader
    }

    /**
     * The default variant is FULL_RESIZED; the answer comes from resolvePath, so the check also
     * fills the path cache.
     */
    fun hasVariant(variant: ImageVariant = ImageVariant.FULL_RESIZED): Boolean {
        return resolvePath(variant) != null
    }

    fun loadResolvedBitmap(variant: ImageVariant, orFallback: ImageVariant? = null) : Bitmap? {
        // Returns null without reading assets when neither the variant nor the fallback resolves.
        val imagePath = resolvePath(variant, orFallback)?: return null
        return FileHandler.loadBitmapFromAssets(MainApp.instance, imagePath)

    }

    /**
     * Gives the same relative path that loadResolvedBitmap uses, written as an android_asset file
     * uri.
     */
    fun getUriForVariant(variant: ImageVariant, orFallback: ImageVariant? = null): Uri? {
        val imagePath = resolvePath(variant, orFallback) ?: return null
        return Uri.parse("file:///android_asset/$imagePath")
    }

    /** [loadInto] under the names the screens call it by. */
    fun loadIntoActivity(imageView: ImageView, activity: ComponentActivity, placeholderDrawableOverride: Drawable?, maxEdgePx: Int?) =
        loadInto(imageView, activity, placeholderDrawableOverride, maxEdgePx)

    fun loadIntoView(imageView: ImageView, activity: ComponentActivity, imageSizeInPx: Int? = null) =
        loadInto(imageView, activity, maxSize = imageSizeInPx)

    /** Shows the image at once, blocking until it is loaded; for views outside an activity's lifecycle. */
    fun loadIntoViewWithContext(imageView: ImageView, context: Context, imageSizeInPx: Int? = null) =
        showSyncWithBlocking(imageView, context, maxEdgePx = imageSizeInPx)

    fun resizeUrl(width: Int): String {
        return ImageUrlResizer.resizeUrl(url, width)
    }

    /**
     * With headOnly, HEAD_ONLY is tried first and FULL_RESIZED is the fallback; without it, only
     * FULL_RESIZED is tried.
     */
    fun getBestAvailableBitmapOrTilesFromFullResized(headOnly: Boolean): Bitmap? {
        return if (headOnly) {
            loadResolvedBitmap(ImageVariant.HEAD_ONLY, ImageVariant.FULL_RESIZED)
        } else {
            loadResolvedBitmap(ImageVariant.FULL_RESIZED)
        }
    }

    /**
     * Falls back only one level, because the recursive call passes no further fallback.
     */
    private fun resolvePath(variant: ImageVariant, orFallback: ImageVariant? = null): String? {
        if (!bitmapCache.containsKey(variant)) {
            // The path is breed_thumbs, then role_ plus the role code, then the variant's folder,
            // then offlineFileName, joined with the platform separator; for MAIN_IMAGE the second
            // segment is role_1.
            bitmapCache[variant] = if (offlineFileName != null) {
                val variantFile = "breed_thumbs" + File.separator +
                        "role_" + role.code + File.separator +
                        variant.folderName() + File.separator + offlineFileName
                if (!FileHandler.assetExists(MainApp.instance, variantFile)) {
                    Logger.v(
                        LogTags.tagFor(this),
                        "The specified offline bitmap does not exist: $variantFile"
                    )
                    null
                } else {
                    variantFile
                }
            } else {
                null
            }
        }

        // The fallback is used only when the requested variant resolved to null. Its own cached
        // result is returned as is, including null.
        return if (bitmapCache[variant] == null && orFallback != null) {
            resolvePath(orFallback)
        } else {
            bitmapCache[variant]
        }

    }



    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes here must match createFromParcel field by field. Enums are written by
     * name. Each nullable number is preceded by an int flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(index)
        dest.writeString(fileName)
        dest.writeString(offlineFileName)
        dest.writeString(breedKey)

        // A null minScale writes only 0; a minScale of 1.5 writes 1 and then 1.5. The same pattern
        // is used for every nullable number below.
        if (minScale == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(minScale)
        }

        if (maxScale == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(maxScale)
        }

        dest.writeFloat(rating)
        dest.writeString(url)
        dest.writeString(source.name)
        dest.writeString(attribution)
        dest.writeString(creditLine)
        dest.writeString(licenseName)
        dest.writeString(photographer)
        dest.writeString(timestampDownloaded)
        dest.writeString(pageUrl)

        if (widthPx == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(widthPx)
        }

        if (heightPx == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(heightPx)
        }

        if (sizeCm == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(sizeCm)
        }

        dest.writeString(caption)

        if (rank == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(rank)
        }

        dest.writeString(description)
        dest.writeString(altText)
        // Role is stored by name, not by its code, and is read back with valueOf, so both sides
        // need the same constant names.
        dest.writeString(role.name)
        dest.writeInt(position)
    }

    companion object CREATOR : Parcelable.Creator<GalleryImage> {
        /**
         * Each flag read decides whether a value follows. Every !! read corresponds to a non-null
         * constructor parameter and throws if the parcel held a null string there.
         */
        override fun createFromParcel(pc: Parcel): GalleryImage {

            return GalleryImage(
                pc.readString(),
                pc.readInt(),
                pc.readString()!!,
                pc.readString(),
                pc.readString()!!,
                if (pc.readInt() == 0) null else pc.readFloat(),
                if (pc.readInt() == 0) null else pc.readFloat(),
                pc.readFloat(),
                pc.readString()!!,
                GalleryImageSource.valueOf(pc.readString()!!),
                pc.readString(),
                pc.readString(),
                pc.readString(),
                pc.readString(),
                pc.readString()!!,
                pc.readString(),
                if (pc.readInt() == 0) null else pc.readInt(),
                if (pc.readInt() == 0) null else pc.readInt(),
                if (pc.readInt() == 0) null else pc.readInt(),
                pc.readString(),
                if (pc.readInt() == 0) null else pc.readInt(),
                pc.readString(),
                pc.readString(),
                GalleryImageRole.valueOf(pc.readString()!!),
                pc.readInt()
            )
        }

        /**
         * Every slot starts as null; the framework fills the array.
         */
        override fun newArray(size: Int): Array<GalleryImage?> {
            return arrayOfNulls(size)
        }

        private const val serialVersionUID: Long = 120394582
    }

}
