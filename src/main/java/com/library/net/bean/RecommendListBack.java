/*
 * Gson-mapped recommendation group with an id, title, description, cover and sort order. It holds
 * a list of sub-items, and each sub-item carries its own ids, name, cover, episode count, type id
 * and source.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendListBack {

    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("cover")
    public String cover;
    @SerializedName("sort")
    public int sort;
    @SerializedName("recommendSubList")
    public List<RecommendSubListBack> recommendSubList;

    public static class RecommendSubListBack {

        @SerializedName("recommendSubId")
        public int recommendSubId;
        /**
         * The item id is a String, while recommendSubId is an int; both come from the response.
         */
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("cover")
        public String cover;
        @SerializedName("totalEpisode")
        public long totalEpisode;
        @SerializedName("sort")
        public int sort;
        @SerializedName("typeId")
        public String typeId;
        /**
         * Defaults to "0" when the response has no source key, because Gson runs this initializer
         * through the implicit no-arg constructor.
         */
        @SerializedName("source")
        public String source = "0";
    }
}
