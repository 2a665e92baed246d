/*
 * Bottom popup of playback settings bound to one VideoDetailActivity. onCreate inflates the layout
 * named by getImplLayoutId and caches its views. It then highlights the buttons matching the
 * activity's stored screen and speed choices, sets the two seek bars from the stored head and tail
 * seconds, and attaches one listener per control. Each listener gets this popup and reaches the
 * views through the getters and the activity through the package-visible field. Speed choices are
 * written back to the activity with setSwitchAction, so the highlight is right the next time the
 * popup is built.
 */
package com.belrenix.ztdh.app.activity.video;

import android.content.Context;
import android.widget.TextView;

import com.belrenix.ztdh.app.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.warkiz.widget.IndicatorSeekBar;

public class MovieSettingPopup extends BottomPopupView {
    /**
     * Package-private rather than private, so listeners in this package can read popup.activity to
     * reach the player binding and the stored settings.
     */
    final VideoDetailActivity activity;

    public MovieSettingPopup(VideoDetailActivity videoDetailActivity, Context context) {
        super(context);
        this.activity = videoDetailActivity;
    }

    private TextView screen1Button;
    private TextView screen2Button;

    /**
     * Each view getter returns null until onCreate has run findViewById, so listeners must only
     * call them from click or seek callbacks.
     */
    public TextView getScreen1Button() {
        return screen1Button;
    }

    public TextView getScreen2Button() {
        return screen2Button;
    }

    public TextView getSpeed1Button() {
        return speed1Button;
    }

    public TextView getSpeed2Button() {
        return speed2Button;
    }

    public TextView getSpeed3Button() {
        return speed3Button;
    }

    public TextView getSpeed4Button() {
        return speed4Button;
    }

    public TextView getSpeed5Button() {
        return speed5Button;
    }

    public TextView getSpeed6Button() {
        return speed6Button;
    }

    public TextView getStartTime() {
        return startTimeView;
    }

    public TextView getEndTime() {
        return endTimeView;
    }

    private TextView speed1Button;
    private TextView speed2Button;
    private TextView speed3Button;
    private TextView speed4Button;
    private TextView speed5Button;
    private TextView speed6Button;
    private IndicatorSeekBar movieStartSeekBar;
    private TextView startTimeView;
    private IndicatorSeekBar movieEndSeekBar;
    private TextView endTimeView;

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_movie_setting_detaile;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The close icon gets a CompactDismissClickListener that holds this popup.
        findViewById(R.id.iv_dialogcountsclose).setOnClickListener(new CompactDismissClickListener(this));


        screen1Button = findViewById(R.id.screen_1);
        screen2Button = findViewById(R.id.screen_2);

        speed1Button = findViewById(R.id.speed_1);
        speed2Button = findViewById(R.id.speed_2);
        speed3Button = findViewById(R.id.speed_3);
        speed4Button = findViewById(R.id.speed_4);
        speed5Button = findViewById(R.id.speed_5);
        speed6Button = findViewById(R.id.speed_6);

        movieStartSeekBar = findViewById(R.id.movie_start);
        startTimeView = findViewById(R.id.start_time);
        movieEndSeekBar = findViewById(R.id.movie_end);
        endTimeView = findViewById(R.id.end_time);


        // A stored value of 1 highlights screen1 and 2 highlights screen2; any other value, for
        // example 0, leaves both with the default shape.
        screen1Button.setBackgroundResource(VideoDetailActivity.getWatchAdUserAction(activity) == 1 ? R.drawable.shape_impr_6dp : R.drawable.shape_default_6dp);
        screen2Button.setBackgroundResource(VideoDetailActivity.getWatchAdUserAction(activity) == 2 ? R.drawable.shape_impr_6dp : R.drawable.shape_default_6dp);
        // The speed index maps to buttons by position: 1 to speed1 through 6 to speed6. The shown
        // listeners store 1 for 0.75x, 2 for 1x, 3 for 1.25x and 4 for 1.5x, so a value outside 1
        // to 6 leaves no speed button highlighted.
        speed1Button.setBackgroundResource(VideoDetailActivity.getSwitchAction(activity) == 1 ? R.drawable.shape_impr_6dp : R.drawable.shape_default_6dp);
        speed2Button.setBackgroundResource(VideoDetailActivity.getSwitchAction(activity) == 2 ? R.drawable.shape_impr_6dp : R.drawable.shape_default_6dp);
        speed3Button.setBackgroundResource(VideoDetailActivity.getSwitchAction(activity) == 3 ? R.drawable.shape_impr_6dp : R.drawable.shape_default_6dp);
        speed4Button.setBackgroundResource(VideoDetailActivity.getSwitchAction(activity)  == 4 ? R.drawable.shape_impr_6dp : R.drawable.shape_default_6dp);
        speed5Button.setBackgroundResource(VideoDetailActivity.getSwitchAction(activity) == 5 ? R.drawable.shape_impr_6dp : R.drawable.shape_default_6dp);
        speed6Button.setBackgroundResource(VideoDetailActivity.getSwitchAction(activity) == 6 ? R.drawable.shape_impr_6dp : R.drawable.shape_default_6dp);
        // The seek listeners are registered before the setProgress calls below, which set each bar
        // from the seconds the activity has stored.
        movieStartSeekBar.setOnSeekChangeListener(new CompactStartSeekListener(this));
        movieEndSeekBar.setOnSeekChangeListener(new CompactEndSeekListener(this));
        movieStartSeekBar.setProgress(VideoDetailActivity.getSkipHeadSec(activity));
        movieEndSeekBar.setProgress(VideoDetailActivity.getSkipTailSec(activity));
        // screen1 selects the default scale and screen2 selects centre crop; each handler also
        // swaps the highlight between the two buttons.
        screen1Button.setOnClickListener(new ScreenScaleDefaultClickListener(this));
        screen2Button.setOnClickListener(new ScreenScaleFillClickListener(this));
        //视频速度：0.75X  1X 1.25X 1.5X
        speed1Button.setOnClickListener(new Speed075ClickListener(this));
        // Each speed listener highlights its own button, clears the other five, sets the player
        // speed and stores its index in the activity.
        speed2Button.setOnClickListener(new SpeedNormalClickListener(this));
        speed3Button.setOnClickListener(new Speed125ClickListener(this));
        speed4Button.setOnClickListener(new Speed15ClickListener(this));
        speed5Button.setOnClickListener(new CompactSpeed175ClickListener(this));
        speed6Button.setOnClickListener(new CompactSpeed2xClickListener(this));
    }



}
