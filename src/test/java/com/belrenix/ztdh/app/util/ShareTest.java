/*
 * Exercises the share sheet opened from detail and list screens, and the WeChat answer handled by
 * WXEntryActivity. Native graphics on an xxhdpi screen let ZXing decode the sheet's QR bitmap back
 * into a URL. Tests either log in, loading the user info for its recommend code, or act as a
 * visitor who consented. They open the sheet from the title bar's right icon and compare the
 * decoded URL with the platform's share URL. A reported share is seen as the backend's
 * SHARE_EPISODE welfare count moving from 0 to 1.
 */
package com.belrenix.ztdh.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.book.BookDetailActivity;
import com.belrenix.ztdh.app.activity.book.ComicDetailActivity;
import com.belrenix.ztdh.app.activity.video.VideoTypeListActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.library.net.bean.WelfareBean;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sharing a title (VideoShareTaskPopup), WeChat's share answer (WXEntryActivity) and the browse share sheets. */
// Real drawing on a dense screen, so the QR code the sheet shows can be read back.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class ShareTest extends AppTestBase {

    /** A visitor after the privacy consent, with the SDKs SplashActivity starts on consent (the WeChat API among them). */
    private void consentedVisitor() {
        visitor();
        App.instance.initSdks();
    }

    /** Logs in and loads the user info as the login screens do, so the user's recommend code is known. */
    private String loginWithInfo(String phone) {
        login(phone);
        App.instance.initSdks();
        AppRepository.getInstance().requestUserInfo(null, true);
        // The wait ends once the user info has loaded; its recommend field is what the share URL
        // carries.
        waitUntil(() -> AppRepository.getInstance().getUserInfo2() != null);
        return AppRepository.getInstance().getUserInfo2().recommend;
    }

    /** Today's share count the backend holds for the user (the SHARE_EPISODE welfare item). */
    private int sharesToday() {
        for (WelfareBean bean : AppRepository.getInstance().getApiService().getWelfareList().blockingFirst().getData()) {
            if ("SHARE_EPISODE".equals(bean.flag)) {
                // extraProgress holds the count of shares reported today.
                return bean.extraProgress;
            }
        }
        throw new AssertionError("no SHARE_EPISODE item");
    }

    /** Pictures in the device's gallery (MediaStore). */
    private static int galleryImages() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The query covers every image, and a null cursor counts as none.
            return c == null ? 0 : c.getCount();
        }
    }

    static String decodeQr(Drawable drawable) throws Exception {
        // The cast assumes the QR view holds a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The ARGB pixels go through ZXing's luminance source and hybrid binarizer; decode throws
        // if no QR code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void sharingAComicShowsTheQrOfTheShareUrlWithTheRecommendCodeAndSavingReportsTheShare() throws Exception {
        String recommend = loginWithInfo("13800000011");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class);
        intent.putExtra("id", 401);
        intent.putExtra("typeId", "C1");
        ComicDetailActivity a = start(ComicDetailActivity.class, intent);
        // Waiting for the title means the detail data has loaded before the sheet is opened.
        waitUntil(() -> "灵剑仙踪".contentEquals(a.mViewBinding.tvTitle.getText()));

        a.mViewBinding.titleLayout.rightIv.performClick();
        View decor = a.getWindow().getDecorView();
        waitUntil(() -> decor.findViewById(R.id.iv_code) != null
                && ((ImageView) decor.findViewById(R.id.iv_code)).getDrawable() != null);
        View sheet = decor.findViewById(R.id.ll_content);
        assertEquals("灵剑仙踪", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        String url = decodeQr(((ImageView) decor.findViewById(R.id.iv_code)).getDrawable());
        // A logged-in user's code is appended as "?recommend="; the visitor test below gets the
        // bare share URL.
        assertEquals(AppRepository.getInstance().getPlatform2(null, false).shareUrl + "?recommend=" + recommend, url);

        // No WeChat on this device: the SDK reports it absent and the app says so.
        decor.findViewById(R.id.wxFriend).performClick();
        assertEquals("未安装微信或微信暂不可用", ShadowToast.getTextOfLatestToast());

        // The device's MIME table (Robolectric's starts empty; a device matches extensions in any case).
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("PNG", "image/png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(0, sharesToday());
        decor.findViewById(R.id.downloadImg).performClick();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(1, galleryImages());
        // Saving the image reports a share; the report answers asynchronously, hence the wait.
        waitUntil(() -> sharesToday() == 1);
    }

    /** The intent WeChat sends back to the app's WXEntryActivity, built by the served SDK's own channel. */
    private Intent fromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Puts the token key into the bundle alongside the response's own fields.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // The channel starts an activity in the target package; the test captures that intent
        // rather than delivering it.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return nextStarted();
    }

    @Test
    public void weChatsShareAnswerReportsTheShareOnceAndACancelReportsNothing() {
        loginWithInfo("13800000012");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class);
        intent.putExtra("id", 402);
        intent.putExtra("typeId", "C1");
        ComicDetailActivity a = start(ComicDetailActivity.class, intent);
        waitUntil(() -> "校园日常".contentEquals(a.mViewBinding.tvTitle.getText()));
        a.mViewBinding.titleLayout.rightIv.performClick();
        // The share bean is set while the sheet is open; the close in the last test clears it.
        waitUntil(() -> DialogManager.getInstance().getShareBean() != null);

        SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Intent answer = fromWeChat(cancel);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // A cancel closes WXEntryActivity at once.
        assertTrue(start(WXEntryActivity.class, answer).isFinishing());

        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(start(WXEntryActivity.class, fromWeChat(ok)).isFinishing());
        // The count is exactly 1: the cancel reported nothing, and the successful answer reported
        // once.
        waitUntil(() -> sharesToday() == 1);
    }

    @Test
    public void theTypeListShareSheetShowsTheQrCopiesTheLinkAndSavesTheImage() throws Exception {
        consentedVisitor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTypeListActivity.class);
        intent.putExtra("title", "小说");
        // The cover image is served by the test backend.
        intent.putExtra("cover", server.baseUrl() + "com/img/col5.png");
        intent.putExtra("id", 5);
        intent.putExtra("desc", "看小说");
        VideoTypeListActivity a = start(VideoTypeListActivity.class, intent);
        // Both the platform data and the two list items must be in before sharing.
        waitUntil(() -> a.platformBack != null && a.adapter.getData().size() == 2);

        a.mViewBinding.titleLayout.rightIv.performClick();
        View decor = a.getWindow().getDecorView();
        waitUntil(() -> decor.findViewById(R.id.iv_code) != null
                && ((ImageView) decor.findViewById(R.id.iv_code)).getDrawable() != null);
        String shareUrl = a.platformBack.shareUrl;
        // The type-list sheet's QR holds the platform's share URL with nothing appended.
        assertEquals(shareUrl, decodeQr(((ImageView) decor.findViewById(R.id.iv_code)).getDrawable()));

        decor.findViewById(R.id.tv_copy).performClick();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip's first item is the same URL the QR holds.
        assertEquals(shareUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("PNG", "image/png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On this sheet tv_share saves the image to the gallery.
        decor.findViewById(R.id.tv_share).performClick();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(1, galleryImages());
    }

    @Test
    public void aVisitorSharesThePlainUrlAndAnAnswerAfterTheSheetClosedReportsNothing() throws Exception {
        consentedVisitor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("id", 301);
        intent.putExtra("typeId", "N1");
        BookDetailActivity a = start(BookDetailActivity.class, intent);
        waitUntil(() -> "斗破乾坤".contentEquals(a.mViewBinding.tvTitle.getText()));
        a.mViewBinding.titleLayout.rightIv.performClick();
        View decor = a.getWindow().getDecorView();
        waitUntil(() -> decor.findViewById(R.id.iv_code) != null
                && ((ImageView) decor.findViewById(R.id.iv_code)).getDrawable() != null);
        // A visitor has no recommend code, so the QR holds the bare share URL.
        assertEquals(AppRepository.getInstance().getPlatform2(null, false).shareUrl,
                decodeQr(((ImageView) decor.findViewById(R.id.iv_code)).getDrawable()));

        decor.findViewById(R.id.iv_close).performClick();
        assertEquals(null, decor.findViewById(R.id.iv_code));
        // Closing the sheet removes its views and clears the share bean.
        assertEquals(null, DialogManager.getInstance().getShareBean());
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(start(WXEntryActivity.class, fromWeChat(ok)).isFinishing());
        // The successful answer, arriving with no open sheet, still closes WXEntryActivity, but no
        // share is counted.
        assertEquals(0, sharesToday());
    }
}
