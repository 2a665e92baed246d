/*
 * Receives each Event that EventCenter posts, always on the main thread.
 */
package bus;

public interface EventListener {
    void onEvent(Event event);
}
