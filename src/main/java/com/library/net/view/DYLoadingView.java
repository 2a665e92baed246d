/*
 * A single ValueAnimator drives fraction from 0 to 1 every 700 ms and repeats forever. Each update
 * stores fraction and invalidates, and onDraw derives both balls' positions and sizes from it.
 * stop() cancels the animator and drops it, so a start() after stop() builds a fresh one.
 */
package com.library.net.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Short-video loading indicator: two balls (red and cyan) that keep swapping places, the one moving
 * right drawn larger. start()/startLoading() run the animation, stop()/stopLoading() end it.
 */
public class DYLoadingView extends View {
    private static final long CYCLE_MS = 700;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public DYLoadingView(Context context) {
        this(context, null);
    }

    public DYLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // The guard keeps a second start() from stacking another animator on the running one.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting fraction makes a stopped view draw the balls at rest: t=0, so red sits at
        // left, cyan at left+distance, and both have radius r.
        fraction = 0f;
        invalidate();
    }

    public void startLoading() {
        start();
    }

    public void stopLoading() {
        stop();
    }

    public boolean isLoading() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach ends the infinite animator, which would otherwise keep invalidating a
        // view that is no longer shown.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ball centres end up at width/2 ± 1.5r and their outer edges at ± 2.5r. Example: a
        // 120x40 view gives r=20, left=30 and distance=60, so the centres travel between x=30 and
        // x=90.
        float radius = Math.min(getHeight() / 2f, getWidth() / 6f);
        float left = getWidth() / 2f - radius * 1.5f;
        float distance = radius * 3f;
        float cy = getHeight() / 2f;
        // t goes 0..1 and back each cycle, so the balls go out and come back
        float t = fraction < 0.5f ? fraction * 2 : (1 - fraction) * 2;
        // sin(πt) is never negative for t in 0..1, so scale runs from 0 to 0.25 at t=0.5 (fraction
        // 0.25 or 0.75). There red reaches 1.25r and cyan shrinks to 0.75r.
        float scale = 0.25f * (float) Math.sin(Math.PI * t);
        paint.setColor(0xFF25F4EE);
        canvas.drawCircle(left + distance * (1 - t), cy, radius * (1 - scale), paint);
        paint.setColor(0xFFFE2C55);
        canvas.drawCircle(left + distance * t, cy, radius * (1 + scale), paint);
    }
}
