/*
 * Tracks the played time of a fixed-length item by adding the wall-clock gaps between updates
 * while it plays.
 */
package app.helper;

public final class PlaybackProgress {
    public final long duration;  // 总时长
    public long position;        // 已播放时间
    public long lastUpdateTime = -1;   // 上次更新时间戳

    public PlaybackProgress(long duration,long playedDuration) {
        this.duration = duration;
        // The initial position is clamped to 0..duration: duration 10000 with 12000 already played
        // starts at 10000.
        this.position = Math.max(0,Math.min(duration,playedDuration));
    }
    public boolean isCompleted() {
        return position >= duration;
    }

    public long getDuration() {
        return duration;
    }

    public long getRemaining() {
        return Math.max(0, duration - position);
    }

    /**
     * 更新播放位置
     *
     * @param currentTime 当前时间戳
     * @param isPlaying   是否正在播放
     */
    public void updateProgress(long currentTime, boolean isPlaying) {
        if (!isPlaying) {
            lastUpdateTime = -1; // 暂停时重置更新基准
            return;
        }

        long elapsed;
        if (lastUpdateTime < 0) {
            elapsed = 0; // 第一次播放，不累加
        } else {
            elapsed = currentTime - lastUpdateTime;
        }
        // The baseline moves on every playing update, so a gap over 1500 or a backward step adds
        // nothing but still resets it, while updates 500 apart add 500; position is not clamped to
        // duration here.
        lastUpdateTime = currentTime;

        // 限制单次增长范围，最多累加 1500
        if (elapsed > 0 && elapsed <= 1500) {
            position += elapsed;
        }
    }

}
