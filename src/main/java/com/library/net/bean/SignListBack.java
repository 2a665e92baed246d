/*
 * One sign-in list entry of three ints: type, rewardNum and number.
 */
package com.library.net.bean;

public class SignListBack {
    public int type;
    public int rewardNum;
    public int number;
}
