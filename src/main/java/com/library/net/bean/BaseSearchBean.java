/*
 * Gson-mapped search request: a condition with type id, category filter and value, plus the page
 * number and page size.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

public class BaseSearchBean {
    @SerializedName("condition")
    public ConditionBean condition;

    @SerializedName("pageNum")
    public int pageNum;

    @SerializedName("pageSize")
    public int pageSize;

    /**
     * Serialized under "condition"; unset fields are null and are omitted under Gson's default
     * settings.
     */
    public static class ConditionBean{
        @SerializedName("typeId")
        public String typeId;
        @SerializedName("categoryFilter")
        public String categoryFilter;
        @SerializedName("value")
        public String value;
    }


}
