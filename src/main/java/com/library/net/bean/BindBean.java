package com.library.net.bean;

/** Request of withdrawal/bindUser: an Alipay auth code. */
public class BindBean {
    public String authCode;
}
