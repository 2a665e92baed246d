package com.library.net.bean;

/** Request of play/praiseMovie; action 1 = praise, 0 = undo. */
public class PraiseRequestBean {
    public int id;
    public String typeId;
    public int action;
    public int episodeIndex;
    public int source;
}
