/*
 * Gson-mapped user profile with a field-by-field equals and a toString that masks secrets. equals
 * compares most string fields through the null-safe isSame helper and compares the numeric and
 * boolean fields directly, so two beans parsed from identical responses are equal. toString prints
 * every field but shows password, transactionPassword and googleSecret as "***" whenever they are
 * set.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

public class UserInfoBean {

    @SerializedName("id")
    public int id;
    @SerializedName("userName")
    public String userName;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("realName")
    public String realName;
    /**
     * userType is parsed and printed but left out of equals.
     */
    @SerializedName("userType")
    public int userType;
    @SerializedName("email")
    public String email;
    @SerializedName("isVip")
    public int isVip;
    /**
     * Parsed as a boolean, unlike isVip, which is an int.
     */
    @SerializedName("isSign")
    public boolean isSign;
    @SerializedName("walletAddress")
    public String walletAddress;
    /**
     * A String compared as text, so in equals a balance of "1.0" and one of "1.00" are different.
     */
    @SerializedName("balance")
    public String balance;
    @SerializedName("goldBalance")
    public int goldBalance;
    @SerializedName("isBindAli")
    public boolean isBindAli;
    @SerializedName("integral")
    public int integral;
    @SerializedName("authLevel")
    public int authLevel;
    @SerializedName("phonenumber")
    public String phonenumber;
    @SerializedName("sex")
    public String sex;
    @SerializedName("facebookId")
    public String facebookId;
    @SerializedName("twitterId")
    public String twitterId;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("region")
    public String region;
    @SerializedName("recommend")
    public String recommend;
    @SerializedName("parentRecommend")
    public String parentRecommend;
    /**
     * password, transactionPassword and googleSecret take part in equals but are masked in
     * toString.
     */
    @SerializedName("password")
    public String password;
    @SerializedName("transactionPassword")
    public String transactionPassword;
    @SerializedName("googleSecret")
    public String googleSecret;
    @SerializedName("isAuth")
    public String isAuth;
    @SerializedName("status")
    public String status;
    @SerializedName("isDelete")
    public String isDelete;
    @SerializedName("loginIp")
    public String loginIp;
    @SerializedName("loginDate")
    public String loginDate;
    @SerializedName("createBy")
    public String createBy;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("updateBy")
    public String updateBy;
    @SerializedName("updateTime")
    public String updateTime;
    /**
     * remark is printed but not compared in equals.
     */
    @SerializedName("remark")
    public String remark;
    @SerializedName("roles")
    public String roles;
    @SerializedName("roleList")
    public String roleList;
    /**
     * An int, yet toString wraps it in quotes like a string field.
     */
    @SerializedName("vipExpire")
    public int vipExpire;

    /**
     * Null-safe string equality: two nulls match, a null never matches a non-null, and otherwise
     * String.equals decides. For example, isSame(null, null) is true and isSame("a", null) is
     * false.
     */
    private boolean isSame(String str1, String str2){
        if(str1 == null && str2 == null){
            return true;
        }else if(str1 == null && str2 !=null){
            return false;
        }else if(str1 != null && str2 ==null){
            return false;
        }else{
            // Both strings are non-null here, since every case with a null has already returned.
            return str1.equals(str2);
        }
    }

    @Override
    public boolean equals(Object o) {
        // The same reference skips all field checks.
        if (this == o) return true;
        // Comparing getClass rejects subclasses, so an instance of a subclass never equals a plain
        // UserInfoBean, and the reverse is also true.
        if (o == null || getClass() != o.getClass()) return false;
        UserInfoBean that = (UserInfoBean) o;
        // String fields are checked first, and the first mismatch returns false. userType and
        // remark are never compared, so two beans that differ only in those fields are equal.
        if (!isSame(userName, that.userName)) return false;
        if (!isSame(nickName, that.nickName)) return false;
        if (!isSame(realName,that.realName)) return false;
        if (!isSame(email,that.email)) return false;
        if (!isSame(walletAddress,that.walletAddress)) return false;

        if (!isSame(phonenumber,that.phonenumber)) return false;
        if (!isSame(sex,that.sex)) return false;

        if (!isSame(facebookId,that.facebookId)) return false;
        if (!isSame(twitterId,that.twitterId)) return false;
        if (!isSame(avatar,that.avatar)) return false;

        if (!isSame(birthday,that.birthday)) return false;
        if (!isSame(region,that.region)) return false;
        if (!isSame(recommend,that.recommend)) return false;
        if (!isSame(parentRecommend,that.parentRecommend)) return false;
        if (!isSame(password,that.password)) return false;
        if (!isSame(transactionPassword,that.transactionPassword)) return false;
        if (!isSame(googleSecret,that.googleSecret)) return false;
        if (!isSame(isAuth,that.isAuth)) return false;
        if (!isSame(status,that.status)) return false;
        if (!isSame(isDelete,that.isDelete)) return false;
        if (!isSame(loginIp,that.loginIp)) return false;
        if (!isSame(loginDate,that.loginDate)) return false;

        if (!isSame(createBy,that.createBy)) return false;
        if (!isSame(createTime,that.createTime)) return false;
        if (!isSame(updateBy,that.updateBy)) return false;
        if (!isSame(updateTime,that.updateTime)) return false;
        if (!isSame(roles,that.roles)) return false;
        if (!isSame(roleList,that.roleList)) return false;
        if (!isSame(balance,that.balance)) return false;

        // Primitive fields are compared with != after all string checks pass; isVip and
        // goldBalance are ints, while isSign and isBindAli are booleans.
        if (goldBalance != that.goldBalance) return false;
        if (id != that.id) return false;
        if (isVip != that.isVip) return false;
        if (isSign != that.isSign) return false;
        if (integral != that.integral) return false;
        if (authLevel != that.authLevel) return false;
        if (isBindAli != that.isBindAli) return false;
        // vipExpire is checked last, so its result decides equality once everything before it
        // matches.
        return vipExpire == that.vipExpire;
    }

    @Override
    public String toString() {
        // Values print as they are, so a null string field shows as 'null' inside quotes. balance
        // prints without quotes and vipExpire prints with them, unlike their neighbours. A set
        // secret prints as '***' and an unset one as 'null', so the log shows whether each secret
        // is present without showing its value.
        return "UserInfoBean{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", realName='" + realName + '\'' +
                ", userType=" + userType +
                ", email='" + email + '\'' +
                ", isVip=" + isVip +
                ", isSign=" + isSign +
                ", walletAddress='" + walletAddress + '\'' +
                ", balance=" + balance +
                ", goldBalance=" + goldBalance +
                ", isBindAli=" + isBindAli +
                ", integral=" + integral +
                ", authLevel=" + authLevel +
                ", phonenumber='" + phonenumber + '\'' +
                ", sex='" + sex + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", twitterId='" + twitterId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", region='" + region + '\'' +
                ", recommend='" + recommend + '\'' +
                ", parentRecommend='" + parentRecommend + '\'' +
                ", password='" + (password == null ? null : "***") + '\'' +
                ", transactionPassword='" + (transactionPassword == null ? null : "***") + '\'' +
                ", googleSecret='" + (googleSecret == null ? null : "***") + '\'' +
                ", isAuth='" + isAuth + '\'' +
                ", status='" + status + '\'' +
                ", isDelete='" + isDelete + '\'' +
                ", loginIp='" + loginIp + '\'' +
                ", loginDate='" + loginDate + '\'' +
                ", createBy='" + createBy + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateBy='" + updateBy + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", remark='" + remark + '\'' +
                ", roles='" + roles + '\'' +
                ", roleList='" + roleList + '\'' +
                ", vipExpire='" + vipExpire + '\'' +
                '}';
    }
}
