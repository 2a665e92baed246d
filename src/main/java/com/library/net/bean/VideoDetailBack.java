/*
 * Models a video's detail payload as Gson reads it: series metadata, the fee block, the current,
 * previous and next episode, the full episode list and the list of player sources. Every class
 * implements Serializable, so a parsed detail can go through Java serialization whole. The four
 * episode classes carry the same four keys but are separate types, so moving data between them
 * means copying fields one by one. SourceDTO adds a client-side selection flag next to its parsed
 * fields.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VideoDetailBack implements Serializable {

    @SerializedName("id")
    public int id;
    /**
     * An int here, while VideoBack.source is a String, so moving the value between the two beans
     * needs a conversion.
     */
    @SerializedName("source")
    public int source;
    @SerializedName("cover")
    public String cover;
    @SerializedName("desc")
    public String desc;
    @SerializedName("episodeIndex")
    public int episodeIndex;
    @SerializedName("name")
    public String name;
    @SerializedName("totalEpisode")
    public int totalEpisode;
    @SerializedName("url")
    public String url;
    @SerializedName("year")
    public String year;
    @SerializedName("area")
    public String area;
    @SerializedName("classify")
    public String classify;
    @SerializedName("currentEpisode")
    public CurrentEpisodeDTO currentEpisode;
    @SerializedName("vipRequired")
    public boolean vipRequired;
    @SerializedName("typeId")
    public String typeId;
    @SerializedName("shortFee")
    public ShortFeeBean shortFee;
    @SerializedName("previousEpisode")
    public PreviousEpisodeDTO previousEpisode;
    @SerializedName("nextEpisode")
    public NextEpisodeDTO nextEpisode;
    @SerializedName("playerId")
    public int playerId;
    @SerializedName("thirdPlayId")
    public int thirdPlayId;
    @SerializedName("episodeList")
    public List<EpisodeListDTO> episodeList;
    @SerializedName("moviePlayerList")
    public List<SourceDTO> moviePlayerList;
    @SerializedName("filings")
    public String filings;
    @SerializedName(value = "labelRVO")
    public List<VideoBack.LabelListBean> labelRVO;

    public static class CurrentEpisodeDTO implements Serializable {
        @SerializedName("episode")
        public String episode;
        @SerializedName("id")
        public int id;
        @SerializedName("lock")
        public boolean lock;
        @SerializedName("url")
        public String url;
    }

    /**
     * Same keys as VideoBack.ShortFeeBean, but this one implements Serializable, which lets
     * VideoBack hold it in a field without breaking Java serialization.
     */
    public static class ShortFeeBean implements Serializable {

        @SerializedName("shortId")
        public String episode;

        @SerializedName("freeEpisode")
        public int freeEpisode;

        @SerializedName("unlockAll")
        public String unlockAll;

        @SerializedName("unlockOne")
        public String unlockOne;
    }

    public static class PreviousEpisodeDTO implements Serializable {
        @SerializedName("episode")
        public String episode;
        @SerializedName("id")
        public int id;
        @SerializedName("lock")
        public boolean lock;
        @SerializedName("url")
        public String url;
    }

    public static class NextEpisodeDTO implements Serializable {
        @SerializedName("episode")
        public String episode;
        @SerializedName("id")
        public int id;
        @SerializedName("lock")
        public boolean lock;
        @SerializedName("url")
        public String url;
    }

    public static class SourceDTO implements Serializable {
        @SerializedName("episodeTotal")
        public int episodeTotal;
        @SerializedName("id")
        public int id;
        @SerializedName("moviePlayerName")
        public String moviePlayerName;
        @SerializedName("typeId")
        public String typeId;
        /**
         * Public and unannotated, so Gson maps it to the key "isSelect" and code can bypass the
         * accessors; it defaults to false.
         */
        public boolean isSelect;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    public static class EpisodeListDTO implements Serializable {
        @SerializedName("episode")
        public String episode;
        @SerializedName("id")
        public int id;
        @SerializedName("lock")
        public boolean lock;
        @SerializedName("url")
        public String url;
    }

}
