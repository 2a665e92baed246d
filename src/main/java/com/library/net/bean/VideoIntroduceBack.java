package com.library.net.bean;

/** Description of a movie, book or comic (play/movieDesc). classify is a comma-separated list. */
public class VideoIntroduceBack {
    public String name;
    public String introduce;
    public String classify;
    public String cover;
    public String filings;
    public String area;
    public String director;
    public String score;
    public String star;
    public String watch;
    public String year;
}
