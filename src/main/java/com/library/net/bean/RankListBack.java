/*
 * One rank-list item: movieId is an int, while typeId and source stay strings as received.
 */
package com.library.net.bean;

public class RankListBack {
    public int movieId;
    public String typeId;
    public String source;
    public String name;
    public String cover;
    public String desc;
    public String area;
    public String year;
    public String type;
}
