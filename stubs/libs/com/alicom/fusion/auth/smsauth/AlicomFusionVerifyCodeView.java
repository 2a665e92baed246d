// Stand-in for Aliyun fusion auth's SMS-verify view (com.alicom.fusion.auth, not served here): a
// phone number field, a button that has the backend text a code to it (auth/code at the app's
// backend-address setting "app.api.host": on this host the backend stands in for the carrier's SMS
// service), a code field and a confirm button that hands the number and the code entered on.
package com.alicom.fusion.auth.smsauth;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

public class AlicomFusionVerifyCodeView extends LinearLayout {
    public AlicomFusionVerifyCodeView(Context context, String buttonText, String number,
            BiConsumer<String, String> onConfirm) {
        super(context);
        setOrientation(VERTICAL);
        EditText field = new EditText(context);
        field.setHint("手机号");
        field.setInputType(InputType.TYPE_CLASS_PHONE);
        field.setText(number);
        Button send = new Button(context);
        send.setText("获取验证码");
        send.setOnClickListener(v -> {
            String entered = field.getText().toString().trim();
            new Thread(() -> {
                String error = sendCode(entered);
                post(() -> {
                    if (error == null) {
                        send.setText("验证码已发送");
                    } else {
                        field.setError(error);
                    }
                });
            }).start();
        });
        EditText code = new EditText(context);
        code.setHint("验证码");
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button confirm = new Button(context);
        confirm.setText(buttonText);
        confirm.setOnClickListener(v -> {
            String entered = field.getText().toString().trim();
            if (entered.isEmpty()) {
                field.setError("请输入手机号");
            } else if (code.getText().toString().trim().isEmpty()) {
                code.setError("请输入验证码");
            } else {
                onConfirm.accept(entered, code.getText().toString().trim());
            }
        });
        addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(send, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(code, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Has the backend text a code to the number; null when sent, else why not. Off the main thread. */
    private static String sendCode(String number) {
        try (InputStream in = new URL(System.getProperty("app.api.host") + "auth/code?phone="
                + URLEncoder.encode(number, "UTF-8")).openStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return answer.optInt("code") == 200 ? null : answer.optString("msg");
        } catch (IOException | JSONException e) {
            return "验证码发送失败";
        }
    }
}
