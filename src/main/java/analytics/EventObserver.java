/*
 * Receives an event as a log-type string plus its JSON payload.
 */
package analytics;

import org.json.JSONObject;

public interface EventObserver {

    void onEventV3(String logType, JSONObject eventInfo);
}
