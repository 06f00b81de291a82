package com.zentafen.yssc.ui.view.voiceLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A moving voice line: a few sine waves across the middle of the view whose height follows the
 * last volume. setPause() flattens it and stops the motion; setContinue() starts it again.
 */
public class VoiceLineView extends View {

    private static final int WAVE_COUNT = 3;
    private static final long FRAME_DELAY = 16;

    private Paint paint;
    private Path path = new Path();
    private boolean isRunning = false;
    private float phase = 0;
    /**
     * Wave height as a share of half the view height, 0..1. It moves towards targetAmplitude a
     * little each frame so the line does not jump.
     */
    private float amplitude = 0;
    private float targetAmplitude = 0;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF2196F3);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));
    }

    /**
     * @param volume the sound level in decibels as the recorder measures it (about 0 to 90);
     *               under 40 is taken as silence and 90 fills the view.
     */
    public void setVolume(int volume) {
        float level = (volume - 40) / 50f;
        targetAmplitude = Math.max(0.05f, Math.min(1f, level));
        if (isRunning) {
            invalidate();
        }
    }

    public void setPause() {
        isRunning = false;
        amplitude = 0;
        targetAmplitude = 0;
        invalidate();
    }

    public void setContinue() {
        isRunning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        if (!isRunning || width == 0) {
            canvas.drawLine(0, centerY, width, centerY, paint);
            return;
        }
        amplitude += (targetAmplitude - amplitude) * 0.2f;
        phase += 0.15f;
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Each wave is lower and fainter than the one before, and runs a little behind it.
            float waveHeight = centerY * amplitude * (1 - i * 0.3f);
            paint.setAlpha(255 - i * 70);
            path.reset();
            for (int x = 0; x <= width; x += 4) {
                float fraction = (float) x / width;
                // The sine is tapered to zero at both ends.
                float envelope = (float) Math.sin(Math.PI * fraction);
                float y = centerY + waveHeight * envelope
                        * (float) Math.sin(2 * Math.PI * 2 * fraction + phase - i * 0.6f);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        paint.setAlpha(255);
        postInvalidateDelayed(FRAME_DELAY);
    }
}
