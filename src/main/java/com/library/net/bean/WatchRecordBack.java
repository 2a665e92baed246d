/*
 * watchEpisode is a string while totalEpisode is an int, so the two cannot be compared without
 * parsing.
 */
package com.library.net.bean;

/** The last watched title (index/lastTimeRecord). */
public class WatchRecordBack {
    public int movieId;
    public String typeId;
    public String cover;
    public String name;
    public String watchEpisode;
    public int totalEpisode;
}
