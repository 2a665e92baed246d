package app.cache;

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
    j6.a_2 put(Object key, j6.a_2 value);

    /**
     * 获取缓存项
     *
     * @param key 缓存键
     * @return 缓存的引用，如果不存在返回null
     */
    j6.a_2 get(Object key);
}
