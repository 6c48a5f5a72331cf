// Stand-in for com.xw.repo.BubbleSeekBar (BubbleSeekBar): a horizontal seek bar from min to max with
// section labels under the track (customizable through setCustomSectionTextArray) and a thumb the user
// drags. Layout attributes bsb_min, bsb_max, bsb_progress and bsb_section_count are read when the app
// declares them (as attr resources); otherwise 0, 100, 0 and 10.
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * No floating bubble with the value appears while dragging, whereas the library's bar shows one
 * above the thumb.
 */
public class BubbleSeekBar extends View {
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private int sectionCount = 10;
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private OnProgressChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = attr(context, attrs, "bsb_min", min);
        max = attr(context, attrs, "bsb_max", max);
        progress = Math.max(min, Math.min(max, attr(context, attrs, "bsb_progress", min)));
        sectionCount = Math.max(1, Math.round(attr(context, attrs, "bsb_section_count", sectionCount)));
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        sectionTexts = defaultSectionTexts();
    }

    private static float attr(Context context, AttributeSet attrs, String name, float fallback) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || id == 0) {
            return fallback;
        }
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            return values.getFloat(0, fallback);
        } finally {
            values.recycle();
        }
    }

    private SparseArray<String> defaultSectionTexts() {
        SparseArray<String> texts = new SparseArray<>();
        for (int i = 0; i <= sectionCount; i++) {
            texts.put(i, String.valueOf(Math.round(min + i * (max - min) / sectionCount)));
        }
        return texts;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
            listener.getProgressOnFinally(this, getProgress(), getProgressFloat(), false);
        }
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Lets the caller rewrite the section labels (position → text). */
    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        sectionTexts = customSectionTextArray.onCustomize(sectionCount, defaultSectionTexts());
        invalidate();
    }

    /** The bubble is drawn in this view, so scrolling its container needs no correction. */
    public void correctOffsetWhenContainerOnScrolling() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(paint.getTextSize() * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + paint.getTextSize();
    }

    private float trackLength() {
        return Math.max(1f, getWidth() - getPaddingRight() - paint.getTextSize() - trackStart());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + paint.getTextSize() * 1.5f;
        float thumbX = trackStart() + trackLength() * (progress - min) / Math.max(1e-6f, max - min);
        paint.setStrokeWidth(paint.getTextSize() / 4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), y, trackStart() + trackLength(), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(trackStart(), y, thumbX, y, paint);
        canvas.drawCircle(thumbX, y, paint.getTextSize() / 2, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sectionTexts.size(); i++) {
            float x = trackStart() + trackLength() * sectionTexts.keyAt(i) / sectionCount;
            canvas.drawText(sectionTexts.valueAt(i), x, y + paint.getTextSize() * 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Any touch on the view moves the thumb straight to the finger, while the library's bar by
        // default follows only a touch that starts on the thumb.
        float fraction = Math.max(0f, Math.min(1f, (event.getX() - trackStart()) / trackLength()));
        progress = min + fraction * (max - min);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.getProgressOnActionUp(this, getProgress(), getProgressFloat());
                listener.getProgressOnFinally(this, getProgress(), getProgressFloat(), true);
            }
        }
        return true;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }
}
