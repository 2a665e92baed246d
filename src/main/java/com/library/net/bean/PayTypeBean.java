package com.library.net.bean;

/** Client-side model of a pay option ("ALI", "WECHAT", "BAIHE"...) in the pay popup. */
public class PayTypeBean {
    public boolean isChecked;
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
