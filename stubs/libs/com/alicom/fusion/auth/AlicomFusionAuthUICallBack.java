// Stand-in for Aliyun fusion auth's page-customisation callback (com.alicom.fusion.auth, not
// served here).
package com.alicom.fusion.auth;

import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.alicom.fusion.auth.upsms.AlicomFusionUpSMSView;

public interface AlicomFusionAuthUICallBack {
    void onPhoneNumberVerifyUICustomView(String viewId, String vendorId, FusionNumberAuthModel model);

    void onSMSSendVerifyUICustomView(String viewId, String vendorId, AlicomFusionUpSMSView view,
            String smsNumber, String body);

    void onSMSCodeVerifyUICustomView(String vendorId, String templateId, boolean pageLoadStatus,
            AlicomFusionVerifyCodeView view);
}
