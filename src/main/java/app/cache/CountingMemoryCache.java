package app.cache;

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
    public synchronized m7.d_2 get(b6.d_2 cacheKey) {
        f6.i_2.g(cacheKey);
        m7.d_2 val = (m7.d_2) cache.get(cacheKey);
        // 如果没有找到值，直接返回null
        if (val == null) {
            return val;
        }
        // 否则：检查是否仍然是好的引用
        synchronized (val) {
            // When E is false the entry is dropped from the map without being passed to m7.d_2.f,
            // and the caller gets null.
            if (!m7.d_2.E(val)) {
                // 错误：不改变引用计数，只删除引用
                // 并记录错误消息
                cache.remove(cacheKey);
                g6.a_2.t(TAG, "Found closed reference %d for key %s (%d)",
                        System.identityHashCode(val),
                        cacheKey.a(),
                        System.identityHashCode(cacheKey));
                return null;
            }
            // The caller receives m7.d_2.e(val), never the stored instance itself.
            return m7.d_2.e(val);
        }
    }

    public final synchronized void logCount() {
        g6.a_2.m(TAG, "Count = %d", cache.size());
    }

    /**
     * 添加缓存项
     * 如果已存在相同键的值，将先释放旧值
     *
     * @param cacheKey 缓存键
     * @param val      要缓存的引用
     */
    public synchronized void put(b6.d_2 cacheKey, m7.d_2 val) {
        f6.i_2.g(cacheKey);
        f6.i_2.b(m7.d_2.E(val));
        // The map stores m7.d_2.e(val); whatever it held before for this key (null if none) is
        // passed to m7.d_2.f.
        m7.d_2.f((m7.d_2) cache.put(cacheKey, m7.d_2.e(val)));
        logCount();
    }

    /**
     * 移除缓存项
     *
     * @param cacheKey 缓存键
     * @return 未找到时返回false，否则返回被移除值的D()结果
     */
    public boolean remove(b6.d_2 cacheKey) {
        f6.i_2.g(cacheKey);
        m7.d_2 oldVal;
        // Only the map removal is locked; D() and close() run after the lock is released, and
        // close() runs even if D() throws.
        synchronized (this) {
            oldVal = (m7.d_2) cache.remove(cacheKey);
        }
        if (oldVal == null) {
            return false;
        }
        // 在锁外释放引用
        try {
            return oldVal.D();
        } finally {
            oldVal.close();
        }
    }

    /**
     * 如果值相同则移除缓存项
     * 比较两个底层引用的s()是否相同，如果相同则移除
     *
     * @param cacheKey 缓存键
     * @param val      要比较的引用
     * @return 是否移除成功
     */
    public synchronized boolean removeIfSame(b6.d_2 cacheKey, m7.d_2 val) {
        f6.i_2.g(cacheKey);
        f6.i_2.g(val);

        f6.i_2.b(m7.d_2.E(val));

        m7.d_2 oldVal = (m7.d_2) cache.get(cacheKey);
        if (oldVal == null) {
            // 没有这样的值
            return false;
        }

        // 检查两个引用是否指向同一个底层对象
        j6.a_2 oldUnderlyingReference = oldVal.o();
        j6.a_2 underlyingReference = val.o();
        // Past this point both o() results and oldVal are released on every path, including the
        // non-matching return.
        if (oldUnderlyingReference != null && underlyingReference != null) {
            try {
                // Match is by identity of the s() results, not equals().
                if (oldUnderlyingReference.s() == underlyingReference.s()) {
                    // 在锁内移除该项
                    cache.remove(cacheKey);
                }
                else {
                    return false;
                }
            }
            finally {
                // 释放我们创建的underlyingReferences
                j6.a_2.q(underlyingReference);
                j6.a_2.q(oldUnderlyingReference);

                // 释放我们从缓存中取出的oldVal
                m7.d_2.f(oldVal);
            }
            // Count is logged only when an entry was actually removed.
            logCount();
            return true;
        }
        else {
            // 如果任何底层对象为空，则不会相同，因此不删除任何内容
            j6.a_2.q(underlyingReference);
            j6.a_2.q(oldUnderlyingReference);
            m7.d_2.f(oldVal);
            return false;
        }
    }
}
