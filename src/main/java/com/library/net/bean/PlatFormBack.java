package com.library.net.bean;

import java.util.Objects;

/**
 * Platform settings (platform/getPlatform): share link, image and logo, customer service
 * (customerType 0 = in-app page with the WeChat id and QR content, else customerUrl opened outside)
 * and the filing text and link. equals tells the cached copy from a changed one.
 */
public class PlatFormBack {
    public String shareUrl;
    public String shareImg;
    public String logo;
    public String customer;
    public String customerImg;
    public int customerType;
    public String customerUrl;
    public String filing;
    public String filingUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlatFormBack)) return false;
        PlatFormBack p = (PlatFormBack) o;
        return customerType == p.customerType && Objects.equals(shareUrl, p.shareUrl)
                && Objects.equals(shareImg, p.shareImg) && Objects.equals(logo, p.logo)
                && Objects.equals(customer, p.customer) && Objects.equals(customerImg, p.customerImg) && Objects.equals(customerUrl, p.customerUrl)
                && Objects.equals(filing, p.filing) && Objects.equals(filingUrl, p.filingUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(shareUrl, shareImg, logo, customer, customerImg, customerType, customerUrl, filing, filingUrl);
    }
}
