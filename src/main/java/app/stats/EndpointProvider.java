/*
 * Host source for StatsClient URLs, plus the retry callback it invokes.
 */
package app.stats;

public interface EndpointProvider {
    //主机
    String getInitHost();
    String getStatsHost();
    //主机回调
    void handleRetry();
}
