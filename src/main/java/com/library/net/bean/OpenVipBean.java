/*
 * Gson-mapped request that names a payment type, a VIP plan id and a channel.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

public class OpenVipBean {
    @SerializedName("payTypeEnum")
    public String payTypeEnum;
    @SerializedName("vipId")
    public int vipId;

    @SerializedName("baiheChannel")
    public String baiheChannel;

    @Override
    public String toString() {
        // baiheChannel is left out of the log string.
        return "OpenVipBean{" +
                "payTypeEnum='" + payTypeEnum + '\'' +
                ", vipId=" + vipId +
                '}';
    }
}
