package analytics;

/**
 * Callback receiving a duration.
 */
public interface DurationCallback {
    /**
     * Receives a duration as a long. Instances are registered through AppLog.registerCallback.
     */
    void onDuration(long time);
}
