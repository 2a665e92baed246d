package com.library.net.bean;

import java.util.List;

/**
 * One welfare task (welfare/list items keyed by flag, and welfare/watchShortCoin, hotShort...).
 * extraProgress is the user's progress (today's day for SIGN, minutes or counts for the others),
 * extraReached/extraNum the bonus target and its reward.
 */
public class WelfareBean {
    public String flag;
    public String rewardCash;
    public int rewardCoin;
    public int taskNum;
    public boolean isDone;
    public int extraProgress;
    public int extraReached;
    public int extraNum;
    public List<TaskBean> taskList;
    public List<ShortBean> shortList;

    /** A step of a task: a sign-in day (number), a tier (taskNum) or a meal window (start hour). */
    public static class TaskBean {
        public int configId;
        public int number;
        public int rewardNum;
        public int taskNum;
        public int start;
        public boolean isDone;
        public boolean isReceive;
    }

    public static class ShortBean {
        public int id;
        public String name;
        public String cover;
    }
}
