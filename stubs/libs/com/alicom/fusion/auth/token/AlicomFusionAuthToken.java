// Stand-in for Aliyun fusion auth's SDK token (com.alicom.fusion.auth, not served here): the
// token the app fetched from its backend to start the SDK.
package com.alicom.fusion.auth.token;

public class AlicomFusionAuthToken {
    private String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }
}
