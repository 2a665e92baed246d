/*
 * Entry-state observer for the Fresco counting memory cache whose exclusivity callback does
 * nothing.
 */
package app.cache;

/**
 * 空操作请求监听器
 * Fresco CountingMemoryCache.EntryStateObserver 接口的空实现
 */
public class NoOpRequestListener implements com.facebook.imagepipeline.cache.CountingMemoryCache.EntryStateObserver {

    @Override
    public void onExclusivityChanged(Object key, boolean isExclusive) {
        // 空操作
    }
}
