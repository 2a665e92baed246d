/*
 * Holds two totals from JSON: coinTotal as an int and cashTotal kept as a string.
 */
package com.library.net.bean;

public class InvitateTotalBean {
    public int coinTotal;
    public String cashTotal;
}
