package com.library.net.bean;

/** Request of ad/collectUserAd; userAction 1 = about to watch, 0 = reward granted. */
public class WatchAdRequestBean {
    public String adConfigId;
    public String adId;
    public int userAction;
}
