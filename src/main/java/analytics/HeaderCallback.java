/*
 * Three hooks, each receiving a header JSONObject: loaded, error, changed.
 */
package analytics;

import org.json.JSONObject;

public interface HeaderCallback {

    void onLoaded(JSONObject header);

    void onError(JSONObject header);

    void onChanged(JSONObject header);
}
