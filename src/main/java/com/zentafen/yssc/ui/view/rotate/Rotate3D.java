package com.zentafen.yssc.ui.view.rotate;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a parent view around its vertical axis to swap two panels inside it: the positive view
 * shows while closed, the negative view while open. Each transform() turns the parent half a turn;
 * the panels change places when the parent is edge-on, so neither is seen mirrored.
 */
public class Rotate3D extends Animation {

    private static final long DURATION = 500;
    private static final float DEPTH_Z = 300f;

    private View parentView;
    private View positiveView;
    private View negativeView;
    private float density;
    private Camera camera;
    private float centerX;
    private float centerY;
    private boolean isOpen = false;
    private Runnable swapPanels = new Runnable() {
        @Override
        public void run() {
            showPanels();
        }
    };

    private Rotate3D(Builder builder) {
        parentView = builder.parentView;
        positiveView = builder.positiveView;
        negativeView = builder.negativeView;
        density = builder.context.getResources().getDisplayMetrics().density;
        setDuration(DURATION);
        setInterpolator(new AccelerateDecelerateInterpolator());
        showPanels();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        // Moves the camera back in proportion to the density, so the flip keeps its depth on
        // dense screens.
        camera.setLocation(0, 0, -8 * density);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180 * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            // The second half turns the new panel in from -90 to 0 degrees.
            degrees -= 180;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0, 0, DEPTH_Z * (float) Math.sin(Math.toRadians(Math.abs(degrees))));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    private void showPanels() {
        positiveView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        negativeView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches to the other panel; isOpen() reports the new state at once.
     */
    public void transform() {
        isOpen = !isOpen;
        parentView.clearAnimation();
        parentView.removeCallbacks(swapPanels);
        parentView.startAnimation(this);
        // The interpolator is symmetric, so half the duration is the moment the parent is edge-on.
        parentView.postDelayed(swapPanels, DURATION / 2);
    }

    /**
     * True while the negative view is the one shown (or turning in).
     */
    public boolean isOpen() {
        return isOpen;
    }

    public static class Builder {
        private Context context;
        private View parentView;
        private View positiveView;
        private View negativeView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bindParentView(View parentView) {
            this.parentView = parentView;
            return this;
        }

        public Builder bindPositiveView(View positiveView) {
            this.positiveView = positiveView;
            return this;
        }

        public Builder bindNegativeView(View negativeView) {
            this.negativeView = negativeView;
            return this;
        }

        public Rotate3D create() {
            return new Rotate3D(this);
        }
    }
}
