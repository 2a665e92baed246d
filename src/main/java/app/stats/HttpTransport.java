/*
 * Performs one blocking HTTP exchange and sorts its result. A body whose trimmed text opens with
 * '{' yields a JsonApiResponse holding that text, and any other answer gives a bare ApiResponse
 * with the status. Every IOException gives status -1, which shouldRetry counts as no answer.
 */
package app.stats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one request: GET when there is no body, POST otherwise, with the encoded parameters as the
 * query string.
 */
public class HttpTransport {

    public ApiResponse send(String url, String query, byte[] body, Map headers) {
        HttpURLConnection conn = null;
        try {
            // The query is appended as given, so it must already be percent-encoded.
            String full = query == null || query.isEmpty() ? url : url + "?" + query;
            conn = (HttpURLConnection) new URL(full).openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            // Keys and values pass through String.valueOf, so a null value is sent as the text
            // null.
            for (Object o : headers.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // Error statuses carry their body on the error stream, which can be null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readAll(in);
            return text.trim().startsWith("{") ? new JsonApiResponse(code, text) : new ApiResponse(code);
        } catch (IOException e) {
            return new ApiResponse(-1);
        } finally {
            // Runs on success and on failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = stream.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), Charsets.UTF_8);
        }
    }
}
