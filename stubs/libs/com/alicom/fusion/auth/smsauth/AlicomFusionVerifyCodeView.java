// Stand-in for Aliyun fusion auth's SMS-verify view (com.alicom.fusion.auth, not served here): a
// phone number field and a confirm button that hands the number entered on.
package com.alicom.fusion.auth.smsauth;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.function.Consumer;

public class AlicomFusionVerifyCodeView extends LinearLayout {
    public AlicomFusionVerifyCodeView(Context context, String buttonText, String number,
            Consumer<String> onConfirm) {
        super(context);
        setOrientation(VERTICAL);
        EditText field = new EditText(context);
        field.setHint("手机号");
        field.setInputType(InputType.TYPE_CLASS_PHONE);
        field.setText(number);
        Button confirm = new Button(context);
        confirm.setText(buttonText);
        confirm.setOnClickListener(v -> {
            String entered = field.getText().toString().trim();
            if (entered.isEmpty()) {
                field.setError("请输入手机号");
            } else {
                onConfirm.accept(entered);
            }
        });
        addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
