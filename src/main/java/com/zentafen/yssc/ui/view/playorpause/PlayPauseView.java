package com.zentafen.yssc.ui.view.playorpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round play/pause button drawn on a canvas. While playing it shows two pause bars, otherwise a
 * play triangle. play() and pause() only change what is drawn; a click toggles the state and
 * reports it to the PlayPauseListener. Like any View it reacts to clicks only while clickable.
 */
public class PlayPauseView extends View {

    private Paint bgPaint;
    private Paint btnPaint;
    private Path path = new Path();
    private boolean isPlaying = false;
    private PlayPauseListener playPauseListener;

    public interface PlayPauseListener {
        void play();

        void pause();
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xFF2196F3);
        btnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        btnPaint.setColor(Color.WHITE);
        btnPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(cx, cy, radius, bgPaint);
        float size = radius * 0.8f;
        if (isPlaying) {
            float barWidth = size / 3f;
            canvas.drawRect(cx - size / 2f, cy - size / 2f, cx - size / 2f + barWidth, cy + size / 2f, btnPaint);
            canvas.drawRect(cx + size / 2f - barWidth, cy - size / 2f, cx + size / 2f, cy + size / 2f, btnPaint);
        } else {
            // The triangle is shifted right a little so it looks centred in the circle.
            float left = cx - size / 3f;
            path.reset();
            path.moveTo(left, cy - size / 2f);
            path.lineTo(left + size * 0.87f, cy);
            path.lineTo(left, cy + size / 2f);
            path.close();
            canvas.drawPath(path, btnPaint);
        }
    }

    @Override
    public boolean performClick() {
        if (isPlaying) {
            pause();
            if (playPauseListener != null) {
                playPauseListener.pause();
            }
        } else {
            play();
            if (playPauseListener != null) {
                playPauseListener.play();
            }
        }
        return super.performClick();
    }

    /**
     * Shows the playing state.
     */
    public void play() {
        isPlaying = true;
        invalidate();
    }

    /**
     * Shows the paused state.
     */
    public void pause() {
        isPlaying = false;
        invalidate();
    }

    public void setPlayPauseListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }
}
