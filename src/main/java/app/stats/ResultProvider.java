package app.stats;

/**
 * Produces the value a {@link QueueOfferTask} puts on its queue.
 */
public interface ResultProvider {

    Object getResult();
}
