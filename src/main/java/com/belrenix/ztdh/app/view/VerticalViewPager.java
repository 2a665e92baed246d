package com.belrenix.ztdh.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * The vertical pager of the short-video screens: pages move up and down. Swipes are turned sideways
 * for ViewPager's own logic and the pages are laid out by a transformer. While an ad page is showing
 * (setNeedShowAd(true)) the user cannot swipe away until it is cleared again.
 */
public class VerticalViewPager extends ViewPager {
    private boolean needShowAd;

    public VerticalViewPager(@NonNull Context context) {
        this(context, null);
    }

    public VerticalViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setNeedShowAd(boolean needShowAd) {
        this.needShowAd = needShowAd;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (needShowAd) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (needShowAd) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }

    /** Maps a vertical move to the horizontal one ViewPager expects (and back when applied twice). */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    private static final class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            // Cancel the horizontal slide and move the page vertically instead.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        }
    }
}
