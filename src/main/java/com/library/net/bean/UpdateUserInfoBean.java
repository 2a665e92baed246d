package com.library.net.bean;

/** Request of user/updateInfo; unset fields are left out. */
public class UpdateUserInfoBean {
    public String nickName;
    public String avatar;
    public String birthday;
    public String sex;
}
