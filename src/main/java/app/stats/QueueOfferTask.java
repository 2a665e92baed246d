/*
 * Runnable that asks its ResultProvider for a result and offers it to the supplied
 * LinkedBlockingQueue when run.
 */
package app.stats;

import java.util.concurrent.LinkedBlockingQueue;

public class QueueOfferTask implements Runnable {

    public final RequestOwner owner;
    public final LinkedBlockingQueue queue;
    public final ResultProvider producer;

    public QueueOfferTask(RequestOwner owner,
                             LinkedBlockingQueue queue,
                             ResultProvider producer) {
        this.owner = owner;
        this.queue = queue;
        this.producer = producer;
    }

    @Override
    public void run() {
        // offer never waits, and a null result makes it throw NullPointerException.
        queue.offer(producer.getResult());
    }
}
