/*
 * Covers the help screen's FAQ groups and the feedback form under Robolectric with the test
 * server. The FAQ test reads groups and their nested question lists from the RecyclerView, folds
 * one answer and follows the title's right button to the form. Feedback tests log in, fill the
 * form and check the outcome three ways: the toast, the form finishing, and a line in the server
 * log ending with the content sent. The picture test also downloads the uploaded file from its
 * returned address and compares its bytes with the local file.
 */
package com.belrenix.ztdh.app.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import app.helper.ToastUtil;

/** Help centre (FAQ groups) and the feedback form with an optional picture. */
public class HelpFeedbackTest extends AppTestBase {

    @Before
    public void freshToast() {
        // Clears the shared toast before each test, so a toast left by an earlier test is not read
        // as this one's.
        ToastUtil.toast = null;
    }

    private Intent next() {
        // A one-element array lets the lambda keep the intent it polled, since captured locals
        // must be effectively final. Each poll consumes one started intent.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private boolean feedbackLogged(String content) {
        // Both ends of the line are matched and the sender part is left open, so only a line
        // carrying exactly this content counts.
        return server.log().stream().anyMatch(l -> l.startsWith("feedback from") && l.endsWith(": " + content));
    }

    @Test
    public void faqGroupsExpandAndLeadToTheFeedbackForm() {
        visitor();
        HelpFeedBackActivity help = start(HelpFeedBackActivity.class);
        RecyclerView groups = help.mViewBinding.recyclerview;
        // The adapter must hold the three groups and at least one row must be laid out before
        // getChildAt can be read.
        waitUntil(() -> groups.getAdapter().getItemCount() == 3 && groups.getChildCount() > 0);
        View first = groups.getChildAt(0);
        assertEquals("账号问题", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("会员与支付", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        RecyclerView questions = first.findViewById(R.id.recyclerview);
        // The first group's nested list lays out both of its questions.
        assertEquals(2, questions.getChildCount());
        View question = questions.getChildAt(1);
        assertEquals("如何注销账号？", ((TextView) question.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("设置 - 注销账号。", ((TextView) question.findViewById(R.id.tv_anwser)).getText().toString());

        // The answer folds and unfolds with a tap on its question.
        assertEquals(View.VISIBLE, question.findViewById(R.id.rl_hide).getVisibility());
        question.findViewById(R.id.rl).performClick();
        // The row is looked up again after the click rather than reusing the held view, so the
        // check follows whatever view position 1 shows once rebound.
        waitUntil(() -> questions.getChildAt(1).findViewById(R.id.rl_hide).getVisibility() == View.GONE);
        // Only the tapped question folds; its neighbour stays open.
        assertEquals(View.VISIBLE, questions.getChildAt(0).findViewById(R.id.rl_hide).getVisibility());

        help.mViewBinding.titleLayout.rightTv.performClick();
        assertEquals(FeedBackActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview decodes the picture
    public void feedbackWithAPictureUploadsItFirstThenIsSent() throws Exception {
        login("13800000006");
        // Storage read and write are granted up front, so the add button opens the picker straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedBackActivity form = start(FeedBackActivity.class);

        form.mViewBinding.ivAdd.performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        // An 8 by 8 PNG is written and its bytes kept, to compare with what the server serves
        // back.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // The file is handed back as the picker's result, which makes the photo preview visible.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, form.mViewBinding.rlPhoto.getVisibility());

        form.mViewBinding.etContent.setText("播放页有时会卡住");
        // The counter shows the characters typed against the 200 limit: the 8-character content
        // reads 8/200.
        assertEquals("8/200", form.mViewBinding.tvCount.getText().toString());
        form.mViewBinding.etPhone.setText("13800000006");
        form.mViewBinding.llSend.performClick();

        // The form finishes once the feedback call has returned.
        waitUntil(form::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedbackLogged("播放页有时会卡住"));
        // The picture went to the backend this app is pointed at, and its address was sent along.
        assertTrue(form.netImgUrl, form.netImgUrl.startsWith(server.baseUrl() + "com/upload/"));
        // Downloads the picture from its returned address; equal bytes show it was stored
        // unchanged.
        try (InputStream in = new URL(form.netImgUrl).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void formRequiresContentAndAValidPhoneAndKeeps200Characters() {
        login("13800000007");
        FeedBackActivity form = start(FeedBackActivity.class);
        form.mViewBinding.etPhone.setText("13800000007");
        form.mViewBinding.llSend.performClick();
        assertEquals("请输入问题或意见", ShadowToast.getTextOfLatestToast());
        // With no content, the form shows the prompt and stays open.
        assertFalse(form.isFinishing());

        form.mViewBinding.etContent.setText("好".repeat(250));
        // Longer input is cut: 250 characters typed leave 200 in the box and the counter at
        // 200/200.
        assertEquals(200, form.mViewBinding.etContent.getText().length());
        assertEquals("200/200", form.mViewBinding.tvCount.getText().toString());

        FeedBackActivity noPhone = start(FeedBackActivity.class);
        noPhone.mViewBinding.etContent.setText("没有电话");
        noPhone.mViewBinding.llSend.performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        noPhone.mViewBinding.etPhone.setText("12345");
        try {
            Thread.sleep(1300); // the button drops a second tap within 1.2 s
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // After the wait clears the tap guard, the five-digit number is checked and rejected as a
        // phone number.
        noPhone.mViewBinding.llSend.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(noPhone.isFinishing());

        // Without a picture the feedback is sent at once; a deleted picture is not uploaded.
        FeedBackActivity plain = start(FeedBackActivity.class);
        // A path is set by hand so the delete button has a picture to remove. The preview then
        // becomes INVISIBLE rather than GONE.
        plain.photoPath = "/no/such/file.png";
        plain.mViewBinding.ivDelete.performClick();
        assertEquals(View.INVISIBLE, plain.mViewBinding.rlPhoto.getVisibility());
        plain.mViewBinding.etContent.setText("建议增加夜间模式");
        plain.mViewBinding.etPhone.setText("13800000007");
        plain.mViewBinding.llSend.performClick();
        waitUntil(plain::isFinishing);
        assertTrue(feedbackLogged("建议增加夜间模式"));
        // With no upload run, netImgUrl stays empty and the feedback goes out without a picture
        // address.
        assertTrue(TextUtils.isEmpty(plain.netImgUrl));
    }
}
