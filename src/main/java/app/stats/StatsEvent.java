package app.stats;

import java.util.Map;

/**
 * One recorded event as EventQueueFile stores it; any part may be null.
 */
public interface StatsEvent {

    String getName();

    String getLabel();

    Object getValue();

    Map<String, String> getParams();
}
