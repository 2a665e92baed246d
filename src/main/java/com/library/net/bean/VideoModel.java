/*
 * Holds one item for a video list or player in client-side form: text and links, counters, episode
 * position, and per-item flags such as ad, lock, like, collect, selection and loading state. The
 * class has no Gson annotations and no logic; values enter through its setters or through direct
 * access to its package-private fields from classes in the same package. It implements
 * Serializable, so every value it holds, including the provider episode list, must be serializable
 * for Java serialization to succeed.
 */
package com.library.net.bean;

import java.io.Serializable;
import java.util.List;

public class VideoModel implements Serializable {
    /**
     * A String here, while VideoBack.id is an int, so copying between the two needs a conversion;
     * videoId and espId below are ints.
     */
    String id;
    String title;   // 标题
    String providerBookId;
    String thumb;   // 缩略图
    String url;
    String typeId;
    String classify;
    String desc;
    String providerEpisodeTitle;//当前剧集
    String filings;
    int totalEpisode; // 总剧集数
    int videoId;    // 视频ID
    int index; // 点击视频index
    int source;
    int forward;    // 转发数
    int shareNum;   // 分享数
    int collectNum; // 收藏数
    int zanNum; // 点赞数
    int hotNum; // 热度
    int rank;
    int providerEpisodeIndex;
    int espId;  // 剧集 Id

    /**
     * Every boolean flag is false on a new instance, so an item counts as not an ad, unlocked, not
     * liked, not collected, not selected and not loading until a setter changes it.
     */
    boolean isAd;   // 是否为广告
    boolean isLock; // 是否锁定
    boolean isZan; // 是否点赞
    boolean isCollect; // 是否收藏
    boolean isSelect;   // 是否选择
    boolean isNeedToWatchExcitationAd; // 是否需要激励
    boolean providerPlaybackLoading; // 本剧播放入口是否正在拉取数据
    int listType;
    /**
     * Holds whatever list the setter receives without copying, so later changes the caller makes
     * to that list are visible here too.
     */
    List<VideoBack.ProviderEpisodeBack> providerEpisodes;

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public String getProviderBookId() {
        return providerBookId;
    }

    public void setProviderBookId(String providerBookId) {
        this.providerBookId = providerBookId;
    }

    public int getProviderEpisodeIndex() {
        return providerEpisodeIndex;
    }

    public void setProviderEpisodeIndex(int providerEpisodeIndex) {
        this.providerEpisodeIndex = providerEpisodeIndex;
    }

    public String getProviderEpisodeTitle() {
        return providerEpisodeTitle;
    }

    public void setProviderEpisodeTitle(String providerEpisodeTitle) {
        this.providerEpisodeTitle = providerEpisodeTitle;
    }

    /**
     * Returns the stored list itself, which is null until the setter has been called.
     */
    public List<VideoBack.ProviderEpisodeBack> getProviderEpisodes() {
        return providerEpisodes;
    }

    public void setProviderEpisodes(List<VideoBack.ProviderEpisodeBack> providerEpisodes) {
        this.providerEpisodes = providerEpisodes;
    }

    public boolean isProviderPlaybackLoading() {
        return providerPlaybackLoading;
    }

    public void setProviderPlaybackLoading(boolean providerPlaybackLoading) {
        this.providerPlaybackLoading = providerPlaybackLoading;
    }

    /**
     * The setter drops the leading "is" from the field name, as setZan, setCollect, setAd, setLock
     * and setSelect do below, while each getter keeps it.
     */
    public boolean isNeedToWatchExcitationAd() {
        return isNeedToWatchExcitationAd;
    }

    public void setNeedToWatchExcitationAd(boolean needToWatchExcitationAd) {
        isNeedToWatchExcitationAd = needToWatchExcitationAd;
    }

    public String getFilings() {
        return filings;
    }

    public void setFilings(String filings) {
        this.filings = filings;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns null until setId is called, since the field has no initializer.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getEspId() {
        return espId;
    }

    public void setEspId(int espId) {
        this.espId = espId;
    }

    public int getHotNum() {
        return hotNum;
    }

    public void setHotNum(int hotNum) {
        this.hotNum = hotNum;
    }

    /**
     * isCollect and collectNum are separate fields; setting one leaves the other unchanged, so a
     * toggle that should move the count has to call both setters.
     */
    public boolean isCollect() {
        return isCollect;
    }
    public void setCollect(boolean collect) {
        isCollect = collect;
    }
    public int getCollectNum() {
        return collectNum;
    }
    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }
    /**
     * Like the collect pair, isZan and zanNum change independently: setZan(true) does not raise
     * zanNum.
     */
    public boolean isZan() {
        return isZan;
    }
    public void setZan(boolean zan) {
        isZan = zan;
    }
    public int getZanNum() {
        return zanNum;
    }
    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }
    public int getSource() {
        return source;
    }
    public void setSource(int source) {
        this.source = source;
    }
    public int getTotalEpisode() {
        return totalEpisode;
    }
    public void setTotalEpisode(int totalEpisode) {
        this.totalEpisode = totalEpisode;
    }
    /**
     * Nothing here checks index against a list size or totalEpisode; any int, including negatives,
     * is stored as given.
     */
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public int getVideoId() {
        return videoId;
    }
    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
    public int getShareNum() {
        return shareNum;
    }
    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }
    public int getForward() {
        return forward;
    }
    public void setForward(int forward) {
        this.forward = forward;
    }
    public boolean isAd() {
        return isAd;
    }
    public void setAd(boolean ad) {
        isAd = ad;
    }
    public boolean isLock() {
        return isLock;
    }
    public void setLock(boolean lock) {
        isLock = lock;
    }
    public boolean isSelect() {
        return isSelect;
    }
    public void setSelect(boolean select) {
        isSelect = select;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getThumb() {
        return thumb;
    }
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
