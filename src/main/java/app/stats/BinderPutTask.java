/*
 * Runnable that puts one IBinder into the binder queue of the ServiceBinderWaiter it was built
 * with; the waiter submits it to its executor from onServiceConnected.
 */
package app.stats;

import android.os.IBinder;

/**
 *
 *
 * @功能:子线程扔Binder
 */

public class BinderPutTask implements Runnable {
    public final ServiceBinderWaiter owner;
    public final IBinder binder;

    public BinderPutTask(ServiceBinderWaiter owner , IBinder binder){
        this.owner = owner;
        this.binder = binder;
    }

    @Override
    public void run() {
        try {
            // If put is interrupted, the binder is not queued and the exception is only printed.
            ServiceBinderWaiter.getBinderQueue( this.owner).put(binder);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
