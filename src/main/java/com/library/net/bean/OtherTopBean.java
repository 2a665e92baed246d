package com.library.net.bean;

/**
 * Client-side model of a selectable tab: a sort option (type is its label, classify the sort key
 * such as "NEWEST") or an episode (type is the episode label).
 */
public class OtherTopBean {
    private String type;
    private String classify;
    private boolean selected;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
