/*
 * Holds an app's identity and locale settings as public string fields: ids, channel, tags,
 * version, region, SDK version, name, language, timezone and host. Instances come either from the
 * nested Builder, whose fields the private constructor copies one for one, or from fromType, which
 * hands the choice to AppInfoPresets by an integer type. The fields stay public and mutable after
 * construction, so each getter returns whatever was last assigned.
 */
package analytics;

import presets.AppInfoPresets;

public class AppInfo {

    public String appId;

    public String channel;

    public String aid;

    public String[] tags;

    public String versionName;

    public String region;

    public String sdkVersion;

    public String appName;

    public String language;

    public String timezone;

    public String host;

    /**
     * Copies all eleven builder fields. The tags array is shared by reference, so later edits to
     * that array show in both the builder and this object.
     */
    private AppInfo(Builder builder) {
        this.appId = builder.appId;
        this.channel = builder.channel;
        this.aid = builder.aid;
        this.tags = builder.tags;
        this.versionName = builder.versionName;
        this.region = builder.region;
        this.sdkVersion = builder.sdkVersion;
        this.appName = builder.appName;
        this.language = builder.language;
        this.timezone = builder.timezone;
        this.host = builder.host;
    }

    /**
     * The returned instance is whatever AppInfoPresets.forType yields for this type. No checking
     * happens here.
     */
    public static AppInfo fromType(int type) {
        return AppInfoPresets.forType(type);
    }

    public String getRegion() {
        return region;
    }

    public String getAid() {
        return aid;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLanguage() {
        return language;
    }

    public String getAppName() {
        return appName;
    }

    public String getHost() {
        return host;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String[] getTags() {
        return tags;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Each setter returns the builder for chaining, and any field left unset reaches AppInfo as
     * null. appName and host have no setter, so they are filled only by assigning the public
     * builder fields directly.
     */
    public static class Builder {

        public String appId;
        public String channel;
        public String aid;
        public String[] tags;
        public String versionName;
        public String region;
        public String sdkVersion;
        public String appName;
        public String language;
        public String timezone;
        public String host;

        public Builder() {

        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder setTags(String[] tags) {
            this.tags = tags;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setTimezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        /**
         * Each call creates a fresh AppInfo from the builder's current values, so one builder can
         * produce several separate instances.
         */
        public AppInfo build() {
            return new AppInfo(this);
        }
    }
}
