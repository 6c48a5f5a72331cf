package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.core.content.res.ResourcesCompat
import app.breed.ExtendedBreed
import config.AppConstants
import com.quarinex.scanner.R
import com.quarinex.scanner.camera.FileManager
import com.quarinex.scanner.camera.FileManagerFileAccess
import com.quarinex.scanner.exceptions.BitmapLoadingFailed
import com.quarinex.scanner.persisting.database.entities.HistoryEntry
import com.quarinex.scanner.utils.FileHandler
import com.quarinex.scanner.utils.LocaleUtils
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.Preconditions
import java.io.IOException

/**
 * Builds the image that will be shared for a history entry.
 * The image will consist of the classified image, the main results image and the chart
 * (if available). All related images will be combined into one.
 */
class ShareImageBuilder(
    private val context: Context,
    private val historyEntry: HistoryEntry,
    private val bestGuessBreed: ExtendedBreed,
    private val resultText: String
) {

    companion object {
        private val TAG = ShareImageBuilder::class.java.simpleName

        private const val METRICS_OUTER_BORDER_SIZE = 20
        private const val METRICS_BACKGROUND_PADDING = 6
        private const val METRICS_TEXT_BACKGROUND_PADDING = 12
        private const val SHARE_TITLE_TEXT_SIZE_PX = 42
        private const val METRICS_IMAGE_REFERENCE_SIZE_PX = 12
        private const val METRICS_IMAGE_REFERENCE_PADDING = 2
        private const val METRICS_IMAGE_REFERENCE_BACKGROUND_PADDING = 4
        private const val MAX_SIZE_MAIN_RESULT = 1024
        private const val MAX_SIZE_CLASSIFIED = 1024
        private const val MAX_SIZE_CHART_WIDTH = 1024
        private const val MAX_SIZE_CHART_HEIGHT = 946
    }

    /**
     * Type of the layout that will be used to display the images in the shared image.
     * The word 'classified' refers to the cropped image.
     * A 'main result' is the bitmap of the best guessed breed.
     */
    private enum class ImageLayout {
        // Main result below the classified image, chart beside the main result
        L1,
        // Main result beside the classified image, chart below the main result
        L2,
        // Main result below the classified image, chart beside the classified image
        L3,
        // Main result beside the classified image, chart below the classified image
        L4
    }

    private var sharedFile: FileManagerFileAccess? = null

    init {
        Preconditions.checkNotNull(context, "The context must not be null.")
        Preconditions.checkNotNull(historyEntry, "The historyEntry must not be null.")
        Preconditions.checkNotNull(bestGuessBreed, "The bestGuessBreed must not be null.")
        Preconditions.checkNotNull(resultText, "The result text must not be null.")
        // Characters up to and including the space (control characters too) are trimmed, so
        // whitespace-only text is rejected.
        require(!resultText.trim { it <= ' ' }.isEmpty()) { "The result text must not be empty." }
        initSharedFile()
    }


    // ====================================================================================================
    // region============================== Initialization & Setup ==============================
    // ====================================================================================================


    private fun initSharedFile() {
        val fileSuffix = if (AppConstants.imageFormat == AppConstants.ImageFormat.JPG) 1 else 2
        // The name is "IMG_SHARE_" plus the entry timestamp, so the same entry always maps to the
        // same file. isSharedImageExisting relies on this.
        sharedFile = FileManager.createFileAccess(fileSuffix, "IMG_SHARE_" + historyEntry.timestamp)
    }


    private var classifiedBitmap: Bitmap? = null
    private var mainResultBitmap: Bitmap? = null
    private var chartBitmap: Bitmap? = null
    private var shareBitmap: Bitmap? = null

    private var layout: ImageLayout? = null
    private var hasChart = false

    // ====================================================================================================
    // endregion============================== Initialization & Setup ==============================
    // ====================================================================================================




    // ====================================================================================================
    // region============================== Upper Level Logic ==============================
    // ====================================================================================================

    /**
     * Detects and returns what layout should be used to display the image. This needs to be done
     * in the beginning and not on the fly because while building the single images (e.g. the cropped
     * image), this previously prepared information is needed (e.g. it needs to know if the chart is
     * beneath or beside the main result image).
     *
     * @param chartBitmap Null, if there is no chart.
     */
    private fun determineLayout(chartBitmap: Bitmap?, mainResultBitmap: Bitmap): ImageLayout {
        hasChart = chartBitmap != null

        // A landscape main result goes beside the classified image unless the chart is portrait
        // (L3). A portrait main result goes below unless the chart is landscape (L4). Example:
        // main 800x600 with chart 400x600 gives L3, and main 600x800 with no chart gives L1.
        val layout: ImageLayout = if (mainResultBitmap.isLandscape) {
            if (hasChart && !chartBitmap!!.isLandscape)
                ImageLayout.L3
            else
                ImageLayout.L2
        } else {
            // means the main result is portrait
            if (hasChart && chartBitmap!!.isLandscape)
                ImageLayout.L4
            else
                ImageLayout.L1
        }
        return layout
    }

    private fun buildShareImage(): Bitmap {
        val classifiedBitmap = requireNotNull(classifiedBitmap)
        val mainResultBitmap = requireNotNull(mainResultBitmap)

        // 1. Calculate the height and width of the final image
        var imageWidth = classifiedBitmap.width + METRICS_OUTER_BORDER_SIZE * 2
        // The 20px border is added on both sides of the classified image, then the other images
        // are added along the layout's axis. Example: a 1024 square classified image in L2 with a
        // 1024-wide main result gives 2088x1064.
        var imageHeight = classifiedBitmap.height + METRICS_OUTER_BORDER_SIZE * 2
        // A null layout means setBitmaps did not run determineLayout first, and it is rejected
        // here.
        when (layout) {
            ImageLayout.L1 -> imageHeight += mainResultBitmap.height
            ImageLayout.L2 -> imageWidth += mainResultBitmap.width
            ImageLayout.L3 -> {
                imageWidth += chartBitmap!!.width
                imageHeight += mainResultBitmap.height
            }
            ImageLayout.L4 -> {
                imageWidth += mainResultBitmap.width
                imageHeight += chartBitmap!!.height
            }
            else -> {
                Logger.error(LogTags.tagOf(this), "unexpected layout type $layout")
                throw IllegalArgumentException("layout type is invalid")
            }
        }

        // 2. Create an empty batmap
        // Add a space for the text at the bottom of the image
        val spaceTextAndAppStorelinks = 355
        val spaceLinksToBottom = 20
        // 355 + 20 = 375px band below the images for the result text, watermark and store icons.
        // Its background is the primary colour from the fill below.
        val spaceBottom = spaceTextAndAppStorelinks + spaceLinksToBottom
        val image = Bitmap.createBitmap(
            imageWidth,
            imageHeight + spaceBottom,
            Bitmap.Config.ARGB_8888
        )

        // 3. Fill the empty image
        val canvas = Canvas(image)
        val bgColor = ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null)
        canvas.drawColor(bgColor)
        val paint = Paint()
        canvas.drawBitmap(
            classifiedBitmap,
            METRICS_OUTER_BORDER_SIZE.toFloat(),
            METRICS_OUTER_BORDER_SIZE.toFloat(),
            paint
        )
        when (layout) {
            ImageLayout.L1 -> {
                canvas.drawBitmap(
                    mainResultBitmap,
                    METRICS_OUTER_BORDER_SIZE.toFloat(),
                    (classifiedBitmap.height + METRICS_OUTER_BORDER_SIZE).toFloat(),
                    paint
                )
                if (hasChart && chartBitmap != null) {
                    canvas.drawBitmap(
                        chartBitmap!!,
                        (mainResultBitmap.width + METRICS_OUTER_BORDER_SIZE).toFloat(),
                        (classifiedBitmap.height + METRICS_OUTER_BORDER_SIZE).toFloat(),
                        paint
                    )
                }
            }
            ImageLayout.L2 -> {
                canvas.drawBitmap(
                    mainResultBitmap,
                    (classifiedBitmap.width + METRICS_OUTER_BORDER_SIZE).toFloat(),
                    METRICS_OUTER_BORDER_SIZE.toFloat(),
                    paint
                )
                if (hasChart && chartBitmap != null) {
                    canvas.drawBitmap(
                        chartBitmap!!,
                        (classifiedBitmap.width + METRICS_OUTER_BORDER_SIZE).toFloat(),
                        (mainResultBitmap.height + METRICS_OUTER_BORDER_SIZE).toFloat(),
                        paint
                    )
                }
            }
            ImageLayout.L3 -> {
                canvas.drawBitmap(
                    mainResultBitmap,
                    METRICS_OUTER_BORDER_SIZE.toFloat(),
                    (classifiedBitmap.height + METRICS_OUTER_BORDER_SIZE).toFloat(),
                    paint
                )
                if (chartBitmap != null) {
                    canvas.drawBitmap(
                        chartBitmap!!,
                        (classifiedBitmap.width + METRICS_OUTER_BORDER_SIZE).toFloat(),
                        METRICS_OUTER_BORDER_SIZE.toFloat(),
                        paint
                    )
                }
            }
            ImageLayout.L4 -> {
                if (chartBitmap != null) {
                    canvas.drawBitmap(
                        chartBitmap!!,
                        METRICS_OUTER_BORDER_SIZE.toFloat(),
                        (classifiedBitmap.height + METRICS_OUTER_BORDER_SIZE).toFloat(),
                        paint
                    )
                }
                canvas.drawBitmap(
                    mainResultBitmap,
                    (classifiedBitmap.width + METRICS_OUTER_BORDER_SIZE).toFloat(),
                    METRICS_OUTER_BORDER_SIZE.toFloat(),
                    paint
                )
            }
            null -> {}
        }

        // 4. Add the result text
        drawText(
            image,
            resultText,
            0,
            imageHeight,
            SHARE_TITLE_TEXT_SIZE_PX,
            0,
            METRICS_OUTER_BORDER_SIZE,
            false
        )

        // 5. Add a watermark to the image
        val watermark = FileHandler.loadBitmapFromAssets(context, "app-images/watermark.png")
        canvas.drawBitmap(
            watermark!!,
            imageWidth.toFloat() - watermark.width - METRICS_OUTER_BORDER_SIZE,
            (imageHeight + spaceBottom).toFloat() - watermark.height - spaceLinksToBottom,
            paint
        )
        // The pixels are already drawn into the image, so the asset bitmap is no longer needed.
        watermark.recycle()

        // 6. Add app store links
        val languageCode =
            if (LocaleUtils.currentLanguage() == "de") "de" else "en" // Only supports en and de at the moment.

        // Add the play store icon
        val googlePlayIcon =
            FileHandler.loadBitmapFromAssets(context, "app-images/play-$languageCode.png")
        canvas.drawBitmap(
            googlePlayIcon!!,
            7f,
            (imageHeight + spaceBottom - 7).toFloat() - googlePlayIcon.height,
            paint
        )
        googlePlayIcon.recycle()

        val appleLanguageCode =
            if (LocaleUtils.currentLanguage() == "de") "de" else "en"

        // Add the app store icon
        val appleIcon =
            FileHandler.loadBitmapFromAssets(context, "app-images/apple-$appleLanguageCode.png")
        canvas.drawBitmap(
            appleIcon!!,
            (googlePlayIcon.width + 27).toFloat(),
            (imageHeight + spaceBottom - 7).toFloat() - appleIcon.height,
            paint
        )
        appleIcon.recycle()

        // 7. Return the image.
        return image
    }

    // ====================================================================================================
    // endregion============================== Upper Level Logic ==============================
    // ====================================================================================================





    // ====================================================================================================
    // region============================== Helper Methods ==============================
    // ====================================================================================================

    private fun setBitmaps(classifiedBitmap: Bitmap, mainResultBitmap: Bitmap, chartBitmap: Bitmap?) {
        Preconditions.checkNotNull(classifiedBitmap, "The classifiedBitmap must not be null.")
        Preconditions.checkNotNull(mainResultBitmap, "The mainResultBitmap must not be null.")

        // 1. Determine the layout
        layout = determineLayout(chartBitmap, mainResultBitmap)

        // 2. Adjust bitmaps
        // The chart has to be prepared first, then the main result and then the classified image,
        // because each of them needs the final dimensions of the ones before. The methods will throw
        // an exception if the bitmaps they depend on have not been prepared yet.
        this.classifiedBitmap = null
        this.mainResultBitmap = null
        this.chartBitmap = null
        // Order matters: each prepare call reads the fields set by the earlier calls. The chart
        // goes first, then the main result, which needs the chart's final size for L3/L4, then the
        // classified image, which needs both for L1/L2. The fields are cleared just before, so
        // values left from an earlier call cannot satisfy the guards in the prepare methods.
        this.chartBitmap = prepareChartBitmap(chartBitmap)
        this.mainResultBitmap = prepareMainResultBitmap(mainResultBitmap)
        this.classifiedBitmap = prepareClassifiedBitmap(classifiedBitmap)

        // 3. Build and save the image.
        shareBitmap = buildShareImage()
        saveShareBitmap()

        // Recycle all bitmaps and cleanup ressources
        recycleBitmaps()
    }


    /**
     * Draws the given text on the given bitmap at the defined positon (which is the top left corner of the
     * first letter).
     *
     * @param bitmap The bitmap to modify.
     * @param text The text to draw.
     * @param top The position on the y-axis.
     * @param left The position on the x-axis.
     * @param textSize The text size.
     * @param margin This defines how much space between the text is added around it (to the border columns).
     * @param pBackgroundPadding This defines the margin between the background and the text.
     * @param drawBackground If true, the text will be behing a slightly transparent background.
     */
    private fun drawText(
        bitmap: Bitmap,
        text: String,
        left: Int,
        top: Int,
        textSize: Int,
        margin: Int,
        pBackgroundPadding: Int,
        drawBackground: Boolean
    ) {
        Preconditions.checkNotNull(bitmap, "The given bitmap must not be null.")
        Preconditions.checkNotNull(text, "The given text must not be null.")

        val canvas = Canvas(bitmap)

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.WHITE
        textPaint.textSize = textSize.toFloat()
        textPaint.setShadowLayer(6f, 0f, 1f, Color.DKGRAY)
        // The wrap width leaves margin and padding on both sides. Example: the result text uses
        // margin 0 and padding 20, so on a 2088px image it wraps at 2048px.
        val staticLayout = StaticLayout(
            text, textPaint,
            canvas.width - margin * 2 - pBackgroundPadding * 2,
            Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
        )
        canvas.save()
        // Margin and padding are added to the given corner, so the text origin for captions
        // (margin 6, padding 12) is 18px in from the top left. The background rect then reaches
        // back out by the padding on every side.
        val textLeftWithMargin = left + margin + pBackgroundPadding
        val textTopWithMargin = top + margin + pBackgroundPadding
        if (drawBackground) {
            val backgroundPaint = Paint()
            val backgroundRect = Rect(
                textLeftWithMargin - pBackgroundPadding,
                textTopWithMargin - pBackgroundPadding,
                textLeftWithMargin + staticLayout.width + pBackgroundPadding,
                textTopWithMargin + staticLayout.height + pBackgroundPadding
            )
            backgroundPaint.color = Color.BLACK
            backgroundPaint.style = Paint.Style.FILL
            // 85 of 255 is about one third opacity.
            backgroundPaint.alpha = 85
            canvas.drawRect(backgroundRect, backgroundPaint)
        }
        canvas.translate(textLeftWithMargin.toFloat(), textTopWithMargin.toFloat())
        staticLayout.draw(canvas)
        canvas.restore()
    }

    private val Bitmap.isLandscape: Boolean
        get() {
            // Strictly wider than tall. A square bitmap counts as portrait.
            return this@isLandscape.width > this@isLandscape.height
        }


    // ====================================================================================================
    // endregion============================== Helper Methods ==============================
    // ====================================================================================================




    // ====================================================================================================
    // region============================== Bitmap Preparation ==============================
    // ====================================================================================================


    private fun prepareChartBitmap(bitmap: Bitmap?): Bitmap? {
        /**
         * Bitmap's default background color.
         */
        val defaultBackgroundColor =
            Color.WHITE

        if (bitmap == null) {
            return null
        }

        // 1. Scale the bitmap
        val scaledChartBitmap: Bitmap = when (layout) {
            ImageLayout.L1 -> BitmapScaler.scaleBitmapProportionallyByHeight(
                bitmap, MAX_SIZE_CHART_HEIGHT, true
            )
            ImageLayout.L2 -> BitmapScaler.scaleBitmapProportionallyByWidth(
                bitmap, MAX_SIZE_CHART_WIDTH, true
            )
            ImageLayout.L3 -> BitmapScaler.scaleBitmapProportionallyByHeight(
                bitmap, MAX_SIZE_CHART_HEIGHT, true
            )
            ImageLayout.L4 -> BitmapScaler.scaleBitmapProportionallyByWidth(
                bitmap, MAX_SIZE_CHART_WIDTH, true
            )
            else -> {
                Logger.error(LogTags.tagOf(this), "unexpected layout type $layout")
                throw IllegalArgumentException("layout type is invalid")
            }
        }

        // 2. Add space for the caption above the bitmap
        var adjustedChartBitmap = Bitmap.createBitmap(
            scaledChartBitmap.width,
            scaledChartBitmap.height + SHARE_TITLE_TEXT_SIZE_PX + METRICS_BACKGROUND_PADDING * 2 + METRICS_TEXT_BACKGROUND_PADDING * 2,
            Bitmap.Config.ARGB_8888
        )
        val chartCanvas = Canvas(adjustedChartBitmap)
        chartCanvas.drawColor(defaultBackgroundColor)
        val paint = Paint()
        chartCanvas.drawBitmap(
            scaledChartBitmap,
            0f,
            adjustedChartBitmap.height.toFloat() - scaledChartBitmap.height,
            paint
        )

        // Recycle the scaled (not space adjusted) bitmap
        if (scaledChartBitmap != bitmap) {
            scaledChartBitmap.recycle()
        }

        // In case the chart is too small, it might have been returned without any scaling (which means
        // its still the original bitmap) -> you can not put text in the original bitmap, so change it
        if (adjustedChartBitmap == bitmap) {
            adjustedChartBitmap = adjustedChartBitmap.copy(adjustedChartBitmap.config ?: Bitmap.Config.ARGB_8888, true)
        }

        // 3. Add text
        val text = context.getString(LocaleUtils.footerTextResId())
        drawText(
            adjustedChartBitmap,
            text,
            0,
            0,
            SHARE_TITLE_TEXT_SIZE_PX,
            METRICS_BACKGROUND_PADDING,
            METRICS_TEXT_BACKGROUND_PADDING,
            true
        )

        // 4. Return the new Bitmap
        return adjustedChartBitmap
    }


    private fun prepareClassifiedBitmap(classifiedBitmap: Bitmap): Bitmap {
        // hasChart with a null chart field means the chart has not been prepared yet.
        if (hasChart && chartBitmap == null) {
            throw IllegalArgumentException("The chart bitmap must be modified before the classified one, because the latter needs to access the final dimensions of the former.")
        } else if (mainResultBitmap == null) {
            throw IllegalArgumentException("The mainResultBitmap must be modified before the classified one, because the latter needs to access the final dimensions of the former.")
        } else if (classifiedBitmap.height != classifiedBitmap.width) {
            throw IllegalArgumentException("pOriginalClassifiedBitmap must already be a square.")
        }

        // 1. Scale the bitmap.
        // The width should match the final width of the image.
        var maxSize = 0
        // The classified image is square, so scaling by width also fixes its height. In L1 it
        // matches the row below it (main result width plus chart width). In L2 it matches the
        // column beside it (main result height plus chart height). A null layout leaves maxSize at
        // 0.
        when (layout) {
            ImageLayout.L1 -> maxSize =
                mainResultBitmap!!.width + if (hasChart) chartBitmap!!.width else 0
            ImageLayout.L2 -> maxSize =
                mainResultBitmap!!.height + if (hasChart) chartBitmap!!.height else 0
            ImageLayout.L3, ImageLayout.L4 -> maxSize =
                MAX_SIZE_CLASSIFIED
            null -> {}
        }
        val scaledClassifiedBitmap =
            BitmapScaler.scaleBitmapProportionallyByWidth(classifiedBitmap, maxSize, true).let {
                var bitmapClassified = it

                // In case the classified image is too small, it might have been returned without any scaling (which means
                // its still the original bitmap) -> you can not put text in the original bitmap, so change it
                if (bitmapClassified == classifiedBitmap) {
                    bitmapClassified =
                        bitmapClassified.copy(bitmapClassified.config ?: Bitmap.Config.ARGB_8888,
                            true)
                }

                bitmapClassified
            }

        // 2. Add text
        val text = context.getString(R.string.IMAGE_CAPTION_CLASSIFIED_IMAGE)
        drawText(
            scaledClassifiedBitmap,
            text,
            0,
            0,
            SHARE_TITLE_TEXT_SIZE_PX,
            METRICS_BACKGROUND_PADDING,
            METRICS_TEXT_BACKGROUND_PADDING,
            true
        )

        // 3. Return the new Bitmap
        return scaledClassifiedBitmap
    }

    private fun prepareMainResultBitmap(MainResultBitmap: Bitmap): Bitmap {
        if (hasChart && chartBitmap == null) {
            throw IllegalArgumentException("The chart bitmap must be modified before the mainResult one, because the latter needs to access the final dimensions of the former.")
        }

        // 1. Scale the bitmap
        var scaledMainResultMap = when (layout) {
            ImageLayout.L1 -> BitmapScaler.scaleBitmapProportionallyByHeight(
                MainResultBitmap, MAX_SIZE_MAIN_RESULT, true
            )
            ImageLayout.L2 -> BitmapScaler.scaleBitmapProportionallyByWidth(
                MainResultBitmap, MAX_SIZE_MAIN_RESULT, true
            )
            // In L3 the main result spans below the classified image and the chart beside it, so
            // its width is the chart width plus 1024. Example: chart 600 wide gives a target width
            // of 1624.
            ImageLayout.L3 -> BitmapScaler.scaleBitmapProportionallyByWidth(
                MainResultBitmap, chartBitmap!!.width + MAX_SIZE_MAIN_RESULT, true
            )
            // In L4 the main result sits beside the classified image and the chart stacked below
            // it, so its height is the chart height plus 1024. Example: chart 1024x600 gives a
            // target height of 1624.
            ImageLayout.L4 -> BitmapScaler.scaleBitmapProportionallyByHeight(
                MainResultBitmap, chartBitmap!!.height + MAX_SIZE_MAIN_RESULT, true
            )
            else -> {
                Logger.error(LogTags.tagOf(this), "unexpected layout type $layout")
                throw IllegalArgumentException("layout type is invalid")
            }
        }

        // 2. Make sure the bitmap can be drawn on
        // In case the main result is too small, it might have been returned without any scaling (which means
        // its still the original bitmap) -> you can not put text in the original bitmap, so change it
        if (scaledMainResultMap == MainResultBitmap) {
            scaledMainResultMap = scaledMainResultMap.copy((scaledMainResultMap.config
                ?: Bitmap.Config.ARGB_8888), true)
        }

        // 3. Add the breed's name
        var text: String = bestGuessBreed.displayName
        drawText(
            scaledMainResultMap, text, 0, 0, SHARE_TITLE_TEXT_SIZE_PX,
            METRICS_BACKGROUND_PADDING, METRICS_TEXT_BACKGROUND_PADDING, true
        )

        // 4. Add the image caption
        val mainImage = bestGuessBreed.getMainImage()
        if (mainImage != null) {
            val loader = mainImage.getCachedLoader()
            // The loader name is preferred and the short name is the fallback. The URL is appended
            // after ", " when both exist, e.g. "name, url". The line is still drawn when all parts
            // are empty.
            text = loader?.name ?: ""
            if (text == "" && loader?.shortName != null) {
                text = loader.shortName
            }
            if (mainImage.url != "") {
                if (text != "") {
                    text += ", "
                }
                text += mainImage.url
            }
            drawText(
                scaledMainResultMap, text, 0,
                scaledMainResultMap.height - METRICS_BACKGROUND_PADDING * 2 - METRICS_IMAGE_REFERENCE_SIZE_PX,
                METRICS_IMAGE_REFERENCE_SIZE_PX, METRICS_IMAGE_REFERENCE_PADDING,
                METRICS_IMAGE_REFERENCE_BACKGROUND_PADDING, false
            )
        }

        // 5. Return the new Bitmap
        return scaledMainResultMap
    }

    private fun saveShareBitmap() {
        // Does nothing when there is no file access or no share bitmap.
        sharedFile?.let { file ->
            val bmp = shareBitmap ?: return
            try {
                // The stream is closed by use before commit. Any failure, including one from
                // commit, discards the file and rethrows, so a partial file is not kept.
                val writable = file.outputStream() ?: throw IOException("Failed to open output stream")
                writable.use { stream ->
                    FileHandler.writeBitmap(bmp, stream)
                }
                file.commit()
            } catch (e: Throwable) {
                file.discard()
                throw e
            }
        }
    }

    private fun recycleBitmaps() {
        classifiedBitmap?.recycle()
        mainResultBitmap?.recycle()
        chartBitmap?.recycle()
        shareBitmap?.recycle()
    }

    /**
     * Creates the share image that will be shared when the user wants to share the result.
     * This will also persist the image.
     *
     * @param mainResultBitmap The bitmap of the main result.
     * @throws RuntimeException If the cropped or the chart bitmap could not be loaded.
     */
    suspend fun createSharedImage(mainResultBitmap: Bitmap) {
        // The file name depends only on the entry timestamp, so an existing file means this entry
        // was already built and nothing is redrawn.
        if (isSharedImageExisting) {
            Logger.info(LogTags.tagOf(this), "shared image for history entry " + historyEntry.timestamp
                + " does already exist.")
            return
        }
        Logger.info(LogTags.tagOf(this), "begin creating shared image for history entry " + historyEntry.timestamp + ".")

        // 1. Load the cropped bitmap
        val croppedClassifiedBitmap: Bitmap? = try {
            historyEntry.imageCropped()?.resolve()
        } catch (e: BitmapLoadingFailed) {
            throw RuntimeException("Could not create image, because the cropped bitmap could not be loaded.", e)
        }

        // If the cropped image wasn't available we can't share... cancel.
        if (croppedClassifiedBitmap == null) {
            Logger.error(LogTags.tagOf(this), "no classified bitmal found for " + historyEntry.timestamp + " - cancel sharing")
            return
        }

        // Load the chart bitmap
        val chartBitmap: Bitmap? = try {
            // A null chart, e.g. for an entry that is not owned, selects a chart-free layout (L1
            // or L2).
            historyEntry.owned()?.entry()?.bitmapChart
        } catch (e: BitmapLoadingFailed) {
            throw RuntimeException("Could not create image, because the chart bitmap could not be loaded.", e)
        }

        // 2. Build the shared image
        setBitmaps(croppedClassifiedBitmap, mainResultBitmap, chartBitmap)
    }

    val mimeType: String
        get() = ("image/"
            + AppConstants.imageSubtype())

    /**
     * False when no file access could be created.
     */
    val isSharedImageExisting: Boolean
        get() = sharedFile?.exists() ?: false
    val uri: Uri?
        get() = sharedFile?.uri

    // ====================================================================================================
    // endregion============================== Bitmap Preparation ==============================
    // ====================================================================================================

}
