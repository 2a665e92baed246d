/*
 * Tests for the cooperation form, the customer-service screen and the about list with its article
 * pages, each run as a visitor. The form tests fill EditTexts, press send and read the resulting
 * toast, the form's type field and the test server's log. The customer-service test decodes the QR
 * bitmap the screen displays with ZXing, then checks the clipboard and the image saved through
 * MediaStore. The about test follows the intent from a list row into AboutusDetailActivity and
 * inspects what its WebView loaded.
 */
package com.belrenix.ztdh.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.helper.ToastUtil;

/** Cooperation requests, customer service and the about pages. */
public class SupportScreensTest extends AppTestBase {

    @Before
    public void freshToast() {
        // Clears ToastUtil's static toast so each test observes only the toasts it causes itself.
        ToastUtil.toast = null;
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cooperationRequestIsSentWithItsType() {
        visitor();
        CooperateActivity form = start(CooperateActivity.class);
        assertEquals("我要合作", form.mViewBinding.titleLayout.title.getText().toString());
        // Picking the video option sets form.type to 1, which is asserted once the form has been
        // sent.
        form.mViewBinding.video.performClick();
        form.mViewBinding.etContent.setText("短剧联合出品");
        // The counter shows the typed length over a limit of 200: the six characters just entered
        // give "6/200".
        assertEquals("6/200", form.mViewBinding.tvCount.getText().toString());
        form.mViewBinding.etName.setText("王经理");
        form.mViewBinding.etPhone.setText("13900000001");
        form.mViewBinding.llSend.performClick();

        waitUntil(form::isFinishing);
        assertEquals("提交成功", toast());
        // The server log proves the request actually reached the backend with the name and phone
        // that were entered.
        assertTrue(server.log().contains("cooperation request from 王经理 (13900000001)"));
        assertEquals(1, form.type);
    }

    @Test
    public void cooperationFormChecksEachFieldInOrder() {
        visitor();
        CooperateActivity noContent = start(CooperateActivity.class);
        // Only the name is filled and content is reported missing, which shows that content is
        // checked before name; the next two forms show name is checked before phone.
        noContent.mViewBinding.etName.setText("李");
        noContent.mViewBinding.llSend.performClick();
        assertEquals("请输入合作内容", toast());

        // Each case uses a new activity so that no field carries over from the previous case.
        CooperateActivity noName = start(CooperateActivity.class);
        noName.mViewBinding.etContent.setText("广告投放");
        noName.mViewBinding.llSend.performClick();
        assertEquals("请输入姓名", toast());

        CooperateActivity noPhone = start(CooperateActivity.class);
        noPhone.mViewBinding.etContent.setText("广告投放");
        noPhone.mViewBinding.etName.setText("李");
        noPhone.mViewBinding.llSend.performClick();
        assertEquals("请输入联系方式", toast());
        assertFalse(noPhone.isFinishing());
        // No option was tapped on this form, so type keeps its initial 0 and the form stays open.
        assertEquals(0, noPhone.type);
    }

    @Test
    public void customerServiceShowsCopiesAndSavesTheWeChatQr() throws Exception {
        visitor();
        CustomerServiceActivity service = start(CustomerServiceActivity.class);
        // The QR bitmap is produced asynchronously; the label and image are read only after it
        // exists.
        waitUntil(() -> service.qrBitmap != null);
        assertEquals("客服微信    test_service", service.mViewBinding.tvWechat.getText().toString());
        Bitmap shown = ((BitmapDrawable) service.mViewBinding.ivCode.getDrawable()).getBitmap();
        // Reads the displayed bitmap's ARGB pixels and decodes them as a QR code, so the test
        // checks the image itself rather than a field.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText();
        assertEquals("weixin://test_service", decoded);

        service.mViewBinding.tvCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("test_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());

        // Storage permissions are granted before the long press so that saving goes straight to
        // the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service.mViewBinding.codeLl.performLongClick();
        assertEquals("已保存", toast());
        // The first insert recorded by the shadow content resolver is the saved QR image; its
        // display name ends in "_50.PNG".
        ContentValues saved = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith("_50.PNG"));
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/png", row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
            // Beyond the row itself, the file at its DATA path must contain bytes.
            assertTrue(new File(row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))).length() > 0);
        }
    }

    @Test
    public void aboutListOpensEachArticle() {
        visitor();
        AboutusActivity about = start(AboutusActivity.class);
        RecyclerView list = about.mViewBinding.recyclerview;
        // The list loads from the backend; three rows are expected once it has filled.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("关于我们", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("联系我们", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(1).performClick();
        // Tapping row 1 (the contact row) starts the detail screen with type "CONTACT", and that
        // same intent is reused to start it.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutusDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("CONTACT", detail.getStringExtra("type"));
        AboutusDetailActivity page = start(AboutusDetailActivity.class, detail);
        assertEquals("联系我们", page.mViewBinding.titleLayout.title.getText().toString());
        // The article HTML arrives asynchronously and is loaded with loadDataWithBaseURL, so the
        // shadow's last call is polled.
        waitUntil(() -> shadowOf(page.mViewBinding.webView).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>客服微信：test_service</p>", shadowOf(page.mViewBinding.webView).getLastLoadDataWithBaseURL().data);

        // An article the backend doesn't have: its message, and nothing loaded.
        AboutusDetailActivity missing = start(AboutusDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutusDetailActivity.class).putExtra("name", "?").putExtra("type", "NOPE"));
        // For the unknown type "NOPE", the backend's error message appears as a toast and the
        // WebView receives no load call.
        waitUntil(() -> "文章不存在".equals(toast()));
        assertEquals(null, shadowOf(missing.mViewBinding.webView).getLastLoadDataWithBaseURL());
    }
}
