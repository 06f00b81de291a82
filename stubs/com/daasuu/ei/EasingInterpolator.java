// Stand-in for com.daasuu:EasingInterpolator (not served): the interpolator ShineButton animates with.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    /** Ease.QUART_OUT, the one curve there is: fast start, slow end. */
    public EasingInterpolator(Ease ease) {
    }

    @Override
    public float getInterpolation(float input) {
        float t = 1f - input;
        return 1f - t * t * t * t;
    }
}
