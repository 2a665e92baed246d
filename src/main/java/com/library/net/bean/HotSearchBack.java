/*
 * A response item that maps a single JSON string field, value.
 */
package com.library.net.bean;

public class HotSearchBack {
    public String value;
}
