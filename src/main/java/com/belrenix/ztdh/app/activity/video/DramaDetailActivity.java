package com.belrenix.ztdh.app.activity.video;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.library.net.bean.VideoDetailBack;

import java.io.Serializable;

/**
 * The drama-detail screen the DJX draw feed (HomeFragment) opens from "more": the same screen as
 * CSJShortVideoDetailActivity, but it takes the title from extras (videoId, typeId, enterFrom) and
 * opens the drama and episode the feed was playing.
 */
public class DramaDetailActivity extends CSJShortVideoDetailActivity {
    /** Kotlin-style companion the feed calls before starting this screen. */
    public static final Companion Companion = new Companion();
    static DJXDrama drama;

    public static final class Companion {
        public void setDrama(DJXDrama value) {
            drama = value;
        }

        public void setEnterFrom(DJXWidgetDramaDetailParams.DJXDramaEnterFrom value) {
            enterFrom = value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base screen reads its statics while it is created.
        Intent intent = getIntent();
        movieId = intent.getIntExtra("videoId", movieId);
        if (intent.hasExtra("typeId")) typeId = intent.getStringExtra("typeId");
        Serializable from = intent.getSerializableExtra("enterFrom");
        if (from instanceof DJXWidgetDramaDetailParams.DJXDramaEnterFrom) {
            enterFrom = (DJXWidgetDramaDetailParams.DJXDramaEnterFrom) from;
        }
        gid = "";
        super.onCreate(savedInstanceState);
    }

    @Override
    void applyDetail(VideoDetailBack detail) {
        super.applyDetail(detail);
        // The feed's free and per-ad episode counts, its drama, and its episode ("duration" holds
        // the 0-based index).
        Intent intent = getIntent();
        pageSize = intent.getIntExtra("key_drama_free_set", pageSize);
        unlockAmount = intent.getIntExtra("key_drama_lock_set", unlockAmount);
        if (drama != null) thirdPlayId = drama.id;
        int index = intent.getIntExtra("duration", -1);
        if (index >= 0) episodeIndex = index + 1;
    }
}
