/*
 * Receives a numeric result code as a long, plus a message string.
 */
package analytics;

/**
 * Common Callback
 */
public interface ResultCallback {

    void onResult(long code, String msg);
}
