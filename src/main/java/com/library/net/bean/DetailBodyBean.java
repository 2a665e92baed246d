package com.library.net.bean;

/** Request of play/movieDetails; episodeIndex is 0-based. */
public class DetailBodyBean {
    public int id;
    public String typeId;
    public String userId;
    public String episodeId;
    public String episodeIndex;
    public String playerId;
    public int source;
}
