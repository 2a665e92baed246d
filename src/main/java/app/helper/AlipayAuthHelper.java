/*
 * Wraps the Alipay SDK for two flows: account authorization through OpenAuthTask, whose result
 * goes straight to an AuthCallback, and payment through PayTask. Payment runs on a new thread and
 * stores its PayCallback in a field. It then posts the raw result map to a Handler, which parses
 * the map, calls the stored callback and clears it.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.library.net.bean.PayResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import dialog.LoadingDialog;

public class AlipayAuthHelper {
    public AlipayAuthHelper() {

    }

    /**
     * INSTANCE is created when this holder class is first initialized, which happens on the first
     * getInstance call.
     */
    public static abstract class SingletonHolder {
        public static final AlipayAuthHelper INSTANCE = new AlipayAuthHelper();
        public static AlipayAuthHelper getInstance() {
            return INSTANCE;
        }
    }

    public static AlipayAuthHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    public interface AuthCallback {
        void onAuthCode(String authCode);

        void onError(String message);
    }

    public void authorize(Activity activity, AuthCallback callback) {
        Map<String, String> authMap = new HashMap<>();
        String test = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init";
        authMap.put("url", test);
        // Held weakly so the pending result does not keep the activity alive; once it is
        // collected, the result is dropped without any callback.
        WeakReference<Activity> mActivity = new WeakReference<>(activity);
        com.alipay.sdk.app.OpenAuthTask authTask = new com.alipay.sdk.app.OpenAuthTask(activity);
        authTask.execute("_alipaysdk_bjnndj_result_", com.alipay.sdk.app.OpenAuthTask.BizType.AccountAuth, authMap,
                (rst, memo, result) -> {
                    Context context = mActivity.get();
                    if (context == null) {
                        return;
                    }
                    // Only result code 9000 counts as success, and the auth code is read from the
                    // bundle with an empty-string default; any other code passes the SDK memo to
                    // onError.
                    if (rst == 9000) {
                        if (callback != null) {
                            String authCode = result.getString("auth_code", "");//授权码: auth_code
                            callback.onAuthCode(authCode);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onError(memo);
                        }

                    }
                }, true);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the helper, and handleMessage runs there rather than on the payment thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(resultInfo);
                        }
                    }
                    break;
            }
            // Cleared after every message, so a stored callback hears at most one result.
            callback = null;
        }
    };
    public PayCallback callback;

    public interface PayCallback {
        void onSuccess();

        void onError(String message);
    }

    public void pay(Activity activity, String orderInfo, PayCallback callback) {
        // The handler reads this field, not the argument, so the result goes to whichever pay call
        // set it last.
        this.callback = callback;
        Runnable payRunnable = () -> {
            payAsync(activity, orderInfo);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payAsync(Activity activity, String orderInfo) {
        PayTask aliPay = new PayTask(activity);
        // 调用支付结果开始支付
        Map<String, String> result = aliPay.payV2(orderInfo, true);
        // payV2 returns its result map only when payment ends, which is why it runs on its own
        // thread; the map is handed to the handler as message what 1.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
