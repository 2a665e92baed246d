package com.belrenix.ztdh.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One item of the home bottom bar: an icon above a label. The icon and label come from the layout's
 * android:src and android:text. Selecting the item sets the selected state on the icon (so a
 * state_selected drawable switches) and swaps the label between the two colours of setTextColor.
 */
public class HomeTabItemView extends LinearLayout {
    // obtainStyledAttributes needs the attribute ids in ascending order: src (0x01010119) < text (0x0101014f).
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private final ImageView iconView;
    private final TextView labelView;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0xFF8A8A8A;
    private boolean selectStatus;

    public HomeTabItemView(Context context) {
        this(context, null);
    }

    public HomeTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        labelView.setGravity(Gravity.CENTER);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = (int) (2 * getResources().getDisplayMetrics().density);
        addView(labelView, labelParams);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            Drawable icon = a.getDrawable(0);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
            labelView.setText(a.getText(1));
            a.recycle();
        }
        applyState();
    }

    /** Colours of the label while selected and while not. */
    public void setTextColor(int selected, int unselected) {
        selectedColor = selected;
        unselectedColor = unselected;
        applyState();
    }

    public boolean getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean select) {
        selectStatus = select;
        applyState();
    }

    private void applyState() {
        setSelected(selectStatus);
        labelView.setTextColor(selectStatus ? selectedColor : unselectedColor);
    }
}
