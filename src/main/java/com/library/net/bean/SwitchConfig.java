/*
 * Ten public fields are filled from JSON, and equals and hashCode cover all ten, so a newly
 * fetched copy can be compared field by field with the cached one.
 */
package com.library.net.bean;

import java.util.Objects;

/** Feature switches (platform/getSwitchConfig). equals tells the cached copy from a changed one. */
public class SwitchConfig {
    public boolean smsEnabled;
    public boolean onekeyEnabled;
    public boolean welfareEnabled;
    public boolean vipEnabled;
    public boolean payAliEnabled;
    public boolean payWxEnabled;
    public boolean indexPopupEnabled;
    public boolean indexTipEnabled;
    public String welfareImg;
    public String indexTipImg;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SwitchConfig)) return false;
        SwitchConfig s = (SwitchConfig) o;
        // Booleans compare with ==, and the two image strings with Objects.equals, so two nulls
        // count as equal. A field added to the class must be added here and in hashCode, or
        // changes to it go unnoticed.
        return smsEnabled == s.smsEnabled && onekeyEnabled == s.onekeyEnabled
                && welfareEnabled == s.welfareEnabled && vipEnabled == s.vipEnabled
                && payAliEnabled == s.payAliEnabled && payWxEnabled == s.payWxEnabled
                && indexPopupEnabled == s.indexPopupEnabled && indexTipEnabled == s.indexTipEnabled
                && Objects.equals(welfareImg, s.welfareImg) && Objects.equals(indexTipImg, s.indexTipImg);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so equal objects get equal hashes.
        return Objects.hash(smsEnabled, onekeyEnabled, welfareEnabled, vipEnabled, payAliEnabled,
                payWxEnabled, indexPopupEnabled, indexTipEnabled, welfareImg, indexTipImg);
    }
}
