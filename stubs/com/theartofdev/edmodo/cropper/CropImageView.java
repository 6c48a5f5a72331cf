// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper): shows an image with a
// crop window over it. The window starts centred, 10 % in from the image's edges, shrunk to the aspect
// ratio when that is fixed; dragging moves it. getCroppedImage() cuts the window out of the image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * This view extends ImageView and draws the window itself, while the library's CropImageView is a
 * FrameLayout holding an image view and a separate crop overlay view.
 */
public class CropImageView extends ImageView {
    private final Paint windowPaint = new Paint();
    private Bitmap bitmap;
    private final Rect cropRect = new Rect();
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        windowPaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixAspectRatio = true;
        resetCropRect();
    }

    /** The image's own bounds, in image pixels. */
    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The crop window, in image pixels. */
    public Rect getCropRect() {
        return bitmap == null ? null : new Rect(cropRect);
    }

    /** Places the crop window (image pixels), clipped to the image. */
    public void setCropRect(Rect rect) {
        if (bitmap != null) {
            cropRect.set(rect);
            if (!cropRect.intersect(getWholeImageRect())) {
                cropRect.setEmpty();
            }
        }
        invalidate();
    }

    /** The part of the image inside the crop window. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth() * 0.8f;
        float height = bitmap.getHeight() * 0.8f;
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        int left = Math.round((bitmap.getWidth() - width) / 2);
        int top = Math.round((bitmap.getHeight() - height) / 2);
        cropRect.set(left, top, left + Math.round(width), top + Math.round(height));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // A drag only moves the window and never resizes it, unlike the library's view, where
        // dragging an edge or corner changes the window's size.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float[] scale = new float[9];
            getImageMatrix().getValues(scale);
            int dx = Math.round((event.getX() - lastX) / scale[0]);
            int dy = Math.round((event.getY() - lastY) / scale[4]);
            dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
            dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF window = new RectF(cropRect);
            getImageMatrix().mapRect(window);
            window.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(window, windowPaint);
        }
    }

    /** The outcome of a crop. */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        private final Rect cropRect;
        private final Rect wholeImageRect;

        /**
         * This result holds only the two uris, the error and the two rects, while the library's
         * result also gives the bitmap, crop points, rotation and sample size.
         */
        CropResult(Uri originalUri, Uri uri, Exception error, Rect cropRect, Rect wholeImageRect) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropRect = cropRect;
            this.wholeImageRect = wholeImageRect;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        /** Where the cropped image was written. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public Rect getWholeImageRect() {
            return wholeImageRect;
        }
    }
}
