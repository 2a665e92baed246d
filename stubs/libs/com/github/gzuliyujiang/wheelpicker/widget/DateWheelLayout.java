// Stand-in for AndroidPicker's DateWheelLayout (com.github.gzuliyujiang.wheelpicker, not served here):
// three NumberPicker wheels (year, month, day) kept inside the range and the month's length.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnDateSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;
import java.util.Date;

/**
 * Unlike AndroidPicker, which draws its own wheel views, this stub uses three plain Android
 * NumberPicker wheels, so only the date values and range behave like the library.
 */
public class DateWheelLayout extends LinearLayout {
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private DateEntity startValue = DateEntity.target(1900, 1, 1);
    private DateEntity endValue = DateEntity.target(new Date());
    private OnDateSelectedListener onDateSelectedListener;
    private int textAlign;

    public DateWheelLayout(Context context) {
        this(context, null);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearWheel = addWheel(context);
        monthWheel = addWheel(context);
        dayWheel = addWheel(context);
        setRange(startValue, endValue);
    }

    private NumberPicker addWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
            applyRange(getSelectedYear(), getSelectedMonth(), getSelectedDay());
            if (onDateSelectedListener != null) {
                onDateSelectedListener.onDateSelected(getSelectedYear(), getSelectedMonth(), getSelectedDay());
            }
        });
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setRange(DateEntity startValue, DateEntity endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        applyRange(getSelectedYear(), getSelectedMonth(), getSelectedDay());
    }

    public void setDefaultValue(DateEntity value) {
        applyRange(value.getYear(), value.getMonth(), value.getDay());
    }

    /** Bounds each wheel by the range and the month's length, then selects the given date within them. */
    private void applyRange(int year, int month, int day) {
        setBounds(yearWheel, startValue.getYear(), endValue.getYear(), year);
        year = getSelectedYear();
        boolean startYear = year == startValue.getYear();
        boolean endYear = year == endValue.getYear();
        setBounds(monthWheel, startYear ? startValue.getMonth() : 1, endYear ? endValue.getMonth() : 12, month);
        month = getSelectedMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setBounds(dayWheel, startYear && month == startValue.getMonth() ? startValue.getDay() : 1,
                endYear && month == endValue.getMonth() ? Math.min(endValue.getDay(), lastDay) : lastDay, day);
    }

    private static void setBounds(NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /** Stored only: NumberPicker has no text alignment. */
    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public int getSelectedYear() {
        return yearWheel.getValue();
    }

    public int getSelectedMonth() {
        return monthWheel.getValue();
    }

    public int getSelectedDay() {
        return dayWheel.getValue();
    }
}
