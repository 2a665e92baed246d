/*
 * Wraps the WeChat Open SDK for web-page sharing, login and payment through one IWXAPI held by a
 * lazily created singleton. getInstalledApi creates and registers the API on first use and returns
 * null after a toast when WeChat is missing. shareWebpage and sendPayRequest go through
 * getInstalledApi, while sendLoginRequest uses the field directly and so needs the API to exist
 * already. Failures are reported through toasts and a false return rather than through exceptions.
 */
package com.belrenix.ztdh.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class WeChatHelper {

    public static class ShareInfo {
        public Bitmap thumbnail;
        public String url;
        public String title;
        public String description;
        public boolean isMiniProgram;
        public boolean enabled;
        public String miniPath;
        public String userName;
        public String imageUrl;
    }

    /**
     * Returns null for a missing, recycled or empty bitmap, or when drawing or compressing throws.
     */
    public static byte[] makeThumbData(Bitmap source) {
        if (source == null || source.isRecycled() || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return null;
        }

        Bitmap thumb = null;
        try {
            // The square side is at most 256 and never larger than the source's shorter side; e.g.
            // 800x600 gives 256 and 100x200 gives 100. The whole source is scaled into that
            // square, not cropped, so images that are not square are squashed.
            int outSize = Math.min(256, Math.min(source.getWidth(), source.getHeight())); // 边长上限
            // RGB_565 drops alpha, which JPEG cannot store anyway.
            thumb = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(thumb);
            canvas.drawBitmap(source, null, new Rect(0, 0, outSize, outSize), null);

            // 逐步降低 JPEG 质量，直到 ≤ 32KB
            int quality = 90;
            byte[] data = new byte[0];
            // Tries quality 90, 80, … 20, at most eight encodings, and returns the first result
            // that fits in 32 KB.
            while (quality >= 20) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                data = baos.toByteArray();
                baos.close();
                if (data.length <= 32 * 1024) { // 32KB
                    return data;
                }
                quality -= 10;
            }
            // 即使降到 20 也仍 > 32KB，就返回当前（尽量接近）
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            // thumb is always a fresh bitmap, so it is recycled; the returned byte array does not
            // depend on it.
            if (thumb != null && thumb != source) {
                thumb.recycle();
            }
        }
    }

    /**
     * The holder's static field is created when the holder class is first used, on the first
     * getInstance call, and JVM class initialisation makes that creation thread-safe.
     */
    public abstract static class InstanceHolder {
        public static final WeChatHelper instance = new WeChatHelper();

        public static WeChatHelper get() {
            return instance;
        }
    }

    public static WeChatHelper getInstance() {
        return InstanceHolder.get();
    }

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public IWXAPI api;

    public final IWXAPI getInstalledApi(Context context) {
        if (context == null) {
            return null;
        }
        // Initialised with the application context, so the cached API does not hold an activity.
        if (this.api == null) {
            this.initApi(context.getApplicationContext());
        }
        IWXAPI weChatApi = this.api;
        if (weChatApi == null || !weChatApi.isWXAppInstalled()) {
            // This toast is the only feedback callers get for a missing WeChat; they just see
            // null.
            Toast.makeText(context, "未安装微信或微信暂不可用", Toast.LENGTH_SHORT).show();
            return null;
        }
        return this.api;
    }

    public IWXAPI getApi() {
        return this.api;
    }

    // 注册到微信
    public void initApi(Context context) {
        // Each call builds and registers a new API object, replacing the previous one.
        this.api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        this.api.registerApp(APP_ID);
    }


    public boolean shareWebpage(Context context, boolean toFriend, ShareInfo shareInfo) {
        IWXAPI weChatApi = getInstalledApi(context);
        if (weChatApi == null || shareInfo == null || TextUtils.isEmpty(shareInfo.url)) {
            // Toasts only for a missing link, since the not-installed case already showed a toast
            // inside getInstalledApi.
            if (shareInfo == null || TextUtils.isEmpty(shareInfo.url)) {
                Toast.makeText(context, "分享链接暂不可用", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        try {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareInfo.url;

            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = webpageObject;
            message.title = TextUtils.isEmpty(shareInfo.title) ? "示例剧场" : shareInfo.title;
            // The description falls back to the title, which itself falls back to a fixed text.
            message.description = TextUtils.isEmpty(shareInfo.description) ? message.title : shareInfo.description;
            // May be null when there is no usable thumbnail.
            message.thumbData = makeThumbData(shareInfo.thumbnail);

            SendMessageToWX.Req request = new SendMessageToWX.Req();
            // The timestamp suffix keeps transactions distinct for calls made in different
            // milliseconds.
            request.transaction = "webpage" + System.currentTimeMillis();
            request.message = message;
            request.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            boolean success = weChatApi.sendReq(request);
            if (!success) {
                Toast.makeText(context, "无法唤起微信分享", Toast.LENGTH_SHORT).show();
            }
            return success;
        } catch (Exception e) {
            Toast.makeText(context, "分享失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void sendLoginRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat echoes state back in the auth response, so the receiver can match the response to
        // this request.
        req.state = "niu_niu_login";
        // Uses api directly, so initApi or getInstalledApi must have run before this, or it throws
        // NullPointerException.
        this.api.sendReq(req);
    }

    public boolean sendPayRequest(Context context, String payDataJson) {
        IWXAPI weChatApi = getInstalledApi(context);
        if (weChatApi == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(payDataJson);
            PayReq req = new PayReq();
            // optString yields an empty string for a missing key, so the check below also catches
            // absent fields.
            req.appId = jsonObject.optString("appid");
            req.partnerId = jsonObject.optString("partnerid");
            req.prepayId = jsonObject.optString("prepayid");
            req.packageValue = jsonObject.optString("package");
            req.nonceStr = jsonObject.optString("noncestr");
            req.timeStamp = jsonObject.optString("timestamp");
            req.sign = jsonObject.optString("sign");
            if (TextUtils.isEmpty(req.appId)
                    || TextUtils.isEmpty(req.partnerId)
                    || TextUtils.isEmpty(req.prepayId)
                    || TextUtils.isEmpty(req.packageValue)
                    || TextUtils.isEmpty(req.nonceStr)
                    || TextUtils.isEmpty(req.timeStamp)
                    || TextUtils.isEmpty(req.sign)) {
                Toast.makeText(context, "微信支付参数不完整", Toast.LENGTH_SHORT).show();
                return false;
            }
            boolean success = weChatApi.sendReq(req);
            if (!success) {
                Toast.makeText(context, "无法唤起微信支付", Toast.LENGTH_SHORT).show();
            }
            return success;
        } catch (Exception e) {
            Toast.makeText(context, "微信支付参数无效", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
