package app.stats;

/**
 * A response whose body is a JSON object; the body is the session configuration the server sends.
 */
public class JsonApiResponse extends ApiResponse {

    public final String body;

    public JsonApiResponse(int code, String body) {
        super(code);
        this.body = body;
    }

    public String getConfigJson() {
        return body;
    }
}
