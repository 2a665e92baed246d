package com.belrenix.ztdh.app.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.R;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The drama players built on the short-drama SDK stand-in: free episodes play, later ones unlock by a reward ad. */
public class SdkDramaPlayerTest extends PlayerTestBase {

    /** The SDK widget's page text ("Drama 7001\n第1集 / 共30集", plus "未解锁" while locked). */
    static String widgetText(android.app.Activity a) {
        ViewGroup root = (ViewGroup) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.content).getView();
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void csjPlayerPlaysTheServersDramaAndUnlocksALaterEpisodeByRewardAd() {
        login("13800000021");
        CSJShortVideoDetailActivity.startActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "S1", 105,
                DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT, "");
        Intent intent = nextStarted();
        CSJShortVideoDetailActivity a = Robolectric.buildActivity(CSJShortVideoDetailActivity.class, intent).setup().get();
        waitUntil(() -> a.mViewBinding.tvMore.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Drama 7001", a.mViewBinding.tvTitle.getText().toString());
        assertEquals("Drama 7001\n第1集 / 共30集", widgetText(a));

        waitUntil(() -> a.introduceBack != null);
        a.mViewBinding.tvMore.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = a.getWindow().getDecorView().findViewById(R.id.dialogcountRecyclerview);
        assertEquals(30, grid.getAdapter().getItemCount());
        grid.measure(1000, 4000);
        grid.layout(0, 0, 1000, 4000);
        grid.scrollToPosition(24);
        grid.measure(1000, 4000);
        grid.layout(0, 0, 1000, 4000);
        grid.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.rl_type).performClick();

        // Episode 25 is past the 20 free ones: the reward ad of the ad stand-in unlocks it and it plays.
        waitUntil(() -> a.episodeIndex == 25);
        assertEquals("Drama 7001\n第25集 / 共30集", widgetText(a));
        assertFalse(widgetText(a).contains("未解锁"));
    }
}
