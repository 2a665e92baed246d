package com.library.net.bean;

/** Request of play/historyMovie; watchDuration in seconds. */
public class HistoryRequestBean {
    public int id;
    public String typeId;
    public String episode;
    public int watchDuration;
    public int playerId;
}
