/*
 * Acts as a ServiceConnection whose connect callback hands the IBinder to a small executor, which
 * puts it into binderQueue. waitForBinder may be called only once and blocks up to five seconds to
 * take it, returning null if nothing arrives in time.
 */
package app.stats;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 等待Service连接后返回的Binder。
 *
 * Binder在线程池中放入队列，由waitForBinder()限时取出
 */
public class ServiceBinderWaiter implements ServiceConnection {

    public final ThreadPoolExecutor executor;
    public final LinkedBlockingQueue binderQueue;

    public boolean bound = false;

    public ServiceBinderWaiter() {
        // No core threads, up to three threads and a task queue of ten; DiscardPolicy silently
        // drops any task beyond that, along with its binder.
        executor = new ThreadPoolExecutor(0, 3, 60L,
                TimeUnit.SECONDS, new LinkedBlockingQueue(10), new ThreadPoolExecutor.DiscardPolicy());
        binderQueue = new LinkedBlockingQueue();
    }

    public static LinkedBlockingQueue getBinderQueue(ServiceBinderWaiter waiter) {
        return waiter.binderQueue;
    }

    /**
     * Attempts to wait for the IBinder from a service connection
     */
    public IBinder waitForBinder() throws InterruptedException {
        if (bound) {
            //只能等待一次，再次调用直接抛出异常
            throw new IllegalStateException();
        }
        bound = true;
        //poll可以附加超时时间，超时返回null
        Object value =  binderQueue.poll(5,TimeUnit.SECONDS);
        return (IBinder) value;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        //在线程池中将Binder放入队列
        executor.execute(new BinderPutTask(this,binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
