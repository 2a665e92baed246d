package com.library.net.bean;

/** Login/register request; each endpoint uses some of the fields. */
public class BaseRequestBean {
    public String userName;
    public String password;
    public String command;
    public String phone;
    public String code;
}
