/*
 * Abstract PopupWindow base that adds no members of its own.
 */
package app.callback;

import android.widget.PopupWindow;

public abstract class BasePopup extends PopupWindow {
}
