/*
 * Describes a page by its JSON data, path and title.
 */
package analytics;

import org.json.JSONObject;

public interface PageInfo {

    JSONObject getData();

    String path();

    String title();

}
