package app.cache;

/**
 * 空操作监听器（单例模式）
 * 实现g7.n_2接口，所有方法都是空操作
 */
public class NoOpListener implements g7.n_2 {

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
     * Every callback ignores its arguments, so this can fill any g7.n_2 slot where no events are
     * wanted.
     */
    @Override
    public void a() {
        // 空操作
    }

    @Override
    public void b() {
        // 空操作
    }

    @Override
    public void c() {
        // 空操作
    }

    @Override
    public void d() {
        // 空操作
    }

    @Override
    public void e(b6.d_2 cacheKey) {
        // 空操作
    }

    @Override
    public void f(b6.d_2 cacheKey) {
        // 空操作
    }

    @Override
    public void g() {
        // 空操作
    }

    @Override
    public void h(g7.h_2 request) {
        // 空操作
    }

    @Override
    public void i(b6.d_2 cacheKey) {
        // 空操作
    }

    @Override
    public void j() {
        // 空操作
    }

    @Override
    public void k(b6.d_2 cacheKey) {
        // 空操作
    }

    @Override
    public void l(g7.h_2 request) {
        // 空操作
    }

    @Override
    public void m() {
        // 空操作
    }
}
