package com.library.net.bean;

/** A withdrawal tier (withdrawal/page). isCheck is client-side selection state. */
public class BalanceBean {
    public int id;
    public String withdrawalAmount;
    public int isNew;
    public boolean isCheck;
}
