/*
 * Both public methods share one URLEncoder call, so keys and values are encoded the same way, with
 * spaces becoming '+'.
 */
package app.stats;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encodes query keys and values as UTF-8.
 */
public class UrlEncoder {

    public String encodeKey(String key) {
        return encode(key);
    }

    public String encodeValue(String value) {
        return encode(value);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
