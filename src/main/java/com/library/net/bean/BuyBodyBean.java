package com.library.net.bean;

/** Request of play/buyEpisode; episodeIndex is 0-based. */
public class BuyBodyBean {
    public int shortId;
    public boolean allUnlock;
    public String episodeIndex;
    public String payTypeEnum;
}
