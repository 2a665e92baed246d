/*
 * A request body of five fields, with durationSeconds the only int.
 */
package com.library.net.bean;

public class TokenBean {
    public int durationSeconds;
    public String packageName;
    public String packageSign;
    public String platform;
    public String schemeCode;
}
