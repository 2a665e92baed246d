package com.library.net.bean;

/** A row of vip/rechargeList (payName..amount) or vip/lockOrderPage (payMethod..payAmount); shortSubIndex is 0-based. */
public class ChargeListBack {
    public String payName;
    public String vipName;
    public String time;
    public String amount;
    public String payMethod;
    public String shortName;
    public String createTime;
    public boolean isAllUnlock;
    public int shortSubIndex;
    public String payAmount;
}
