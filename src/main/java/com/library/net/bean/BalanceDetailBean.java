package com.library.net.bean;

/** A withdrawal order; status 0 pending, 1 paid, 2 refused. */
public class BalanceDetailBean {
    public String time;
    public String amount;
    public int status;
    public String remark;
}
