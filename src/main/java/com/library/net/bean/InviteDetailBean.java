package com.library.net.bean;

/** An invited user; level 1 = direct invite. */
public class InviteDetailBean {
    public int level;
    public String time;
    public String nickName;
    public String cover;
}
