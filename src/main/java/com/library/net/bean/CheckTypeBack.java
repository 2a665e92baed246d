/*
 * Gson-mapped three-level category tree. Top entries hold ChildrenDTO lists, which hold
 * ChildrenBean leaves, and every level has an id, name, parent id, sort and weight. The top level
 * and the leaves also carry an isSelect flag that the server response does not name.
 */
package com.library.net.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckTypeBack {
    public boolean isSelect;
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("parentId")
    public String parentId;
    @SerializedName("children")
    public List<ChildrenDTO> children;
    @SerializedName("sort")
    public int sort;
    @SerializedName("weight")
    public int weight;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public static class ChildrenDTO {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("parentId")
        public String parentId;
        @SerializedName("children")
        public List<ChildrenBean> children;
        @SerializedName("sort")
        public int sort;
        @SerializedName("weight")
        public int weight;

        public static class ChildrenBean {
            @SerializedName("id")
            public String id;
            @SerializedName("name")
            public String name;
            @SerializedName("parentId")
            public String parentId;
            /**
             * Only the leaf level carries providerTypeId.
             */
            @SerializedName("providerTypeId")
            public String providerTypeId;
            @SerializedName("sort")
            public int sort;
            @SerializedName("weight")
            public int weight;

            /**
             * Same local selection flag as the top level; ChildrenDTO has none, so the middle
             * level holds no selection state.
             */
            public boolean isSelect;

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }
        }
    }
}
