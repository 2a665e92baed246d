package com.library.net.bean;

/** Aliyun fusion-auth token (auth/getWithFusionAuthToken); the JSON key is Model. */
public class TokenBack {
    public String Model;
}
