/*
 * Gson-mapped request body for a paged list query. It carries a filter condition plus the page
 * number, page size, a category filter and a snapshot token, and its toString is used for logging.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

public class BasePageBean {

    @SerializedName("condition")
    public ConditionBean condition;
    @SerializedName("pageNum")
    public int pageNum;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("categoryFilter")
    public String categoryFilter;
    @SerializedName("snapshotToken")
    public String snapshotToken;

    @Override
    public String toString() {
        // Unlike CheckTypePageBean, condition is concatenated directly, so a null condition prints
        // as "null" instead of throwing.
        return "BasePageBean{" +
                "condition=" + condition +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                ", categoryFilter='" + categoryFilter + '\'' +
                ", snapshotToken='" + snapshotToken + '\'' +
                '}';
    }

    /**
     * Filter fields nested under the "condition" key of the page request.
     */
    public static class ConditionBean {
        @SerializedName("type")
        public int type;
        @SerializedName("mode")
        public int mode;
        @SerializedName("typeId")
        public String typeId;
        @SerializedName("classify")
        public String classify;
        @SerializedName("providerTypeId")
        public String providerTypeId;
        /**
         * A Boolean rather than a boolean, so it can stay null; Gson leaves null fields out of the
         * JSON under its default settings.
         */
        @SerializedName("includeVip")
        public Boolean includeVip;

        @Override
        public String toString() {
            return "ConditionBean{" +
                    "type=" + type +
                    ", mode=" + mode +
                    ", typeId='" + typeId + '\'' +
                    ", classify='" + classify + '\'' +
                    ", providerTypeId='" + providerTypeId + '\'' +
                    ", includeVip=" + includeVip +
                    '}';
        }
    }
}
