package storage;

import xyz.doikki.videoplayer.player.ProgressManager;

/**
 * A player progress store (DKPlayer ProgressManager) keyed by the video url: subclasses keep one
 * position per key, in ms, 0 meaning none.
 */
public abstract class TimestampStore extends ProgressManager {

    public abstract long getTimestamp(String key);

    public abstract void putTimestamp(String key, long timestamp);

    @Override
    public void saveProgress(String url, long progress) {
        putTimestamp(url, progress);
    }

    @Override
    public long getSavedProgress(String url) {
        return getTimestamp(url);
    }
}
