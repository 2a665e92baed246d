/*
 * Bottom sheet for picking sex. onCreate attaches four click handlers that all share this
 * instance. The radio handlers write sex, and the OK handler reads it back into the public
 * activity field.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.content.Context;

import com.belrenix.ztdh.app.R;
import com.lxj.xpopup.core.BottomPopupView;

public class SexPopup extends BottomPopupView {
    public final UserInfoActivity activity;
    /**
     * Starts at 0, so pressing OK without tapping either option records male.
     */
    private int sex = 0;

    public SexPopup(UserInfoActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public int getImplLayoutId() {
        // The inflated layout must contain every id that onCreate and the radio handlers look up.
        return R.layout.dialog_userinfo_sex;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        findViewById(R.id.b).setOnClickListener(new MaleSelectListener(this));
        findViewById(R.id.g).setOnClickListener(new FemaleSelectListener(this));
        findViewById(R.id.iv_close).setOnClickListener(new SexCloseListener(this));
        findViewById(R.id.ok).setOnClickListener(new SexOkListener(this));
    }
}
