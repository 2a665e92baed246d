package app.cache;

/**
 * 缓存事件监听器接口
 * 用于监听缓存的各种事件，如命中、未命中、放入等
 */
public interface CacheEventListener {

    /**
     * 缓存命中事件
     *
     * @param key 缓存键
     */
    void onHit(Object key);

    /**
     * 放入缓存事件
     */
    void onPut();

    /**
     * 缓存未命中事件
     */
    void onMiss();
}
