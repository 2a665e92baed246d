// Stand-in for XPopup (com.lxj.xpopup, not served here): the options XPopup.Builder hands to a popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupPosition;

public class PopupInfo {
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean hasShadowBg = true;
    public boolean isDestroyOnDismiss;
    public int popupWidth;
    public int popupHeight;
    public int maxWidth;
    public int maxHeight;
    public int navigationBarColor;
    public boolean hasStatusBar = true;
    public boolean hasNavigationBar = true;
    public boolean enableDrag = true;
    public Boolean isMoveUpToKeyboard = true;
    public PopupPosition popupPosition;
}
