package com.belrenix.ztdh.app.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.OpenVipBean;
import com.library.net.http.ApiService;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Helpers of the playback tests: the backend's video files for the shadow MediaPlayer, users, time. */
public abstract class PlayerTestBase extends AppTestBase {

    /** Registers a title's episode files (60 s each) so playback reaches "prepared". */
    void media(int id, int episodes) {
        media(id, episodes, 60_000);
    }

    void media(int id, int episodes, int millis) {
        for (int n = 1; n <= episodes; n++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "com/media/" + id + "/" + n + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
    }

    static ApiService api() {
        return AppRepository.getInstance().getApiService();
    }

    static BasePageBean page() {
        BasePageBean bean = new BasePageBean();
        bean.pageNum = 1;
        bean.pageSize = 10;
        return bean;
    }

    /** Loads the signed-in user into the app's repository, as Home does after start-up. */
    void loadUser() {
        AppRepository.getInstance().userInfo = null;
        AppRepository.getInstance().getUserInfo(null, true);
        waitUntil(() -> AppRepository.getInstance().getUserInfo2() != null);
    }

    /** A logged-in user who bought the first VIP plan: the app's order, paid by the stand-in's test call. */
    void vip(String phone) {
        login(phone);
        OpenVipBean order = new OpenVipBean();
        order.payTypeEnum = "ALI";
        order.vipId = 1;
        api().vipOpen(order).blockingFirst();
        server.testPayOrder(null);
        loadUser();
        assertEquals(1, AppRepository.getInstance().getUserInfo2().isVip);
    }

    /** Lets playback run for the given time in 250 ms steps. */
    void play(int seconds) {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }
}
