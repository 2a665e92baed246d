/*
 * Gson-mapped request body holding a book's cover, name, history episode label and index, provider
 * book id and episode total.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

public class ProviderVodHistoryRequestBean {
    @SerializedName("cover")
    public String cover;
    @SerializedName("name")
    public String name;
    @SerializedName("historyEpisode")
    public String historyEpisode;
    @SerializedName("episodeIndex")
    public int episodeIndex;
    @SerializedName("providerBookId")
    public String providerBookId;
    @SerializedName("totalEpisode")
    public int totalEpisode;
}
