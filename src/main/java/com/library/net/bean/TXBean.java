package com.library.net.bean;

/** Request of withdrawal/addWithdrawal: the chosen BalanceBean.id. */
public class TXBean {
    public int withdrawalConfigId;
}
