/*
 * Serialized as nested JSON: condition becomes an object holding typeId, beside pageNum and
 * pageSize.
 */
package com.library.net.bean;

/** Paging request of index/hotRankList. */
public class RankPageBean {
    public ConditionBean condition;
    public int pageNum;
    public int pageSize;

    public static class ConditionBean {
        public String typeId;
    }
}
