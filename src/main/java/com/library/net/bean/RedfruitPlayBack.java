/*
 * Gson-mapped playback result for one video: total, book id, video id, title and url.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

public class RedfruitPlayBack {

    @SerializedName("total")
    public int total;
    @SerializedName("bookId")
    public String bookId;
    @SerializedName("videoId")
    public String videoId;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
}
