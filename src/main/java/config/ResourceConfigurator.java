package config;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Applies a configuration to a screen's resources; with {@link ConfigProvider#get()} the text
 * keeps its designed size whatever the system font size.
 */
public final class ResourceConfigurator {

    private final Resources resources;

    public ResourceConfigurator(Resources resources) {
        this.resources = resources;
    }

    @SuppressWarnings("deprecation")
    public void apply(Configuration config) {
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
