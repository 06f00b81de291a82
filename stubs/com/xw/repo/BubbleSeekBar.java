// Stand-in for BubbleSeekBar (com.xw.repo, not served): a seek bar with a float progress between
// min and max (XML: app:bsb_min, app:bsb_max, app:bsb_progress; code: getConfigBuilder()).
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zentafen.yssc.R;

public class BubbleSeekBar extends View {

    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private OnProgressChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, min);
        max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, max);
        progress = clamp(a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, min));
        a.recycle();
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        /** Called when the finger is lifted. */
        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        /** Called once a change is complete: after the finger is lifted or after setProgress. */
        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public class ConfigBuilder {
        private float cMin = min;
        private float cMax = max;
        private float cProgress = progress;

        public ConfigBuilder min(float min) {
            cMin = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            cMax = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            cProgress = progress;
            return this;
        }

        /** Applies the range and progress to the bar. */
        public void build() {
            min = cMin;
            max = cMax;
            progress = clamp(cProgress);
            invalidate();
        }
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(float value) {
        progress = clamp(value);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), progress, false);
            listener.getProgressOnFinally(this, getProgress(), progress, false);
        }
    }

    private float clamp(float value) {
        // Two decimals are kept, so 0..1 bars give values such as 0.35.
        value = Math.round(value * 100) / 100f;
        return Math.max(min, Math.min(max, value));
    }

    private float trackStart() {
        return getPaddingLeft() + 8 * density;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - 8 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (24 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = trackStart();
        float end = trackEnd();
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = max > min ? start + (end - start) * (progress - min) / (max - min) : start;
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(x, y, end, y, paint);
        paint.setColor(isEnabled() ? 0xFFD32F2F : 0xFF9E9E9E);
        canvas.drawLine(start, y, x, y, paint);
        canvas.drawCircle(x, y, 8 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                float width = trackEnd() - trackStart();
                float ratio = width > 0 ? (event.getX() - trackStart()) / width : 0f;
                float value = clamp(min + (max - min) * Math.max(0f, Math.min(1f, ratio)));
                if (value != progress) {
                    progress = value;
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(this, getProgress(), progress, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.getProgressOnActionUp(this, getProgress(), progress);
                    listener.getProgressOnFinally(this, getProgress(), progress, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
