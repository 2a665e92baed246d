package com.library.net.bean;

/** Counts and the user's own state for one drama (play/totalPraise). */
public class PraiseBack {
    public boolean isPraise;
    public boolean isCollect;
    public int total;
    public int collectNum;
    public int shareNum;
}
