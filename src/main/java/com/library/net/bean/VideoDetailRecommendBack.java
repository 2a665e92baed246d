package com.library.net.bean;

/** A guessLike item; movieId is a numeric string. */
public class VideoDetailRecommendBack {
    public String movieId;
    public String typeId;
    public String name;
    public String cover;
}
