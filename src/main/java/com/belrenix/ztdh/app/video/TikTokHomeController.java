/*
 * Bare video controller that adds no gestures or callbacks to the base class. It overrides only
 * the layout id, returning 0, and the network warning flag, returning false, exactly as
 * TikTokController does, so all other behavior comes from BaseVideoController.
 */
package com.belrenix.ztdh.app.video;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.BaseVideoController;

public class TikTokHomeController extends BaseVideoController {
    public TikTokHomeController(@NonNull Context context) {
        super(context);
    }

    public TikTokHomeController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TikTokHomeController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public boolean showNetWarning() {
        return false;
    }
}
