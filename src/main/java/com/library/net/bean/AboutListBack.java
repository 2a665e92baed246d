package com.library.net.bean;

/** An about-us entry; flag is the essayEnum of its article. */
public class AboutListBack {
    public String name;
    public String flag;
}
