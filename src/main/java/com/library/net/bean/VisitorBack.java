package com.library.net.bean;

/** A visitor session (user/visitorInfo). */
public class VisitorBack {
    public String token;
    public int id;
}
