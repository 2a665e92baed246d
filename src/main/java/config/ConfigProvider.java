package config;

import android.content.res.Configuration;

/**
 * The configuration a screen applies to its resources: Android's defaults, i.e. font scale 1.
 * Fields left undefined (locale, ui mode, sizes) do not change the resources they are applied to.
 */
public final class ConfigProvider {

    private ConfigProvider() {
    }

    public static Configuration get() {
        Configuration config = new Configuration();
        config.setToDefaults();
        return config;
    }
}
