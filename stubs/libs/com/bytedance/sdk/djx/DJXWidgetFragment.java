// Part of the short-drama SDK stand-in (com.bytedance.sdk.djx, not served here): the drama-detail
// and draw widgets. A page is one episode of one of the SDK's dramas shown as text; a tap goes to the
// next page (or retries the unlock of a locked one). The detail widget pages through the episodes
// of one drama, the draw feed through episode 1 of each of the SDK's dramas. Pages past the free
// count ask the app's unlock listener. Playback is simulated: the position advances with elapsed
// time while the page plays, and the listeners hear page changes, play, pause, continue, seek and
// the position reached.
package com.bytedance.sdk.djx;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DJXWidgetFragment extends Fragment implements IDJXWidget {
    private final List<DJXDrama> dramas = new ArrayList<>();
    private boolean detail;
    private DJXDramaDetailConfig config;
    private IDJXDramaListener listener = new IDJXDramaListener() {
    };
    private IDJXAdListener adListener = new IDJXAdListener() {
    };
    private boolean backHidden = true;
    private View.OnClickListener backListener;
    private final Set<String> unlocked = new HashSet<>();
    private int page;
    private long position;
    private long playingSince = -1;
    private boolean started;
    private boolean unlocking;
    private FrameLayout root;
    private TextView label;
    private View custom;

    static DJXWidgetFragment detail(DJXWidgetDramaDetailParams params) {
        DJXWidgetFragment f = new DJXWidgetFragment();
        f.detail = true;
        f.dramas.add(DJXSdk.drama(params.dramaId));
        f.page = Math.max(0, Math.min(params.index, f.pageCount()) - 1);
        f.position = params.currentDuration;
        f.setOptions(params.config, null, null);
        if (params.config != null) {
            f.backHidden = params.config.backHidden;
            f.backListener = params.config.backListener;
        }
        return f;
    }

    static DJXWidgetFragment draw(DJXWidgetDrawParams params) {
        DJXWidgetFragment f = new DJXWidgetFragment();
        f.dramas.addAll(DJXSdk.LIBRARY.values());
        f.setOptions(params.detailConfig, params.listener, params.adListener);
        f.backHidden = params.closeHidden;
        f.backListener = params.closeListener;
        return f;
    }

    private void setOptions(DJXDramaDetailConfig config, IDJXDramaListener listener, IDJXAdListener adListener) {
        this.config = config;
        if (listener == null && config != null) {
            listener = config.listener;
        }
        if (adListener == null && config != null) {
            adListener = config.adListener;
        }
        if (listener != null) {
            this.listener = listener;
        }
        if (adListener != null) {
            this.adListener = adListener;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(requireContext());
        root.setBackgroundColor(0xFF263238);
        label = new TextView(requireContext());
        label.setTextColor(Color.WHITE);
        label.setTextSize(20);
        label.setGravity(Gravity.CENTER);
        root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOnClickListener(v -> {
            if (locked(page)) {
                startUnlock();
            } else if (page + 1 < pageCount()) {
                showPage(page + 1, 0);
            }
        });
        if (!backHidden && backListener != null) {
            TextView back = new TextView(requireContext());
            back.setText("返回");
            back.setTextColor(Color.WHITE);
            back.setPadding(32, 32, 32, 32);
            back.setOnClickListener(backListener);
            root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (root == null || pageCount() == 0) {
            return;
        }
        if (!started) {
            started = true;
            listener.onDJXRequestStart(new HashMap<>());
            listener.onDJXRequestSuccess(new ArrayList<>(dramas));
            showPage(page, position);
        } else if (!isHidden() && getUserVisibleHint()) {
            resumePlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlay();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pausePlay();
        } else {
            resumePlay();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            resumePlay();
        } else {
            pausePlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root = null;
        label = null;
        custom = null;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void seekTo(long millis) {
        position = millis;
        if (playingSince >= 0) {
            playingSince = SystemClock.elapsedRealtime();
        }
        listener.onDJXSeekTo(page, millis);
    }

    @Override
    public void setCurrentDramaIndex(int index) {
        int target = Math.max(0, Math.min(index, pageCount()) - 1);
        if (started && root != null) {
            showPage(target, 0);
        } else {
            page = target;
            position = 0;
        }
    }

    private int pageCount() {
        return detail ? dramas.get(0).total : dramas.size();
    }

    private DJXDrama dramaAt(int p) {
        return detail ? dramas.get(0) : dramas.get(p);
    }

    /** The 1-based episode shown on page p. */
    private int episodeAt(int p) {
        return detail ? p + 1 : 1;
    }

    private boolean locked(int p) {
        return config != null && config.unlockListener != null && episodeAt(p) > config.freeSet
                && !unlocked.contains(dramaAt(p).id + ":" + episodeAt(p));
    }

    private Map<String, Object> pageInfo(int p) {
        DJXDrama drama = dramaAt(p);
        int index = episodeAt(p);
        Map<String, Object> info = new HashMap<>();
        info.put("drama_id", drama.id);
        // One numeric id per episode that fits an int.
        info.put("group_id", (drama.id * 1000 + index) % Integer.MAX_VALUE);
        info.put("index", index);
        info.put("total", drama.total);
        info.put("title", drama.title);
        info.put("type", "短剧");
        info.put("desc", drama.title + " 第" + index + "集");
        info.put("cover_image", "");
        return info;
    }

    private long currentPosition() {
        return playingSince < 0 ? position : position + SystemClock.elapsedRealtime() - playingSince;
    }

    private void showPage(int p, long startAt) {
        if (playingSince >= 0) {
            listener.onDurationChange(currentPosition());
        }
        playingSince = -1;
        unlocking = false;
        page = p;
        position = startAt;
        Map<String, Object> info = pageInfo(p);
        if (custom != null) {
            root.removeView(custom);
        }
        custom = listener.createCustomView(root, info);
        if (custom != null) {
            root.addView(custom);
        }
        updateLabel();
        listener.onDJXPageChange(p, info);
        if (locked(p)) {
            startUnlock();
        } else {
            play();
        }
    }

    private void updateLabel() {
        if (label != null) {
            DJXDrama drama = dramaAt(page);
            label.setText(drama.title + "\n第" + episodeAt(page) + "集 / 共" + drama.total + "集"
                    + (locked(page) ? "\n未解锁" : ""));
        }
    }

    private void play() {
        playingSince = SystemClock.elapsedRealtime();
        listener.onDJXVideoPlay(pageInfo(page));
    }

    private void pausePlay() {
        if (playingSince < 0) {
            return;
        }
        position = currentPosition();
        playingSince = -1;
        listener.onDurationChange(position);
        listener.onDJXVideoPause(pageInfo(page));
    }

    private void resumePlay() {
        if (!started || root == null || playingSince >= 0 || locked(page)) {
            return;
        }
        playingSince = SystemClock.elapsedRealtime();
        listener.onDJXVideoContinue(pageInfo(page));
    }

    /** Asks the app's unlock listener to unlock the current page, then plays it once unlocked. */
    private void startUnlock() {
        if (unlocking) {
            return;
        }
        unlocking = true;
        int p = page;
        DJXDrama drama = dramaAt(p);
        Map<String, Object> info = pageInfo(p);
        IDJXDramaUnlockListener unlock = config.unlockListener;
        unlock.unlockFlowStart(drama, confirmed -> {
            if (config.adMode == DJXDramaUnlockAdMode.MODE_COMMON) {
                unlock.showCustomAd(drama, new IDJXDramaUnlockListener.CustomAdCallback() {
                    private boolean done;

                    @Override
                    public void onShow(String adId) {
                        adListener.onDJXAdShow(info);
                    }

                    @Override
                    public void onRewardVerify(DJXRewardAdResult result) {
                        if (!done) {
                            done = true;
                            finishUnlock(p, confirmed.lockSet, result.verified, info);
                        }
                    }
                });
            } else {
                adListener.onDJXAdShow(info);
                adListener.onDJXAdPlayComplete(info);
                adListener.onRewardVerify(info);
                finishUnlock(p, confirmed.lockSet, true, info);
            }
        }, info);
    }

    private void finishUnlock(int p, int count, boolean verified, Map<String, Object> info) {
        DJXDrama drama = dramaAt(p);
        if (verified) {
            for (int i = 0; i < Math.max(1, count); i++) {
                unlocked.add(drama.id + ":" + (episodeAt(p) + i));
            }
        }
        config.unlockListener.unlockFlowEnd(drama, verified ? null
                : IDJXDramaUnlockListener.UnlockErrorStatus.REWARD_NOT_VERIFIED, info);
        if (p == page && unlocking) {
            unlocking = false;
            updateLabel();
            if (verified && root != null) {
                play();
            }
        }
    }
}
