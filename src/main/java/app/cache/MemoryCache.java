package app.cache;

import com.facebook.common.references.CloseableReference;

/**
 * 内存缓存接口
 * 定义内存缓存的基本操作方法
 */
public interface MemoryCache {

    /**
     * 添加缓存项
     *
     * @param key   缓存键
     * @param value 要缓存的引用
     * @return 缓存返回的引用
     */
    CloseableReference put(Object key, CloseableReference value);

    /**
     * 获取缓存项
     *
     * @param key 缓存键
     * @return 缓存的引用，如果不存在返回null
     */
    CloseableReference get(Object key);
}
