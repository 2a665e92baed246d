package com.library.net.bean;

/** Paging request of recommend/recommendSubList; condition is the recommend id. */
public class BasePageBean2 {
    public int condition;
    public int pageNum;
    public int pageSize;
}
