package com.belrenix.ztdh.app.activity.video;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Shows the head skip in seconds while the bar moves and stores it when the user lets go.
 */
public class CompactStartSeekListener implements OnSeekChangeListener {
    private final MovieSettingPopup popup;

    public CompactStartSeekListener(MovieSettingPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        popup.getStartTime().setText(seekParams.progress + "秒");
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        VideoDetailActivity.saveSkipRecord(popup.activity, seekBar.getProgress(), VideoDetailActivity.getSkipTailSec(popup.activity));
    }
}
