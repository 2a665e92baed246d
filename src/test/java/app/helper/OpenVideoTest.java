/*
 * Drives VideoEntryHelper.openVideoByType from a started HomeActivity and checks which activity
 * each call starts. Titles come from the test server's recommend groups, looked up by id. The VIP
 * test walks one title through visitor, logged-in and VIP states, reloading the user between steps
 * so the gate sees the new state.
 */
package app.helper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.activity.book.BookDetailActivity;
import com.belrenix.ztdh.app.activity.book.ComicDetailActivity;
import com.belrenix.ztdh.app.activity.cash.ChargeVipActivity;
import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;
import com.belrenix.ztdh.app.activity.video.CSJShortVideoDetailActivity;
import com.belrenix.ztdh.app.activity.video.LocalShortVideoActivity;
import com.belrenix.ztdh.app.activity.video.ProviderVodPlaybackActivity;
import com.belrenix.ztdh.app.activity.video.RedfruitPlaybackActivity;
import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.BasePageBean2;
import com.library.net.bean.OpenVipBean;
import com.library.net.bean.VideoBack;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** VideoEntryHelper.openVideoByType: each kind to its screen, and the VIP gate in front of VIP titles. */
public class OpenVideoTest extends AppTestBase {

    /** The titles of a recommend group as the app lists them, by id. */
    private Map<Integer, VideoBack> group(int id) {
        BasePageBean2 bean = new BasePageBean2();
        bean.condition = id;
        bean.pageNum = 1;
        bean.pageSize = 40;
        // One page of 40 is read synchronously with blockingFirst, so a title beyond that page is
        // absent from the map.
        List<VideoBack> list = AppRepository.getInstance().getApiService().recommendSubList(bean).blockingFirst().getData().records;
        Map<Integer, VideoBack> out = new HashMap<>();
        for (VideoBack v : list) out.put(v.id, v);
        return out;
    }

    private String opened(HomeActivity home, VideoBack item) {
        VideoEntryHelper.openVideoByType(home, item);
        // A one-slot array lets the lambda store the intent it polls for.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0].getComponent().getClassName();
    }

    private void loadUser() {
        boolean[] done = new boolean[1];
        AppRepository.getInstance().getUserInfo(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean fromCache, Object data) {
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        }, true);
        // Blocks until the fetched user info is in place, so the next gate check sees it.
        waitUntil(() -> done[0]);
    }

    @Test
    public void eachKindOpensItsOwnScreen() {
        visitor();
        HomeActivity home = start(HomeActivity.class);
        // Groups 1, 2, 4, 5 and 6 supply the titles picked below by id.
        Map<Integer, VideoBack> picks = group(1);
        Map<Integer, VideoBack> fresh = group(2);
        Map<Integer, VideoBack> old = group(4);
        Map<Integer, VideoBack> books = group(5);
        Map<Integer, VideoBack> comics = group(6);
        // Seven titles, each expected to open a different activity.
        assertEquals(LocalShortVideoActivity.class.getName(), opened(home, picks.get(101)));
        assertEquals(CSJShortVideoDetailActivity.class.getName(), opened(home, old.get(105)));
        assertEquals(ProviderVodPlaybackActivity.class.getName(), opened(home, picks.get(501)));
        assertEquals(RedfruitPlaybackActivity.class.getName(), opened(home, fresh.get(602)));
        assertEquals(BookDetailActivity.class.getName(), opened(home, books.get(301)));
        assertEquals(ComicDetailActivity.class.getName(), opened(home, comics.get(401)));
        assertEquals(VideoDetailActivity.class.getName(), opened(home, picks.get(202)));
    }

    @Test
    public void aVipTitleSendsAVisitorToLoginAMemberWithoutVipToChargeAndPlaysForVip() {
        visitor();
        HomeActivity home = start(HomeActivity.class);
        // The user info is loaded first, so the gate works from the visitor's fresh profile.
        loadUser();
        VideoBack vipMovie = group(4).get(201);
        // Without a login, the gate stops at LoginCenterActivity.
        assertEquals(LoginCenterActivity.class.getName(), opened(home, vipMovie));

        login("13800000010");
        loadUser();
        // Logged in but without VIP, the same title opens the charge screen.
        assertEquals(ChargeVipActivity.class.getName(), opened(home, vipMovie));

        OpenVipBean order = new OpenVipBean();
        order.vipId = 1;
        order.payTypeEnum = "ALI";
        // Places a VIP order for plan 1 paid with ALI. testPayOrder is then called on the test
        // server, after which the reloaded user must have isVip set to 1.
        AppRepository.getInstance().getApiService().vipOpen(order).blockingFirst();
        server.testPayOrder(null);
        loadUser();
        assertEquals(1, AppRepository.getInstance().getUserInfo2().isVip);
        // As a VIP, the user gets the title played in VideoDetailActivity.
        assertEquals(VideoDetailActivity.class.getName(), opened(home, vipMovie));
    }
}
