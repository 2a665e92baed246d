// Stand-in for Aliyun fusion auth's sign-in page model (com.alicom.fusion.auth, not served here):
// the page options, the app's custom views, and the full-screen page itself (title, slogan, the
// verify view, the privacy box and the custom views over a RelativeLayout body). Of the options
// the plain page shows the title, slogan, button text and privacy box; the rest are accepted.
package com.alicom.fusion.auth.numberauth;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class FusionNumberAuthModel {
    private final Builder builder = new Builder();
    private final Map<String, AuthRegisterViewConfig> views = new LinkedHashMap<>();
    private Dialog page;
    private CheckBox privacy;

    public Builder getBuilder() {
        return builder;
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
        views.put(id, config);
    }

    public void removeAuthRegisterViewConfig() {
        views.clear();
    }

    /** The stand-in's page has no views declared in XML, so there is nothing to remove. */
    public void removeAuthRegisterXmlConfig() {
    }

    public void quitPrivacyPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    public boolean isPrivacyChecked() {
        return privacy == null || privacy.isChecked();
    }

    /** Shows the page over the activity; onBack runs when the user leaves it with Back. */
    public void showPage(Context context, View verifyView, Runnable onBack) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(48, 48, 48, 48);
        if (!builder.navHidden) {
            column.addView(text(context, builder.navText));
        }
        column.addView(text(context, builder.sloganText));
        column.addView(verifyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacy = new CheckBox(context);
        privacy.setText("同意" + builder.privacyOne + builder.privacyTwo);
        privacy.setChecked(builder.privacyState);
        column.addView(privacy);
        RelativeLayout body = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        body.addView(column, params);
        for (AuthRegisterViewConfig config : views.values()) {
            if (config.view == null) {
                continue;
            }
            if (config.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) config.view.getParent()).removeView(config.view);
            }
            if (config.customInterface != null) {
                config.view.setOnClickListener(v -> config.customInterface.onClick(context));
            }
            body.addView(config.view);
        }
        quitPrivacyPage();
        page = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        page.setContentView(body);
        page.setOnCancelListener(d -> onBack.run());
        page.show();
    }

    private static TextView text(Context context, String value) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        return view;
    }

    public static class Builder {
        private String navText = "";
        private boolean navHidden;
        private String sloganText = "";
        private String logBtnText = "登录";
        private boolean privacyState;
        private String privacyOne = "";
        private String privacyTwo = "";

        public String getLogBtnText() {
            return logBtnText;
        }

        public Builder setNavText(String text) {
            navText = text;
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            navHidden = hidden;
            return this;
        }

        public Builder setSloganText(String text) {
            sloganText = text;
            return this;
        }

        public Builder setLogBtnText(String text) {
            logBtnText = text;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            privacyState = checked;
            return this;
        }

        /**
         * In this stub the url is dropped and only the name is added to the plain checkbox text,
         * whereas the real builder shows the named agreement as a link to that url.
         */
        public Builder setAppPrivacyOne(String name, String url) {
            privacyOne = name;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            privacyTwo = name;
            return this;
        }

        // Styling and placement options of the real page; the plain page only accepts them.
        public Builder setStatusBarColor(int color) { return this; }
        public Builder setLightColor(boolean light) { return this; }
        public Builder setStatusBarHidden(boolean hidden) { return this; }
        public Builder setStatusBarUIFlag(int flag) { return this; }
        public Builder setNavColor(int color) { return this; }
        public Builder setNavTextColor(int color) { return this; }
        public Builder setNavReturnImgPath(String path) { return this; }
        public Builder setNavReturnHidden(boolean hidden) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberSizeDp(int size) { return this; }
        public Builder setNumFieldOffsetY(int offset) { return this; }
        public Builder setNumberLayoutGravity(int gravity) { return this; }
        public Builder setNumberFieldOffsetX(int offset) { return this; }
        public Builder setSloganOffsetY(int offset) { return this; }
        public Builder setSloganTextSizeDp(int size) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnTextSizeDp(int size) { return this; }
        public Builder setLogBtnHeight(int height) { return this; }
        public Builder setLogBtnOffsetY(int offset) { return this; }
        public Builder setLogBtnMarginLeftAndRight(int margin) { return this; }
        public Builder setLogBtnBackgroundPath(String path) { return this; }
        public Builder setSwitchAccTextColor(int color) { return this; }
        public Builder setSwitchAccTextSizeDp(int size) { return this; }
        public Builder setSwitchOffsetY(int offset) { return this; }
        public Builder setSwitchAccHidden(boolean hidden) { return this; }
        public Builder setUncheckedImgPath(String path) { return this; }
        public Builder setCheckedImgPath(String path) { return this; }
        public Builder setAppPrivacyColor(int base, int link) { return this; }
        public Builder setPrivacyOperatorColor(int color) { return this; }
        public Builder setProtocolAction(String action) { return this; }
        public Builder setPackageName(String packageName) { return this; }
        public Builder setPrivacyOffsetY_B(int offset) { return this; }
        public Builder setPrivacyAlertIsNeedShow(boolean show) { return this; }
        public Builder setPageBackgroundPath(String path) { return this; }
    }
}
