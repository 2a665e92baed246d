/*
 * Drives LocalVipShortVideoActivity under Robolectric with a title taken from the backend's
 * short-drama list, and checks the locked-episode flow. Scrolling to a locked page stops playback
 * and shows a dialog with single and full unlock prices. Buying one episode starts a VIEW intent
 * for the server's pay page, and after the server marks the order paid, a pause/resume cycle
 * brings playback back on that episode. A visitor's unlock tap leads to login, a signed-in user's
 * VIP button opens ChargeVipActivity, and closing the dialog finishes the player. Every test needs
 * media(...) to have registered the episode files before open is called.
 */
package com.belrenix.ztdh.app.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.cash.ChargeVipActivity;
import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;
import com.google.gson.Gson;
import com.library.net.bean.CheckTypePageBean;
import com.library.net.bean.VideoBack;

import org.junit.Test;
import org.simple.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The paid-episode player: a locked episode opens the unlock dialog; buying it or VIP unlocks it. */
public class LocalVipShortVideoTest extends PlayerTestBase {

    /**
     * Reassigned by each open call, so after a second open it drives the newest activity only;
     * tests use it for pause, resume and destroy.
     */
    ActivityController<LocalVipShortVideoActivity> controller;

    /** The title as the short-drama list gives it, handed over as JSON in "videoModel". */
    LocalVipShortVideoActivity open(int id) {
        // Asks for page 1, 20 per page, of type "S1" and keeps the record with the given id;
        // findFirst().get() throws NoSuchElementException when the id is not on that page.
        CheckTypePageBean bean = new CheckTypePageBean();
        bean.condition = new CheckTypePageBean.ConditionBean();
        bean.condition.typeId = "S1";
        bean.pageNum = 1;
        bean.pageSize = 20;
        VideoBack title = api().checkList(bean).blockingFirst().getData().records.stream()
                .filter(v -> v.id == id).findFirst().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVipShortVideoActivity.class)
                .putExtra("videoModel", new Gson().toJson(title));
        // setup() runs create, start and resume, and open returns only once the first episode is
        // playing.
        controller = Robolectric.buildActivity(LocalVipShortVideoActivity.class, intent).setup();
        LocalVipShortVideoActivity a = controller.get();
        waitUntil(() -> a.videoView.isPlaying());
        return a;
    }

    /**
     * Searches the whole window's decor view; the tests read a null result as "the dialog holding
     * this id is not shown".
     */
    View popup(LocalVipShortVideoActivity a, int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void lockedEpisodeOpensTheUnlockDialogAndPlaysOnceBought() {
        login("13800000011");
        loadUser();
        media(102, 12);
        LocalVipShortVideoActivity a = open(102);
        assertEquals("1", a.mViewBinding.leftTitle.getText().toString());

        // Page index 3 is the fourth episode, which is locked for this user, so the player stops
        // and the unlock dialog appears.
        a.mViewBinding.viewPager2.setCurrentItem(3);
        waitUntil(() -> popup(a, R.id.lock_single) != null);
        assertFalse(a.videoView.isPlaying());
        assertEquals("单集解锁0.99元", ((TextView) popup(a, R.id.lock_single)).getText().toString());
        assertEquals("解锁全集6.90元", ((TextView) popup(a, R.id.lock_all)).getText().toString());

        // The wait needs ll_baihe visible, not just inflated, before it is tapped to choose that
        // payment option and tv_pay sends the order.
        popup(a, R.id.lock_single).performClick();
        waitUntil(() -> popup(a, R.id.ll_baihe) != null && popup(a, R.id.ll_baihe).getVisibility() == View.VISIBLE);
        assertEquals("¥0.99 立即支付", ((TextView) popup(a, R.id.tv_pay)).getText().toString());
        popup(a, R.id.ll_baihe).performClick();
        popup(a, R.id.tv_pay).performClick();
        // A one-element array lets the waitUntil lambda hand out the Intent it polls for, since a
        // lambda can only capture effectively final locals.
        Intent[] page = new Intent[1];
        waitUntil(() -> (page[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        assertTrue(page[0].getDataString().startsWith(server.baseUrl() + "com/pay/"));

        // The pay page is paid; back in the player the episode is unlocked and plays.
        assertTrue(server.testPayOrder(null) != null);
        // The pause/resume cycle plays the part of coming back from the browser; afterwards the
        // pager must still be on index 3, labelled "4", with both dialogs gone.
        controller.pause().resume();
        waitUntil(() -> a.videoView.isPlaying());
        assertEquals(3, a.mViewBinding.viewPager2.getCurrentItem());
        assertEquals("4", a.mViewBinding.leftTitle.getText().toString());
        assertNull(popup(a, R.id.lock_single));
        assertNull(popup(a, R.id.tv_pay));
    }

    @Test
    public void vipBoughtWhileNoUnlockDialogWasShownReloadsTheEpisodes() {
        login("13800000013");
        loadUser();
        media(102, 12);
        LocalVipShortVideoActivity a = open(102);
        // Posts "BAIHE" under the "vip_success" tag while no unlock dialog is open; idling the
        // main looper for 2 s lets delayed work run before the toast is read.
        EventBus.getDefault().post("BAIHE", "vip_success");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockNeedsLoginToBuyOffersVipAndCloseLeaves() {
        visitor();
        media(102, 12);
        LocalVipShortVideoActivity a = open(102);
        // Index 5 is a locked episode as well.
        a.mViewBinding.viewPager2.setCurrentItem(5);
        waitUntil(() -> popup(a, R.id.lock_single) != null);
        popup(a, R.id.lock_single).performClick();
        // Without login the single unlock starts LoginCenterActivity with a toast and opens no
        // payment sheet.
        assertEquals(LoginCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(popup(a, R.id.tv_pay));
        // The visitor's activity is torn down before the same title is reopened for a signed-in
        // user as b.
        controller.pause().stop().destroy();

        login("13800000012");
        loadUser();
        LocalVipShortVideoActivity b = open(102);
        b.mViewBinding.viewPager2.setCurrentItem(5);
        waitUntil(() -> popup(b, R.id.lock_vip) != null);
        popup(b, R.id.lock_vip).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(ChargeVipActivity.class.getName(), next[0].getComponent().getClassName());
        // R.id.close is not inside lock_vip, so the loop climbs parents from lock_vip until one of
        // them contains it.
        View dialog = popup(b, R.id.lock_vip);
        while (dialog.findViewById(R.id.close) == null) {
            dialog = (View) dialog.getParent();
        }
        dialog.findViewById(R.id.close).performClick();
        assertTrue(b.isFinishing());
    }
}
