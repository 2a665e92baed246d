/*
 * Holds one video entry as parsed from JSON by Gson, with @SerializedName tying each field to its
 * key, and implements Serializable so whole entries, including their label and provider episode
 * lists, can go through Java serialization. Nested beans model the label list, each label's
 * function list, provider episode links and a fee block. Some fields have no annotation, and a
 * private checked flag with accessors sits beside the parsed data, so one instance carries both
 * server values and client-side state.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VideoBack implements Serializable {

    @SerializedName("rank")
    public int rank;
    @SerializedName("rankNum")
    public int rankNum;
    @SerializedName("area")
    public String area;
    @SerializedName("classify")
    public String classify;
    @SerializedName("cover")
    public String cover;
    @SerializedName("desc")
    public String desc;
    @SerializedName("filings")
    public String filings = "";

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name = "";
    @SerializedName("publishTime")
    public String publishTime;
    @SerializedName("source")
    public String source;
    @SerializedName("totalEpisode")
    public int totalEpisode;
    @SerializedName("type")
    public String type;
    @SerializedName("url")
    public String url;
    @SerializedName("year")
    public String year;
    @SerializedName("historyEpisode")
    public String historyEpisode;
    @SerializedName("episodeIndex")
    public int episodeIndex;
    /**
     * Filled from either "providerTypeId" or "type_id"; if a payload carries both, Gson keeps
     * whichever appears last.
     */
    @SerializedName(value = "providerTypeId", alternate = {"type_id"})
    public String providerTypeId;

    @SerializedName("typeId")
    public String typeId;
    @SerializedName("movieId")
    public String movieId;
    @SerializedName("providerBookId")
    public String providerBookId;
    @SerializedName("providerVideoId")
    public String providerVideoId;

    @SerializedName("collectNum")
    public int collectNum;
    @SerializedName("hotNum")
    public int hotNum;
    @SerializedName("playNum")
    public int playNum;
    @SerializedName("playTotalNum")
    public int playTotalNum;

    @SerializedName("labelList")
    public List<LabelListBean> labelList;

    @SerializedName("hotSreachNum")
    public int hotSreachNum;

    @SerializedName("sort")
    public int sort;

    @SerializedName("vipRequired")
    public boolean vipRequired;

    @SerializedName("providerEpisodes")
    public List<ProviderEpisodeBack> providerEpisodes;

    /**
     * These constants are static, so Gson skips them when reading or writing JSON.
     */
    public static final String FREE_EPISODE = "FREE_EPISODE";
    public static final String UNLOCK_ALL = "UNLOCK_ALL";
    public static final String UNLOCK_ONE = "UNLOCK_ONE";
    public static final String CUSTOMIZE = "CUSTOMIZE";

    /**
     * Without an annotation, Gson matches this field against the literal key "ListType"; an absent
     * key leaves it at 0.
     */
    public int ListType;

    /**
     * Typed as VideoDetailBack.ShortFeeBean, which implements Serializable, rather than the nested
     * ShortFeeBean below, which does not; Java serialization of a VideoBack needs every
     * non-transient field value to be serializable.
     */
    @SerializedName("shortFee")
    public VideoDetailBack.ShortFeeBean shortFee;

    /**
     * Private and unannotated, yet Gson still reads and writes it under the key "checked"; it
     * defaults to false.
     */
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static class LabelListBean implements Serializable {

        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("flag")
        public String flag;
        @SerializedName("weight")
        public int weight;
        @SerializedName("createTime")
        public String createTime;
        /**
         * The JSON key is matched character for character, so the annotation string must stay
         * exactly as the payload spells it.
         */
        @SerializedName("LabelFuncitonList")
        public List<LabelFunctionBean> LabelFuncitonList;

    }

    public static class LabelFunctionBean implements Serializable {

        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("flag")
        public String flag;
        @SerializedName("task_num")
        public String task_num;
    }

    public static class ProviderEpisodeBack implements Serializable {
        @SerializedName(value = "title")
        public String title;
        @SerializedName(value = "url")
        public String url;
    }

    public static class ShortFeeBean {

        @SerializedName("shortId")
        public String episode;

        @SerializedName("freeEpisode")
        public int freeEpisode;

        @SerializedName("unlockAll")
        public String unlockAll;

        @SerializedName("unlockOne")
        public String unlockOne;
    }

}
