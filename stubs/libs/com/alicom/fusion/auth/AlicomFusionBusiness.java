// Stand-in for Aliyun fusion auth (com.alicom.fusion.auth, not served here): a sign-in scene on
// the main thread. initWithToken accepts any non-empty SDK token. A scene lets the app customise
// the page, then, as no carrier gateway answers on this host, verifies by SMS: the number the
// user enters and the SMS code the backend texted to it become the verify token
// "sms:<number>:<code>", which the app exchanges with its backend (that checks the code).
package com.alicom.fusion.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

import java.util.HashMap;
import java.util.Map;

public class AlicomFusionBusiness {
    public static final String VERIFY_TOKEN_PREFIX = "sms:";
    private static final String VENDOR = "standin";
    private final Handler main = new Handler(Looper.getMainLooper());
    private AlicomFusionAuthCallBack callBack;
    private AlicomFusionAuthUICallBack uiCallBack;
    private FusionNumberAuthModel model;
    private boolean destroyed;

    public void initWithToken(Context context, String schemeCode, AlicomFusionAuthToken token) {
        // Posted: the app sets its callback right after this call.
        main.post(() -> {
            if (destroyed || callBack == null) {
                return;
            }
            String value = token == null ? null : token.getAuthToken();
            if (value == null || value.isEmpty()) {
                callBack.onSDKTokenAuthFailure(token, new AlicomFusionEvent("600001", null));
            } else {
                callBack.onSDKTokenAuthSuccess();
            }
        });
    }

    public void setAlicomFusionAuthCallBack(AlicomFusionAuthCallBack callBack) {
        this.callBack = callBack;
    }

    public void startSceneWithTemplateId(Context context, String templateId) {
        startSceneWithTemplateId(context, templateId, uiCallBack);
    }

    public void startSceneWithTemplateId(Context context, String templateId, AlicomFusionAuthUICallBack ui) {
        if (destroyed || callBack == null) {
            return;
        }
        uiCallBack = ui;
        stopSceneWithTemplateId(templateId);
        FusionNumberAuthModel page = new FusionNumberAuthModel();
        model = page;
        if (ui != null) {
            ui.onPhoneNumberVerifyUICustomView(templateId, VENDOR, page);
        }
        String known = callBack.onGetPhoneNumberForVerification(VENDOR, new AlicomFusionEvent("600000", null));
        AlicomFusionVerifyCodeView verify = new AlicomFusionVerifyCodeView(context,
                page.getBuilder().getLogBtnText(), known, (number, code) -> confirm(page, number + ":" + code));
        if (ui != null) {
            ui.onSMSCodeVerifyUICustomView(VENDOR, templateId, true, verify);
        }
        page.showPage(context, verify, () -> {
            if (callBack != null) {
                callBack.onTemplateFinish(new AlicomFusionEvent("700000", null));
            }
        });
    }

    private void confirm(FusionNumberAuthModel page, String number) {
        if (callBack == null) {
            return;
        }
        if (!page.isPrivacyChecked()) {
            Map<String, Object> data = new HashMap<>();
            data.put("isChecked", false);
            callBack.onAuthEvent(new AlicomFusionEvent("400008", data));
            return;
        }
        page.quitPrivacyPage();
        callBack.onVerifySuccess(VERIFY_TOKEN_PREFIX + number, VENDOR, new AlicomFusionEvent("600000", null));
    }

    public void stopSceneWithTemplateId(String templateId) {
        if (model != null) {
            model.quitPrivacyPage();
        }
    }

    public void destory() {
        destroyed = true;
        stopSceneWithTemplateId(null);
        callBack = null;
        uiCallBack = null;
    }
}
