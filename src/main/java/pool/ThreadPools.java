package pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background threads for work that should not run on the main thread.
 */
public final class ThreadPools {

    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool();

    private ThreadPools() {
    }

    public static ExecutorService getDefault() {
        return DEFAULT;
    }
}
