package com.belrenix.ztdh.app.database;

import org.litepal.crud.LitePalSupport;

/** The saved play position (duration, ms) of one video or episode (videoId), a LitePal row. */
public class VideoRecord extends LitePalSupport {
    private int videoId;
    private long duration;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
