package com.belrenix.ztdh.app.activity.video;

import android.content.Context;
import android.text.TextUtils;

import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.RedfruitEpisodesBack;
import com.library.net.bean.RedfruitPlayBack;
import com.library.net.bean.VideoBack;

import java.util.ArrayList;

import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The "hongguo" (source 2) player: the provider player's screen, with the episode list from
 * redfruitEpisodes and each episode's URL resolved by redfruitParse when it is played. Like and
 * collect are not offered for this source, as in the home feed.
 */
public class RedfruitPlaybackActivity extends ProviderVodPlaybackActivity {
    /** The pending redfruitParse request's episode; older answers are dropped. */
    private int parsingIndex = -1;

    /** An episode whose URL is looked up by its videoId when it is first played. */
    public static class RedfruitEpisode extends VideoBack.ProviderEpisodeBack {
        public String videoId;
    }

    public static void start(Context context, VideoBack back) {
        context.startActivity(buildIntent(context, back, RedfruitPlaybackActivity.class));
    }

    @Override
    String trialKeyPrefix() {
        return "redfruit:";
    }

    @Override
    void requestEpisodes() {
        AppRepository.getInstance().getApiService().redfruitEpisodes(providerBookId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRedfruitEpisodes, this::onEpisodesError);
    }

    private void onRedfruitEpisodes(BaseResponse<RedfruitEpisodesBack> response) {
        if (isFinishing() || isDestroyed()) return;
        loadingEpisodes = false;
        RedfruitEpisodesBack back = response == null || response.getCode() != 200 ? null : response.getData();
        VideoBack data = null;
        if (back != null) {
            data = new VideoBack();
            data.providerBookId = TextUtils.isEmpty(back.bookId) ? providerBookId : back.bookId;
            data.totalEpisode = back.total;
            data.providerEpisodes = new ArrayList<>();
            if (back.records != null) {
                for (RedfruitEpisodesBack.Record record : back.records) {
                    RedfruitEpisode episode = new RedfruitEpisode();
                    episode.title = record.title;
                    episode.videoId = record.videoId;
                    data.providerEpisodes.add(episode);
                }
            }
        }
        showEpisodes(data);
    }

    @Override
    public void playEpisodeAt(int index) {
        if (released || episodes == null || index < 0 || index >= episodes.size()) return;
        Object item = episodes.get(index);
        if (!(item instanceof RedfruitEpisode) || !TextUtils.isEmpty(((RedfruitEpisode) item).url)) {
            parsingIndex = -1;
            super.playEpisodeAt(index);
            return;
        }
        RedfruitEpisode episode = (RedfruitEpisode) item;
        parsingIndex = index;
        AppRepository.getInstance().getApiService().redfruitParse(episode.videoId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onEpisodeParsed(index, episode, response), throwable -> onEpisodeParsed(index, episode, null));
    }

    private void onEpisodeParsed(int index, RedfruitEpisode episode, BaseResponse<RedfruitPlayBack> response) {
        if (isFinishing() || isDestroyed() || index != parsingIndex) return;
        RedfruitPlayBack play = response == null || response.getCode() != 200 ? null : response.getData();
        if (play != null && !TextUtils.isEmpty(play.url)) episode.url = play.url;
        // Without a URL the base shows its "cannot play" toast and keeps the index.
        super.playEpisodeAt(index);
    }

    @Override
    public void onZanClick() {
        ToastUtil.showCenterToast(this, "该来源内容暂不支持点赞");
    }

    @Override
    public void onCollectClick() {
        ToastUtil.showCenterToast(this, "该来源内容暂不支持收藏");
    }
}
