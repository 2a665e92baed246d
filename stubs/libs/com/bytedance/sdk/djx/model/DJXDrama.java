// Stand-in for the short-drama SDK's drama (com.bytedance.sdk.djx, not served here): a drama with an
// id, a title and a number of episodes (DJXSdk sets those of its dramas; else a placeholder's).
package com.bytedance.sdk.djx.model;

public class DJXDrama {
    public static final int PLACEHOLDER_EPISODES = 30;
    public long id;
    public String title;
    public int total;

    public DJXDrama(long id) {
        this.id = id;
        this.title = "Drama " + id;
        this.total = PLACEHOLDER_EPISODES;
    }

    @Override
    public String toString() {
        return "DJXDrama{id=" + id + ", title=" + title + ", total=" + total + "}";
    }
}
