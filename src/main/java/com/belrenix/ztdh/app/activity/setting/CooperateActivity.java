/*
 * Collects a cooperation request and submits it. Two toggle buttons pick the request type, and a
 * live counter tracks the content length. The send button checks content, name and phone in that
 * order, stops at the first empty one with a toast, and only then calls submitFeedback. That
 * method builds a FeedBackBody from the inputs and the current type. The reply is handled on the
 * main thread, and the screen closes on success.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcCooperateBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.FeedBackBody;

import dialog.LoadingDialog;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CooperateActivity extends BaseActivity<AcCooperateBinding> {
    /**
     * Request category sent in the body: the ad button sets 0 and the video button sets 1. The
     * starting value 0 matches the ad choice.
     */
    public int type = 0;
    public final void submitFeedback() {
        // The dialog opened here is closed by whichever handler runs, success or failure.
        LoadingDialog.show(mContext);
        FeedBackBody body = new FeedBackBody();
        body.content = mViewBinding.etContent.getText().toString();
        body.name = mViewBinding.etName.getText().toString();
        body.phone = mViewBinding.etPhone.getText().toString();
        body.type = type;
        getApiService().cooperate(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((t) -> {
            handleSubmitResponse(t);
        }, (t) -> {
            handleSubmitError(t);
        });
    }

    private void handleSubmitResponse(BaseResponse response) {
        // Dismissed before branching so both outcomes clear it; only a successful submit finishes
        // the activity.
        LoadingDialog.dismiss();
        if (mErrorManager.isSuccess(response)) {
            ToastUtil.showCenterToast(mContext, "提交成功");
            finish();
        } else {
            mErrorManager.handleError(response);
        }
    }

    private void handleSubmitError(Throwable t) {
        t.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();

    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("我要合作");

        mViewBinding.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length over 200, for example "hello" shows
                // "5/200"; an empty field shows "0/200".
                if (TextUtils.isEmpty(s.toString())) {
                    mViewBinding.tvCount.setText("0/200");
                } else {
                    mViewBinding.tvCount.setText(String.format("%d/200", s.toString().length()));
                }
            }
        });
        mViewBinding.ad.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Highlights the chosen button in red and resets the other, keeping the visual
                // state in step with type.
                mViewBinding.ad.setBackgroundResource(R.drawable.shape_r8_red);
                mViewBinding.video.setBackgroundResource(R.drawable.shape_r8_black21);
                type=0;
            }
        });
        mViewBinding.video.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mViewBinding.ad.setBackgroundResource(R.drawable.shape_r8_black21);
                mViewBinding.video.setBackgroundResource(R.drawable.shape_r8_red);
                type=1;
            }
        });

        mViewBinding.llSend.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // TextUtils.isEmpty does not trim, so a field holding only spaces counts as
                // filled.
                if (TextUtils.isEmpty(mViewBinding.etContent.getText().toString())) {
                    ToastUtil.showCenterToast(mContext,"请输入合作内容");
                    return;
                }
                if (TextUtils.isEmpty(mViewBinding.etName.getText().toString())) {
                    ToastUtil.showCenterToast(mContext,"请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(mViewBinding.etPhone.getText().toString())) {
                    ToastUtil.showCenterToast(mContext,"请输入联系方式");
                    return;
                }
                submitFeedback();
            }
        });

    }

    @Override
    public void initView() {

    }

    @Override
    public void bodyMethod() {

    }
}
