package com.library.net.bean;

/** Invite-team totals (fundDetails/statisticTotal), shown as they come. */
public class TeamStatisticBean {
    public String total;
    public String todayTotal;
    public String performance;
    public String performanceTotal;
    public String totalCoin;
    public String totalIncome;
}
