package com.library.net.bean;

/** Request of feedback/add and cooperate/add. */
public class FeedBackBody {
    public String content;
    public String phone;
    public String name;
    public int type;
    public String img;
}
