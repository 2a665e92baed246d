/*
 * Checks the edit-profile screen and the storage-permission helper it starts, under Robolectric
 * with the test server. In the main path, an avatar tap starts RequestPermissionsActivity, which
 * the test starts from that intent and answers by hand. The profile then starts a gallery pick and
 * a crop into its photoFile, and an upload of that file sets avatarUrl. Nickname, sex and birthday
 * are set through popups found in the window's decor view, and saving finishes the screen. Other
 * tests cover saving only the fields that were set, the denied and denied-forever branches that
 * end in app settings, and refusing a crop that wrote nothing.
 */
package com.belrenix.ztdh.app.activity.setting;

import static com.belrenix.ztdh.app.activity.login.LoginTest.click;
import static com.belrenix.ztdh.app.activity.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.NumberPicker;

import androidx.core.content.FileProvider;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.activity.RequestPermissionsActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.fragment.MineFragment;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import app.helper.ToastUtil;
import cache.CacheStore;

/** Edit profile (UserInfoActivity, reached from Mine) and the permission helper it asks for storage through. */
public class ProfileTest extends AppTestBase {
    /**
     * The two storage permissions the helper asks for; answer checks that the request has this
     * many and replies in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void fresh() throws Exception {
        // Resets the shared toast, so toast() reads only this test's messages.
        ToastUtil.toast = null;
        // FileProvider keeps its roots per authority for the process; each test has its own files directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A picture the gallery hands back: a content URI the app can read. */
    private static Uri galleryPicture(Activity activity) throws Exception {
        File picture = new File(activity.getFilesDir(), "gallery.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 9, (byte) 0xFF, (byte) 0xD9});
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured roots, so the picture is written under the files directory.
        return FileProvider.getUriForFile(activity, "com.hgsx.shortplay.android.youjiaProvider", picture);
    }

    private Intent next() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private static View popup(Activity activity, int id) {
        // Popups are attached to the activity's window, so their views are found from the decor
        // view rather than the binding.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** The system's answer to the helper's permission request. */
    private void answer(RequestPermissionsActivity ask, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // The helper must ask for both storage permissions in a single request.
        assertEquals(STORAGE.length, request.requestedPermissions.length);
        if (grant) {
            // Granting in the shadow before replying keeps later permission checks consistent with
            // the reply.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Starts seen so far are drained, so later polls see only what the reply triggers.
        drain(ask);
        ask.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{result, result});
        // The helper closes itself once it has an answer, whether granted or denied.
        assertTrue(ask.isFinishing());
    }

    /** Forgets the activity starts seen so far (the request above went out as one). */
    private void drain(Activity activity) {
        // Each poll removes one queued start, so looping until null empties the queue; the same
        // holds for the result queue below.
        while (nextStarted() != null) {
            continue;
        }
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            continue;
        }
    }

    /** Avatar tapped: the helper's screen, with the tip the avatar request carries. */
    private RequestPermissionsActivity askForStorage(UserInfoActivity profile) {
        click(profile.mViewBinding.ivHead);
        // While storage is not granted, the avatar tap starts the helper, not the picker.
        Intent intent = next();
        assertEquals(RequestPermissionsActivity.class.getName(), intent.getComponent().getClassName());
        // The helper is started from the very intent the profile sent, so the extras under test,
        // such as the tip, are the real ones.
        RequestPermissionsActivity ask = start(RequestPermissionsActivity.class, intent);
        assertEquals("用于从相册选择头像图片", ask.mViewBinding.txtContent.getText().toString());
        return ask;
    }

    @Test
    public void editedProfileIsSavedOnTheBackendAndShownOnMine() throws Exception {
        login("13812340000");
        // Home is built through a controller kept here, so it can be paused and resumed later to
        // refresh Mine.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        waitUntil(() -> home.fragments != null);
        home.mViewBinding.tab4.performClick();
        // The fifth fragment is the one tab4 shows.
        MineFragment mine = (MineFragment) home.fragments[4];
        // The expected default nickname ends in the same four digits as the login number.
        waitUntil(() -> mine.binding != null && "用户0000".equals(mine.binding.tvName.getText().toString()));

        click(mine.binding.loginLl);
        UserInfoActivity profile = start(UserInfoActivity.class, next());
        waitUntil(() -> "用户0000".equals(profile.mViewBinding.etName.getText().toString()));
        // The phone is shown with its middle four digits masked.
        assertEquals("138****0000", profile.mViewBinding.etPhone.getText().toString());

        // Avatar: storage granted, a gallery picture, the crop, the upload.
        answer(askForStorage(profile), true);
        // Once storage is granted, the profile goes straight on to the gallery pick.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(galleryPicture(profile)));
        // An accepted picture leads to the crop, not yet to the upload.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop app writes the square picture where EXTRA_OUTPUT points: the prepared avatar file.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output must be the profile's own photoFile, because the upload later reads that
        // file.
        assertEquals(profile.photoFile.getName(), output.getLastPathSegment());
        // Writes the cropped file the crop app would have produced; the result intent itself
        // carries no data.
        Files.write(profile.photoFile.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // avatarUrl is set only once the upload returns, so it is polled.
        waitUntil(() -> profile.avatarUrl != null);
        assertTrue(profile.avatarUrl.startsWith(server.baseUrl() + "com/upload/"));

        // Nickname, sex and birthday.
        profile.mViewBinding.etName.setText("  追剧达人 ");
        click(profile.mViewBinding.etSex);
        click(popup(profile, R.id.g));
        // The chosen option is confirmed; the field then shows the female label, and the save
        // stores sex as "1".
        click(popup(profile, R.id.ok));
        assertEquals("女", profile.mViewBinding.etSex.getText().toString());
        click(profile.mViewBinding.etBirthday);
        // The wheel's first three children are taken as the year, month and day pickers, and are
        // set directly to 1995, 8 and 20.
        DateWheelLayout date = (DateWheelLayout) popup(profile, R.id.datePicker);
        ((NumberPicker) date.getChildAt(0)).setValue(1995);
        ((NumberPicker) date.getChildAt(1)).setValue(8);
        ((NumberPicker) date.getChildAt(2)).setValue(20);
        click(popup(profile, R.id.ok));
        // The confirmed date is shown as 1995年8月20日 and saved in that same form, as the birthday
        // check on Mine shows.
        assertEquals("1995年8月20日", profile.mViewBinding.etBirthday.getText().toString());

        click(profile.mViewBinding.titleLayout.rightTv);
        // The screen finishes once the save call returns, and the success toast follows.
        waitUntil(profile::isFinishing);
        assertEquals("修改成功", toast());

        // Back on Mine: the new nickname.
        homeController.pause().resume();
        waitUntil(() -> "追剧达人".equals(mine.binding.tvName.getText().toString()));
        assertEquals("1", mine.userInfo.sex);
        assertEquals("1995年8月20日", mine.userInfo.birthday);
        // The stored avatar is exactly the address the upload returned.
        assertEquals(profile.avatarUrl, mine.userInfo.avatar);
    }

    @Test
    public void savingSendsOnlyWhatWasSet() {
        login("13812340001");
        UserInfoActivity profile = start(UserInfoActivity.class);
        waitUntil(() -> "用户0001".equals(profile.mViewBinding.etName.getText().toString()));

        // A blank name is left out; the sex popup's OK without a choice means male.
        profile.mViewBinding.etName.setText(" ");
        click(profile.mViewBinding.etSex);
        // OK without a choice gives male, which is later read back as sex "0".
        click(popup(profile, R.id.ok));
        assertEquals("男", profile.mViewBinding.etSex.getText().toString());
        click(profile.mViewBinding.titleLayout.rightTv);
        waitUntil(profile::isFinishing);
        // Asks for the user again from the backend; the cached user is then polled until the saved
        // sex shows up.
        AppRepository.getInstance().getUserInfo(null, true);
        waitUntil(() -> "0".equals(AppRepository.getInstance().getUserInfo2().sex));
        assertEquals("用户0001", AppRepository.getInstance().getUserInfo2().nickName);
        // Birthday and avatar were never set, so they come back as empty strings rather than null.
        assertEquals("", AppRepository.getInstance().getUserInfo2().birthday);
        assertEquals("", AppRepository.getInstance().getUserInfo2().avatar);
    }

    @Test
    public void permissionDeniedThenDeniedForEverThenGrantedInTheSettings() {
        login("13812340002");
        UserInfoActivity profile = start(UserInfoActivity.class);

        answer(askForStorage(profile), false);
        // A denial ends with this toast and no picker.
        assertEquals("无存储权限，该功能无法使用", toast());
        // Both denied permissions are kept in the stored denied list, which is how the next
        // request knows they were refused before.
        assertEquals(2, CacheStore.getDeniedList(prefs()).size());
        assertEquals(null, shadowOf(profile).getNextStartedActivityForResult());

        // Denied before and no rationale any more: the helper offers the settings page instead.
        click(profile.mViewBinding.ivHead);
        Intent intent = next();
        // The denied-forever state reaches the helper in the intent's "boolean_rejectForever"
        // extra.
        assertTrue(intent.getBooleanExtra("boolean_rejectForever", false));
        RequestPermissionsActivity ask = start(RequestPermissionsActivity.class, intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您永久拒绝了该功能的使用权限，如想正常使用此功能，请前往设置页面授予权限，是否前往设置页面？",
                shadowOf(dialog).getMessage().toString());
        // Declining the dialog closes the helper with the same no-permission toast.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(ask::isFinishing);
        assertEquals("无存储权限，该功能无法使用", toast());

        click(profile.mViewBinding.ivHead);
        RequestPermissionsActivity ask2 = start(RequestPermissionsActivity.class, next());
        // Accepting the dialog starts the app's details settings page for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] settings0 = new ShadowActivity.IntentForResult[1];
        // Polled, since the settings start may come after the click returns.
        waitUntil(() -> (settings0[0] = shadowOf(ask2).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult settings = settings0[0];
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The grant happens while the user is away in settings. The canceled result still leads to
        // the picker, so the helper checks the permission again on return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(ask2).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ask2.isFinishing());
        // Back on the profile, the picker follows just as after a first-time grant.
        assertEquals(Intent.ACTION_PICK, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());

        // Granted now: the helper answers at once, without its screen.
        drain(profile);
        // A moment later, as a user would tap: each pick names its crop file by the time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        click(profile.mViewBinding.ivHead);
        // With storage now granted, the tap's only start is the pick; no helper screen follows.
        assertEquals(Intent.ACTION_PICK, next().getAction());
        assertEquals(null, nextStarted());
    }

    @Test
    public void aCropThatWritesNothingIsRefused() throws Exception {
        login("13812340003");
        // Granted in advance, so the avatar tap opens the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        UserInfoActivity profile = start(UserInfoActivity.class);
        click(profile.mViewBinding.ivHead);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(galleryPicture(profile)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop reports OK but nothing was written to photoFile, so the profile refuses it with
        // a toast and never sets avatarUrl.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals("头像裁剪失败，请重试", toast());
        assertEquals(null, profile.avatarUrl);
    }
}
