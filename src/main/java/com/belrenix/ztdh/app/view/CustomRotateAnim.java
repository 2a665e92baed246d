package com.belrenix.ztdh.app.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Swings a view to and fro about its centre (up to 15 degrees each way), once per cycle: the
 * shaking reward box. The caller sets duration, repeat count and interpolator.
 */
public class CustomRotateAnim extends Animation {

    private static final float MAX_DEGREES = 15f;

    private float pivotX;
    private float pivotY;

    /** A new animation each call, so callers may configure it freely. */
    public static CustomRotateAnim getCustomRotateAnim() {
        return new CustomRotateAnim();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2f;
        pivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = (float) (Math.sin(interpolatedTime * 2 * Math.PI) * MAX_DEGREES);
        t.getMatrix().setRotate(degrees, pivotX, pivotY);
    }
}
