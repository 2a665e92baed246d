/*
 * Receives results that the WeChat open SDK sends back to the app and turns them into app actions.
 * Payment results either settle or reset the app's pending purchase. Login results forward the
 * auth code over EventBus. Share results report the share to the server. Each incoming intent is
 * handed to the SDK, which calls back onResp, and the activity finishes after every response.
 */
package com.belrenix.ztdh.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.library.net.bean.BaseResponse;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        WeChatHelper.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() pointing at the latest delivery when the
        // activity is reused.
        setIntent(intent);
        WeChatHelper.getInstance().getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Any non-OK code, including a user cancel, takes this branch, and only payment responses
        // have a side effect here.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            //走失败逻辑
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                App.instance.resetPendingPurchase();
            }
        } else {
            //走成功逻辑
            switch (resp.getType()) {
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    App.instance.flushPendingPurchase();
                    break;
                case ConstantsAPI.COMMAND_SENDAUTH:
                    String code = ((SendAuth.Resp) resp).code;
                    // Subscribers registered for the tag "wx_login" receive the raw auth code
                    // string.
                    EventBus.getDefault().post(code, "wx_login");
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    WeChatHelper.ShareInfo shareBean = DialogManager.getInstance().getShareBean();
                    // When DialogManager holds no share info, nothing is reported.
                    if (shareBean != null) {
                        Map<String, Object> params = new HashMap<>();
                        // ShareInfo carries the type and movie ids as miniPath and userName.
                        params.put("typeId", shareBean.miniPath);
                        params.put("movieId", shareBean.userName);
                        // The request runs on an io thread, and no observeOn is set, so
                        // notifyTeamRefresh also runs on that thread.
                        AppRepository.getInstance().getApiService().addShare(params)
                                .subscribeOn(Schedulers.io())
                                .subscribe(response -> notifyTeamRefresh(response), throwable -> logShareError(throwable))
                                .isDisposed();
                    }
                    break;
            }
        }
        // Runs for every response type, so this screen closes as soon as one response is handled.
        finish();
    }

    public static void logShareError(Throwable throwable) {

    }

    /**
     * Posts an empty string under the tag "refresh_team"; subscribers act on the tag, not on the
     * payload.
     */
    public static void notifyTeamRefresh(BaseResponse response) {
        //通知刷新团队
        EventBus.getDefault().post("", "refresh_team");
    }

}
