package app.stats;

import java.util.Map;

/**
 * Gives the parameters sent with every request.
 */
public interface ParamSource {

    Map buildParams();
}
