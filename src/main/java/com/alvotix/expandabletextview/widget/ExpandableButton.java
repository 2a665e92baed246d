/*
 * Contract for a button view that toggles an expanded state and reports its measured height,
 * measured width and width.
 */
package com.alvotix.expandabletextview.widget;

import android.view.View;

public interface ExpandableButton {

    void toggleExpand();

    int getButtonMeasuredHeight();

    int getButtonMeasuredWidth();

    float getButtonWidth();

    void setVisible(boolean visible);

    void reset();
    View getView();
}
