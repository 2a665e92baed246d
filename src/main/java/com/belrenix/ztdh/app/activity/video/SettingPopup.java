/*
 * Builds a right-hand drawer that changes the scale, speed and head/tail skip of
 * VideoDetailActivity's player. On creation it wires each scale and speed button through parallel
 * id and value arrays, and highlights the current choices read from the activity's 1-based
 * settings. It also binds two seek bars that save the skip seconds when released. Button clicks
 * change the player directly through the activity's binding.
 */
package com.belrenix.ztdh.app.activity.video;

import android.content.Context;
import android.widget.TextView;

import com.belrenix.ztdh.app.R;
import com.lxj.xpopup.core.DrawerPopupView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Full-screen twin of MovieSettingPopup: the same scale, speed and head/tail skip settings in a
 * drawer on the right.
 */
public class SettingPopup extends DrawerPopupView {
    /**
     * SCREEN_IDS and SCALE_TYPES are parallel: the button at index i applies the scale at index i,
     * so both arrays must keep the same order and length.
     */
    private static final int[] SCREEN_IDS = {R.id.screen_1, R.id.screen_2};
    private static final int[] SCALE_TYPES = {VideoView.SCREEN_SCALE_DEFAULT, VideoView.SCREEN_SCALE_CENTER_CROP};
    /**
     * SPEED_IDS and SPEEDS are parallel, and index plus one is what setSwitchAction stores; for
     * example, speed_3 plays at 1.25x and stores 3.
     */
    private static final int[] SPEED_IDS = {R.id.speed_1, R.id.speed_2, R.id.speed_3, R.id.speed_4, R.id.speed_5, R.id.speed_6};
    private static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f};
    private final VideoDetailActivity activity;

    public SettingPopup(Context context, VideoDetailActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_movie_setting_detaile;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_dialogcountsclose).setOnClickListener(v -> dismiss());
        for (int i = 0; i < SCREEN_IDS.length; i++) {
            // Copied into a final local so each lambda keeps its own position rather than the loop
            // counter.
            final int index = i;
            findViewById(SCREEN_IDS[i]).setOnClickListener(v -> {
                mark(SCREEN_IDS, index);
                VideoDetailActivity.getBinding(activity).player.setScreenScaleType(SCALE_TYPES[index]);
            });
        }
        for (int i = 0; i < SPEED_IDS.length; i++) {
            final int index = i;
            findViewById(SPEED_IDS[i]).setOnClickListener(v -> {
                mark(SPEED_IDS, index);
                VideoDetailActivity.getBinding(activity).player.setSpeed(SPEEDS[index]);
                VideoDetailActivity.setSwitchAction(activity, index + 1);
            });
        }
        // Both values read here are 1-based, hence the minus one; a value outside 1 to the array
        // length highlights no button, because mark only highlights an exactly equal index.
        mark(SCREEN_IDS, VideoDetailActivity.getWatchAdUserAction(activity) - 1);
        mark(SPEED_IDS, VideoDetailActivity.getSwitchAction(activity) - 1);
        bindSkip(R.id.movie_start, R.id.start_time, true);
        bindSkip(R.id.movie_end, R.id.end_time, false);
    }

    /**
     * Gives the button at selected the highlighted background and every other id the default one,
     * so one button appears selected, or none for an out-of-range index.
     */
    private void mark(int[] ids, int selected) {
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setBackgroundResource(i == selected ? R.drawable.shape_impr_6dp : R.drawable.shape_default_6dp);
        }
    }

    /**
     * While the bar moves, it shows the value in seconds; on release it saves both skips, taking
     * the moved side from the bar and the other from the activity. For example, moving the head
     * bar to 15 with a stored tail of 30 saves (15, 30).
     */
    private void bindSkip(int barId, int textId, boolean head) {
        IndicatorSeekBar bar = findViewById(barId);
        TextView text = findViewById(textId);
        bar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                text.setText(seekParams.progress + "秒");
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                VideoDetailActivity.saveSkipRecord(activity,
                        head ? seekBar.getProgress() : VideoDetailActivity.getSkipHeadSec(activity),
                        head ? VideoDetailActivity.getSkipTailSec(activity) : seekBar.getProgress());
            }
        });
        // Starts the bar at the stored seconds for its own side.
        bar.setProgress(head ? VideoDetailActivity.getSkipHeadSec(activity) : VideoDetailActivity.getSkipTailSec(activity));
    }
}
