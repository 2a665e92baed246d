/*
 * Gson-mapped page of results of element type T, with page counters, a total and a snapshot token.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListBack<T> {
    /**
     * alternate lets Gson fill records from either a "records" key or a "list" key; pages works
     * the same way with "pagecount".
     */
    @SerializedName(value = "records", alternate = "list")
    public List<T> records;

    @SerializedName(value = "pages", alternate = "pagecount")
    public int pages;
    @SerializedName("page")
    public int page;
    @SerializedName("limit")
    public int limit;

    @SerializedName("total")
    public long total;

    @SerializedName("snapshotToken")
    public String snapshotToken;
}
