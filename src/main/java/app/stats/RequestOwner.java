package app.stats;

/**
 * Marks the object a {@link QueueOfferTask} runs for; the task reads nothing from it.
 */
public interface RequestOwner {
}
