package com.belrenix.ztdh.app.base;

import android.text.TextUtils;

import com.belrenix.ztdh.app.app.App;
import com.library.net.bean.BaseResponse;

import app.helper.ToastUtil;

/**
 * Checks a backend reply (code 200 = success) and shows the message of one that failed. The screens
 * hold it as mErrorManager, responseChecker or responseHandler and call it under several names.
 */
public class ResponseChecker {

    public static boolean isSuccess(BaseResponse response) {
        return response != null && response.getCode() == 200;
    }

    public static boolean isValid(BaseResponse response) {
        return isSuccess(response);
    }

    public static boolean check(BaseResponse response) {
        return isSuccess(response);
    }

    public static boolean checkResponse(BaseResponse response) {
        return isSuccess(response);
    }

    public static void handleError(BaseResponse response) {
        String msg = response == null ? null : response.getMsg();
        ToastUtil.showCenterToast(App.instance, TextUtils.isEmpty(msg) ? "网络异常，请稍后再试" : msg);
    }

    public static void showError(BaseResponse response) {
        handleError(response);
    }

    public static void showErrorMessage(BaseResponse response) {
        handleError(response);
    }

    public static void handleFailure(BaseResponse response) {
        handleError(response);
    }

    public static void handleInvalid(BaseResponse response) {
        handleError(response);
    }
}
