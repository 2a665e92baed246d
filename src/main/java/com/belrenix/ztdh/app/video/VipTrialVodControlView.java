/*
 * Extends the stock on-demand control bar so that a DramaVipGate governs seeking and resuming.
 * While a trial runs, the seek bar is disabled and dimmed, and this is re-checked on every
 * progress tick. A drag that starts anyway snaps back on release. A finished drag to a position
 * the gate refuses is moved to the current position during a trial, or to the gate's remaining
 * time otherwise. With no gate, the base behaviour is kept.
 */
package com.belrenix.ztdh.app.video;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.belrenix.ztdh.app.util.DramaVipGate;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videocontroller.component.VodControlView;

public final class VipTrialVodControlView extends VodControlView {
    public final DramaVipGate vipGate;
    /**
     * Set when a drag began during a trial, so that onStopTrackingTouch restores the bar instead
     * of seeking.
     */
    public boolean dragPending;

    public VipTrialVodControlView(Context context, DramaVipGate vipGate) {
        super(context);
        this.vipGate = vipGate;
    }

    @Override
    public void setProgress(int position, int duration) {
        super.setProgress(position, duration);
        updateSeekBarEnabled();
    }

    /**
     * Maps milliseconds onto the bar's range, clamped to 0..max: position 30000 of 120000 on a bar
     * of 1000 gives 250, and a zero duration or zero max gives 0.
     */
    public final int progressForPosition(long position, long duration, SeekBar seekBar) {
        if (duration <= 0 || seekBar.getMax() <= 0) return 0;
        return (int) Math.max(0, Math.min(seekBar.getMax(), position * seekBar.getMax() / duration));
    }

    public void updateSeekBarEnabled() {
        if (vipGate == null) return;
        boolean trialRunning = vipGate.isTrialRunning();
        SeekBar seekBar = findViewById(R.id.seekBar);
        if (seekBar != null) {
            seekBar.setEnabled(!trialRunning);
            seekBar.setAlpha(trialRunning ? 0.55f : 1f);
        }
    }

    @Override
    public void onClick(View view) {
        // A play tap while paused is swallowed when triggerPaywall reports it handled the tap;
        // every other click goes to the base class.
        if (view.getId() == R.id.iv_play && vipGate != null && !mControlWrapper.isPlaying() && vipGate.triggerPaywall()) {
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Progress updates and fade-out are left running so the bar keeps tracking playback during
        // a blocked drag.
        if (vipGate != null && vipGate.isTrialRunning()) {
            dragPending = true;
            updateSeekBarEnabled();
            return;
        }
        dragPending = false;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (dragPending) {
            // a blocked drag snaps the bar back to the current position
            dragPending = false;
            long position = mControlWrapper.getCurrentPosition();
            long duration = mControlWrapper.getDuration();
            seekBar.setProgress(progressForPosition(position, duration, seekBar));
            mControlWrapper.startProgress();
            mControlWrapper.startFadeOut();
            return;
        }
        long duration = mControlWrapper.getDuration();
        if (duration <= 0) return;
        // Converts the bar value to milliseconds: progress 500 of 1000 on a 120000 ms video seeks
        // to 60000.
        long newPosition = (duration * seekBar.getProgress()) / seekBar.getMax();
        if (vipGate != null && !vipGate.canPlay(newPosition)) {
            // During a trial the seek falls back to where playback already is; otherwise it is
            // moved to the gate's remaining time, and the bar is redrawn to match.
            newPosition = vipGate.isTrialRunning() ? mControlWrapper.getCurrentPosition() : vipGate.getRemainingMillis();
            seekBar.setProgress(progressForPosition(newPosition, duration, seekBar));
        }
        mControlWrapper.seekTo((int) newPosition);
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }
}
