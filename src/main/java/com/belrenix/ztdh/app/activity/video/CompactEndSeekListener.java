package com.belrenix.ztdh.app.activity.video;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Shows the tail skip in seconds while the bar moves and stores it when the user lets go.
 */
public class CompactEndSeekListener implements OnSeekChangeListener {
    private final MovieSettingPopup popup;

    public CompactEndSeekListener(MovieSettingPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        popup.getEndTime().setText(seekParams.progress + "秒");
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        VideoDetailActivity.saveSkipRecord(popup.activity, VideoDetailActivity.getSkipHeadSec(popup.activity), seekBar.getProgress());
    }
}
