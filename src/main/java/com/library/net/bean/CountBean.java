/*
 * Title has a getter and a setter, isSelect and isLock are public and also have setters, and index
 * is reached only through its accessors.
 */
package com.library.net.bean;

/** Client-side model of one episode tile in the episode picker. */
public class CountBean {
    public String title;
    public boolean isSelect;
    public boolean isLock;
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }
}
