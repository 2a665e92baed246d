package com.library.net.bean;

/** Only ApiService names this type (an endpoint nothing calls); no field is read or written. */
public class HotRankBack {
}
