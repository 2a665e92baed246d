/*
 * Gson-mapped paged request that filters a category list by classify, region, type id, year and
 * sreecnTypeEnum, with a toString for logging.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

public class CheckTypePageBean {
    @SerializedName("condition")
    public ConditionBean condition;
    @SerializedName("pageNum")
    public int pageNum;
    @SerializedName("pageSize")
    public int pageSize;

    @Override
    public String toString() {
        return "CheckTypePageBean{" +
                "condition=" + condition.toString() +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                '}';
    }

    public static class ConditionBean {
        @SerializedName("classify")
        public String classify;
        @SerializedName("region")
        public String region;
        @SerializedName("typeId")
        public String typeId;
        @SerializedName("year")
        public String year;
        @SerializedName("sreecnTypeEnum")
        public String sreecnTypeEnum;

        public boolean includeVip;
        public String providerTypeId;

        public String snapshotToken;

        @Override
        public String toString() {
            // Leaves out includeVip, providerTypeId and snapshotToken.
            return "ConditionBean{" +
                    "classify='" + classify + '\'' +
                    ", region='" + region + '\'' +
                    ", typeId='" + typeId + '\'' +
                    ", year='" + year + '\'' +
                    ", sreecnTypeEnum='" + sreecnTypeEnum + '\'' +
                    '}';
        }
    }

}
