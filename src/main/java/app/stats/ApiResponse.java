package app.stats;

/**
 * Result of one request made by {@link HttpTransport}: the HTTP status, or -1 when no answer came.
 */
public class ApiResponse {

    public final int code;

    public ApiResponse(int code) {
        this.code = code;
    }

    /**
     * True when the host gave no usable answer (no connection or a server error), so the caller
     * switches hosts through {@link EndpointProvider#handleRetry()}.
     */
    public boolean shouldRetry() {
        return code < 0 || code >= 500;
    }
}
