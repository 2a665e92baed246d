/*
 * Gson-mapped episode list for one book: a total count, the book id, and records of title, cover
 * and video id.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedfruitEpisodesBack {

    @SerializedName("total")
    public int total;
    @SerializedName("bookId")
    public String bookId;
    @SerializedName("records")
    public List<Record> records;

    public static class Record {

        @SerializedName("title")
        public String title;
        @SerializedName("cover")
        public String cover;
        @SerializedName("videoId")
        public String videoId;
    }
}
