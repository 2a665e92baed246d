/*
 * Wraps another MemoryCache and reports to a CacheEventListener: each put is announced before it
 * is delegated, and each get reports a hit with its key or a miss, depending on whether the
 * delegate returned null.
 */
package app.cache;

import com.facebook.common.references.CloseableReference;

/**
 * 自定义插桩内存缓存
 * 对原始MemoryCache进行包装，为其增加事件回调功能
 */
public class InstrumentedMemoryCache implements MemoryCache {
    public final MemoryCache delegate; // 被包装的原始内存缓存
    public final CacheEventListener listener; // 缓存事件监听器

    /**
     * 构造方法
     *
     * @param delegate 原始内存缓存
     * @param listener 缓存事件监听器
     */
    public InstrumentedMemoryCache(MemoryCache delegate, CacheEventListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    /**
     * 添加缓存项
     * 添加缓存前触发监听器的onPut回调
     */
    @Override
    public CloseableReference put(Object key, CloseableReference value) {
        // onPut fires before the delegate runs, so it is reported even if delegate.put then
        // throws.
        listener.onPut();
        return delegate.put(key, value);
    }

    /**
     * 获取缓存项
     * 根据缓存 hit/miss 触发相应的监听器回调
     */
    @Override
    public CloseableReference get(Object key) {
        CloseableReference result = delegate.get(key);
        if (result == null) {
            listener.onMiss();
        }
        else {
            listener.onHit(key);
        }
        return result;
    }
}
