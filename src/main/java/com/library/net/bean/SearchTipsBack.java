/*
 * One search tip, mapped from JSON as a single string field, value.
 */
package com.library.net.bean;

public class SearchTipsBack {
    public String value;
}
