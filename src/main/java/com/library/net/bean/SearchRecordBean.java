/*
 * A search record; unlike RankListBack, movieId here is a string.
 */
package com.library.net.bean;

public class SearchRecordBean {
    public String movieId;
    public String movieName;
    public String typeId;
}
