/*
 * Shows a payment result as a success or failure screen, chosen by an intent extra; both buttons
 * simply close it.
 */
package com.belrenix.ztdh.app.activity.cash;

import android.os.Bundle;
import android.view.View;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcChargeresultBinding;

import app.helper.StatusBarUtil;
import app.helper.OnSingleClickListener;

public class ChargeResultActivity extends BaseActivity<AcChargeresultBinding> {

    public int type=1;//1支付成功，其他为失败
    @Override
    public void bodyMethod() {

    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);
    }

    @Override
    public void initView() {
        // A missing "type" extra defaults to 2, so the failure screen shows unless the caller
        // passes 1; the field's initial value of 1 is always overwritten here.
        type=getIntent().getIntExtra("type", 2);
        mViewBinding.ivClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        mViewBinding.tvBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        // Any value other than 1, including 0 or negatives, takes the failure branch.
        if(type==1){
            mViewBinding.ivType.setImageResource(R.drawable.icon_charge_success);
            mViewBinding.tvType.setText("支付成功");
            mViewBinding.tvDiscribe.setText("交易成功");
        }else{
            mViewBinding.ivType.setImageResource(R.drawable.icon_charge_fail);
            mViewBinding.tvType.setText("支付失败");
            mViewBinding.tvDiscribe.setText("交易失败");
        }
    }
}
