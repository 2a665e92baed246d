// Stand-in for the short-drama SDK's drama listener (com.bytedance.sdk.djx, not served here).
// Page maps carry drama_id, group_id, index (1-based), total, title, type, desc and cover_image.
package com.bytedance.sdk.djx.interfaces.listener;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.List;
import java.util.Map;

public abstract class IDJXDramaListener {
    /** A view of the app's laid over the page, or null for none. */
    public View createCustomView(ViewGroup parent, Map<String, Object> page) {
        return null;
    }

    public void onDJXClose() {
    }

    public void onDJXPageChange(int position, Map<String, Object> page) {
    }

    public void onDJXRequestStart(Map<String, Object> extra) {
    }

    public void onDJXRequestSuccess(List<DJXDrama> dramas) {
    }

    public void onDJXRequestFail(int code, String msg, Map<String, Object> extra) {
    }

    public void onDJXSeekTo(int position, long millis) {
    }

    public void onDJXVideoPlay(Map<String, Object> page) {
    }

    public void onDJXVideoPause(Map<String, Object> page) {
    }

    public void onDJXVideoContinue(Map<String, Object> page) {
    }

    public void onDJXVideoCompletion(Map<String, Object> page) {
    }

    public void onDJXVideoOver(Map<String, Object> page) {
    }

    /** The position in milliseconds reached in the episode being left or paused. */
    public void onDurationChange(long millis) {
    }

    public void onDramaGalleryClick(Map<String, Object> extra) {
    }

    public void onDramaGalleryShow(Map<String, Object> extra) {
    }

    public void onDramaSwitch(Map<String, Object> extra) {
    }

    public void onRewardDialogShow(Map<String, Object> extra) {
    }

    public void onUnlockDialogAction(String action, Map<String, Object> extra) {
    }
}
