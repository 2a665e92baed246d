/*
 * Keeps timestamps in a process-wide LRU cache of at most 100 entries, keyed by the key's
 * hashCode, so values live only in memory.
 */
package app.helper;

import android.text.TextUtils;

import androidx.collection.LruCache;

import storage.TimestampStore;

public class LongMemoryCache extends TimestampStore {

    public final static LruCache cache = new LruCache(100);

    @Override
    public long getTimestamp(String key) {
        // Empty keys and absent entries both read as 0, so 0 means no timestamp; putTimestamp with
        // 0 removes the entry to keep that true.
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        Long ts = (Long) cache.get(key.hashCode());
        if (ts == null) {
            return 0;
        }
        return ts;
    }

    @Override
    public void putTimestamp(String key, long timestamp) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (timestamp == 0) { // 0代表删除
            remove(key);
        } else {
            cache.put(key.hashCode(), timestamp);
        }
    }

    public void remove(String key) {
        cache.remove(key.hashCode());
    }

}
