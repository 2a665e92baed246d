/*
 * A body holding a single ad id, adId, and nothing else.
 */
package com.library.net.bean;

public class FinishWatchAdBean {
    public int adId;
}
