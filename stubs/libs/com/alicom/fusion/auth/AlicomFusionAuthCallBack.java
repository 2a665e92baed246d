// Stand-in for Aliyun fusion auth's callback (com.alicom.fusion.auth, not served here). The
// stand-in calls it on the main thread.
package com.alicom.fusion.auth;

import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

public interface AlicomFusionAuthCallBack {
    void onSDKTokenAuthSuccess();

    void onSDKTokenAuthFailure(AlicomFusionAuthToken token, AlicomFusionEvent event);

    AlicomFusionAuthToken onSDKTokenUpdate();

    void onVerifySuccess(String token, String vendorKey, AlicomFusionEvent event);

    void onHalfWayVerifySuccess(String vendorKey, String token, AlicomFusionEvent event,
            HalfWayVerifyResult result);

    void onVerifyFailed(AlicomFusionEvent event, String extendMessage);

    void onTemplateFinish(AlicomFusionEvent event);

    void onAuthEvent(AlicomFusionEvent event);

    String onGetPhoneNumberForVerification(String vendorKey, AlicomFusionEvent event);

    void onVerifyInterrupt(AlicomFusionEvent event);
}
