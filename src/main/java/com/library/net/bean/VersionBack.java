package com.library.net.bean;

/** The latest app version (version/get). isUpdate/isForce: 1 = yes. */
public class VersionBack {
    public int veriosnNum;
    public int isUpdate;
    public int isForce;
    public String versionDesc;
    public String loadUrl;
}
