// Stand-in for the CSJ ad SDK's start-up settings (com.bytedance.sdk.openadsdk, not served here):
// holds the JSON "data" the app passes, where personal_ads_type "0" turns personalised ads off.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String data;

    TTAdConfig(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public static class Builder {
        private String data;

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(data);
        }
    }
}
