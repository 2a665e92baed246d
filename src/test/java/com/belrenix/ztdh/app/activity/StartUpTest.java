package com.belrenix.ztdh.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;

import org.junit.Test;

import cache.CacheStore;

/** Start-up as a first-time user: privacy consent, a visitor token from the backend, then Home. */
public class StartUpTest extends AppTestBase {

    @Test
    public void firstLaunchAgreesToPrivacyGetsAVisitorTokenAndReachesHome() {
        SplashActivity splash = start(SplashActivity.class);
        View agree = splash.getWindow().getDecorView().findViewById(R.id.tv_sure);
        assertTrue(TextUtils.isEmpty(CacheStore.getToken(prefs())));

        agree.performClick();
        Intent[] home = new Intent[1];
        waitUntil(() -> (home[0] = nextStarted()) != null);

        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(CacheStore.isPrivacyAgreed(prefs()));
        assertFalse(TextUtils.isEmpty(CacheStore.getToken(prefs())));
        HomeActivity activity = start(HomeActivity.class, home[0]);
        assertFalse(activity.isFinishing());
    }
}
