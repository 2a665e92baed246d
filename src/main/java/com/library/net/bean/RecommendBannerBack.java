package com.library.net.bean;

/** A home banner; an empty typeId means a web link (jumpUrl), else targetId is a numeric id. */
public class RecommendBannerBack {
    public int id;
    public String name;
    public int sort;
    public String img;
    public String jumpUrl;
    public String typeId;
    public String targetId;
}
