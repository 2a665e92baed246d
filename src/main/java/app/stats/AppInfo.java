package app.stats;

/**
 * The app facts sent with every request; supplied by the host app.
 */
public interface AppInfo {

    String getPackageName();

    String getChannel();

    String getVersionName();

    int getVersionCode();
}
