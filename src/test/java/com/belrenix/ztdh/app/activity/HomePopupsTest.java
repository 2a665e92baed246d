/*
 * Drives HomeActivity against the local BackendServer to check the popups it queues at start and
 * the update flow that follows from the version popup. Before Home starts, each test resets the
 * process-wide popup flag and queue, then edits the backend's seeded JSON (version and
 * switchConfig) so the server answers differently. Popups are found as BasePopupView children of
 * the activity's decor view, each located by a view id inside it. Every wait goes through
 * waitUntil, which idles the main looper until the condition holds.
 */
package com.belrenix.ztdh.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.fragment.MoneyFragment;
import com.belrenix.ztdh.app.util.DialogManager;
import com.google.gson.JsonObject;
import com.lxj.xpopup.core.BasePopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import h9.PopupQueue;

/** The popups Home queues at start (notice, daily sign-in tip, version check) and the app update they can lead to. */
public class HomePopupsTest extends AppTestBase {
    /**
     * The server's own seeded JSON object, read by reflection, so edits made here reach the
     * running backend.
     */
    private JsonObject data;
    /**
     * Controllers created by home(), destroyed after each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        // A new process: no popup shown yet and an empty queue (both are process-wide singletons).
        DialogManager.getInstance().indexPopupShown = false;
        // PopupQueue keeps its pending tasks in a private ArrayDeque. Clearing it stops popups
        // queued by an earlier test from showing in this one.
        Field tasks = PopupQueue.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        ((ArrayDeque<?>) tasks.get(PopupQueue.getInstance())).clear();
        // Every media source reports a 60-second duration, so Robolectric's MediaPlayer can
        // prepare the videos Home's feed plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        data = backendData(server);
    }

    @Test
    public void noticeThenSignInTipThenVersionCheckShowOneAfterAnother() {
        HomeActivity home = home();

        // The sign-in tip is only found after the notice is closed, so these waits also check the
        // order.
        BasePopupView notice = waitForPopup(home, R.id.tip);
        // The notice text comes from the backend and may land after the popup appears, so this
        // waits rather than asserting at once.
        waitUntil(() -> text(notice, R.id.tip).trim().equals("系统公告：测试后端已启动。"));
        notice.findViewById(R.id.close).performClick();

        BasePopupView signTip = waitForPopup(home, R.id.ivTip);
        // Tapping the tip opens the welfare tab.
        signTip.findViewById(R.id.ivTip).performClick();
        waitUntil(() -> home.currentFragment instanceof MoneyFragment && home.currentFragment.isVisible());

        // The version popup shows only after the tab switch. A count of 1 shows the notice and tip
        // are gone and nothing is stacked.
        BasePopupView update = waitForPopup(home, R.id.btn_ok);
        assertEquals("1. 新增会员专区\n2. 修复已知问题", text(update, R.id.title));
        assertEquals(1, popupCount(home));
    }

    @Test
    public void noticeOncePerProcessSignTipOncePerDayVersionCheckEveryTime() {
        HomeActivity first = home();
        waitForPopup(first, R.id.tip).findViewById(R.id.close).performClick();
        waitForPopup(first, R.id.ivTip).findViewById(R.id.close).performClick();
        BasePopupView update = waitForPopup(first, R.id.btn_ok);
        update.findViewById(R.id.btn_cancel).performClick();
        // All three popups are closed, so none is left on the decor view.
        assertEquals(0, popupCount(first));

        // Home again in the same process on the same day (e.g. after a login): only the version check.
        HomeActivity second = home();
        // Waiting for the version popup first gives the notice and tip, which would be queued
        // ahead of it, their chance to show. Their absence then shows they were not queued again.
        waitForPopup(second, R.id.btn_ok);
        assertNull(findPopup(second, R.id.tip));
        assertNull(findPopup(second, R.id.ivTip));
    }

    @Test
    public void noNewerVersionAndPopupsSwitchedOffShowNothing() {
        // With version 0 and both switches off, none of the three popups has anything to show.
        data.getAsJsonObject("version").addProperty("veriosnNum", 0);
        JsonObject switches = data.getAsJsonObject("switchConfig");
        switches.addProperty("indexPopupEnabled", false);
        switches.addProperty("indexTipEnabled", false);

        HomeActivity home = home();
        // A fixed wait is used because there is no popup to wait for. 1.5 s gives the answers time
        // to arrive and be handled on the looper.
        long answered = System.currentTimeMillis() + 1500; // the local backend answers in milliseconds
        waitUntil(() -> System.currentTimeMillis() > answered);
        assertEquals(0, popupCount(home));
    }

    @Test
    public void updateDownloadsTheApkFromTheBackendWithProgressThenHandsItToTheInstaller() throws Exception {
        // With the notice and tip switched off, the update popup is the first and only one.
        onlyVersionCheck();
        HomeActivity home = home();
        BasePopupView update = waitForPopup(home, R.id.btn_ok);
        TextView ok = update.findViewById(R.id.btn_ok);

        ok.performClick();
        // The progress row is visible right after the click, before the download finishes.
        assertEquals(View.VISIBLE, update.findViewById(R.id.progressLl).getVisibility());
        // The button label changes when the download ends, and the progress bar then reads 100.
        waitUntil(() -> "立即安装".equals(ok.getText().toString()));
        assertEquals("确认安装新版本？", text(update, R.id.title));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.progressBar)).getProgress());

        Thread.sleep(1300); // the click guard (OnSingleClickListener) counts wall-clock time
        ok.performClick();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is read as a zip whose first entry is the manifest, so the bytes on disk form a
        // whole archive and not an empty or partial file.
        File apk = new File(home.getExternalFilesDir("Download"), "app-1.1.0.apk");
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(apk.toPath()))) {
            assertEquals("AndroidManifest.xml", zip.getNextEntry().getName());
        }
        // The installer intent points at that downloaded file.
        assertTrue(install.getData().toString().endsWith("app-1.1.0.apk"));
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndAFailedDownloadOffersItAgain() {
        onlyVersionCheck();
        JsonObject version = data.getAsJsonObject("version");
        // isForce 1 makes the update mandatory. loadUrl points at a path the test expects to fail
        // to download.
        version.addProperty("isForce", 1);
        version.addProperty("loadUrl", server.baseUrl() + "com/app/missing");

        HomeActivity home = home();
        BasePopupView update = waitForPopup(home, R.id.btn_ok);
        // Neither back nor a tap outside closes the forced dialog, so the count stays at 1.
        home.getOnBackPressedDispatcher().onBackPressed();
        update.performClick(); // a tap outside the dialog
        assertEquals(1, popupCount(home));
        // "Later" is faded and leaves the app instead of closing the dialog.
        View later = update.findViewById(R.id.btn_cancel);
        assertEquals(0.4f, later.getAlpha(), 0.001f);
        // exitStatusOf catches the System.exit the button calls. Status 0 is expected, and the
        // dialog is still there afterwards.
        assertEquals(0, StartUpTest.exitStatusOf(later::performClick));
        assertEquals(1, popupCount(home));

        update.findViewById(R.id.btn_ok).performClick();
        // After the failed download the progress row hides, the update group returns, the button
        // gets its first label back and no installer is started.
        waitUntil(() -> update.findViewById(R.id.progressLl).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, update.findViewById(R.id.uploadGroup).getVisibility());
        assertEquals("立即更新", text(update, R.id.btn_ok));
        assertNull(nextStarted());
    }

    /** Ends the screens a test started, so they leave the process-wide EventBus. */
    @After
    public void destroyStarted() {
        for (ActivityController<?> c : started) {
            c.destroy();
        }
    }

    private void onlyVersionCheck() {
        JsonObject switches = data.getAsJsonObject("switchConfig");
        switches.addProperty("indexPopupEnabled", false);
        switches.addProperty("indexTipEnabled", false);
    }

    private HomeActivity home() {
        // visitor() first gives consent and a visitor token, as Home finds them after the splash.
        visitor();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        started.add(controller);
        return controller.get();
    }

    private BasePopupView waitForPopup(Activity activity, int viewId) {
        // A one-element array lets the lambda pass the found popup back out.
        BasePopupView[] found = new BasePopupView[1];
        waitUntil(() -> (found[0] = findPopup(activity, viewId)) != null);
        return found[0];
    }

    /**
     * Only direct children of the decor view are checked. The first BasePopupView containing the
     * id is returned, or null if none does.
     */
    private static BasePopupView findPopup(Activity activity, int viewId) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof BasePopupView && child.findViewById(viewId) != null) {
                return (BasePopupView) child;
            }
        }
        return null;
    }

    /**
     * Counts every popup attached to the decor view, whatever it contains.
     */
    private static int popupCount(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof BasePopupView) {
                count++;
            }
        }
        return count;
    }

    private static String text(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }
}
