package com.belrenix.ztdh.app.video;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videocontroller.StandardVideoController;

/**
 * The long-video player's controller: DKPlayer's standard controller (lock button, loading bar,
 * gestures), to which VideoDetailActivity adds the YJ prepare, error, cast, watch-ad and control
 * views.
 */
public class YJStandardVideoController extends StandardVideoController {
    public YJStandardVideoController(@NonNull Context context) {
        super(context);
    }

    public YJStandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YJStandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
