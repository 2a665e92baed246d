package app.cache;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;

import java.util.HashMap;
import java.util.Map;

/**
 * 带引用计数的内存缓存
 * 实现缓存的引用计数管理
 */
public class CountingMemoryCache {
    public static final Class TAG = CountingMemoryCache.class; // 日志标签
    public Map cache = new HashMap<>(); // 缓存映射表

    /**
     * 创建CountingMemoryCache实例
     *
     * @return CountingMemoryCache实例
     */
    public static CountingMemoryCache create() {
        return new CountingMemoryCache();
    }

    /**
     * 获取缓存的引用
     *
     * @param cacheKey 缓存键
     * @return 引用的克隆，如果不存在或已关闭返回null
     */
    public synchronized EncodedImage get(CacheKey cacheKey) {
        Preconditions.checkNotNull(cacheKey);
        EncodedImage val = (EncodedImage) cache.get(cacheKey);
        // 如果没有找到值，直接返回null
        if (val == null) {
            return val;
        }
        // 否则：检查是否仍然是好的引用
        synchronized (val) {
            // When isValid is false the entry is dropped from the map without being passed to
            // EncodedImage.closeSafely, and the caller gets null.
            if (!EncodedImage.isValid(val)) {
                // 错误：不改变引用计数，只删除引用
                // 并记录错误消息
                cache.remove(cacheKey);
                FLog.w(TAG, "Found closed reference %d for key %s (%d)",
                        System.identityHashCode(val),
                        cacheKey.getUriString(),
                        System.identityHashCode(cacheKey));
                return null;
            }
            // The caller receives EncodedImage.cloneOrNull(val), never the stored instance itself.
            return EncodedImage.cloneOrNull(val);
        }
    }

    public final synchronized void logCount() {
        FLog.v(TAG, "Count = %d", cache.size());
    }

    /**
     * 添加缓存项
     * 如果已存在相同键的值，将先释放旧值
     *
     * @param cacheKey 缓存键
     * @param val      要缓存的引用
     */
    public synchronized void put(CacheKey cacheKey, EncodedImage val) {
        Preconditions.checkNotNull(cacheKey);
        Preconditions.checkArgument(EncodedImage.isValid(val));
        // The map stores EncodedImage.cloneOrNull(val); whatever it held before for this key (null if
        // none) is passed to EncodedImage.closeSafely.
        EncodedImage.closeSafely((EncodedImage) cache.put(cacheKey, EncodedImage.cloneOrNull(val)));
        logCount();
    }

    /**
     * 移除缓存项
     *
     * @param cacheKey 缓存键
     * @return 未找到时返回false，否则返回被移除值的isValid()结果
     */
    public boolean remove(CacheKey cacheKey) {
        Preconditions.checkNotNull(cacheKey);
        EncodedImage oldVal;
        // Only the map removal is locked; isValid() and close() run after the lock is released, and
        // close() runs even if isValid() throws.
        synchronized (this) {
            oldVal = (EncodedImage) cache.remove(cacheKey);
        }
        if (oldVal == null) {
            return false;
        }
        // 在锁外释放引用
        try {
            return oldVal.isValid();
        } finally {
            oldVal.close();
        }
    }

    /**
     * 如果值相同则移除缓存项
     * 比较两个底层引用的get()是否相同，如果相同则移除
     *
     * @param cacheKey 缓存键
     * @param val      要比较的引用
     * @return 是否移除成功
     */
    public synchronized boolean removeIfSame(CacheKey cacheKey, EncodedImage val) {
        Preconditions.checkNotNull(cacheKey);
        Preconditions.checkNotNull(val);

        Preconditions.checkArgument(EncodedImage.isValid(val));

        EncodedImage oldVal = (EncodedImage) cache.get(cacheKey);
        if (oldVal == null) {
            // 没有这样的值
            return false;
        }

        // 检查两个引用是否指向同一个底层对象
        CloseableReference oldUnderlyingReference = oldVal.getByteBufferRef();
        CloseableReference underlyingReference = val.getByteBufferRef();
        // Past this point both getByteBufferRef() results and oldVal are released on every path, including the
        // non-matching return.
        if (oldUnderlyingReference != null && underlyingReference != null) {
            try {
                // Match is by identity of the get() results, not equals().
                if (oldUnderlyingReference.get() == underlyingReference.get()) {
                    // 在锁内移除该项
                    cache.remove(cacheKey);
                }
                else {
                    return false;
                }
            }
            finally {
                // 释放我们创建的underlyingReferences
                CloseableReference.closeSafely(underlyingReference);
                CloseableReference.closeSafely(oldUnderlyingReference);

                // 释放我们从缓存中取出的oldVal
                EncodedImage.closeSafely(oldVal);
            }
            // Count is logged only when an entry was actually removed.
            logCount();
            return true;
        }
        else {
            // 如果任何底层对象为空，则不会相同，因此不删除任何内容
            CloseableReference.closeSafely(underlyingReference);
            CloseableReference.closeSafely(oldUnderlyingReference);
            EncodedImage.closeSafely(oldVal);
            return false;
        }
    }
}
