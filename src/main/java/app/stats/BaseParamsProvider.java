/*
 * Builds the base request parameter map from four AppInfo values, then merges in whatever a
 * subclass returns from getExtraParams; SdkSettings is looked up once, at construction.
 */
package app.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量参数
 *
 */
public abstract class BaseParamsProvider implements ParamSource {

    public final AppInfo appInfo;
    public final SdkSettings appSettings;

    public BaseParamsProvider(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.appSettings = SdkSettings.getInstance();
    }


    /**
     * Build base request parameters, like package name, app version ...
     */
    public Map buildParams() {
        Map p = new HashMap();
        p.put("Pk", appInfo.getPackageName());
        p.put("cF", appInfo.getChannel());
        p.put("ver", appInfo.getVersionName());
        p.put("verI", String.valueOf(appInfo.getVersionCode()));

        // Extra params are merged last, so a subclass key equal to one of the four above replaces
        // it.
        p.putAll(getExtraParams());
        return p;
    }

    //模板方法，返回附加键值对
    public abstract Map getExtraParams();

}
