package app.cache;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;

/**
 * 空操作监听器（单例模式）
 * 实现ImageCacheStatsTracker接口，所有方法都是空操作
 */
public class NoOpListener implements ImageCacheStatsTracker {

    public static NoOpListener sInstance;

    /**
     * 获取单例实例
     *
     * @return NoOpListener单例
     */
    public synchronized static NoOpListener getInstance() {
        // Because getInstance is synchronized, concurrent first calls create only one instance,
        // and every later call returns that same object.
        if (sInstance == null) {
            sInstance = new NoOpListener();
        }
        return sInstance;
    }

    /**
     * Every callback ignores its arguments, so this can fill any ImageCacheStatsTracker slot where no
     * events are wanted.
     */
    @Override
    public void onBitmapCachePut() {
        // 空操作
    }

    @Override
    public void onBitmapCacheMiss() {
        // 空操作
    }

    @Override
    public void onMemoryCachePut() {
        // 空操作
    }

    @Override
    public void onMemoryCacheMiss() {
        // 空操作
    }

    @Override
    public void onBitmapCacheHit(CacheKey cacheKey) {
        // 空操作
    }

    @Override
    public void onMemoryCacheHit(CacheKey cacheKey) {
        // 空操作
    }

    @Override
    public void onStagingAreaMiss() {
        // 空操作
    }

    @Override
    public void registerBitmapMemoryCache(com.facebook.imagepipeline.cache.CountingMemoryCache request) {
        // 空操作
    }

    @Override
    public void onStagingAreaHit(CacheKey cacheKey) {
        // 空操作
    }

    @Override
    public void onDiskCacheMiss() {
        // 空操作
    }

    @Override
    public void onDiskCacheHit(CacheKey cacheKey) {
        // 空操作
    }

    @Override
    public void registerEncodedMemoryCache(com.facebook.imagepipeline.cache.CountingMemoryCache request) {
        // 空操作
    }

    @Override
    public void onDiskCacheGetFail() {
        // 空操作
    }
}
