package com.library.net.bean;

/** A VIP plan (vip/page); price is a decimal string in yuan. isChecked is client-side selection state. */
public class VipListBack {
    public int id;
    public String name;
    public String price;
    public String originalPrice;
    public String label;
    public boolean isChecked;
}
