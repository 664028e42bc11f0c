/*
 * Two NumberPickers, month 0 to 11 and day 1 to 30, drive one ICU ChineseCalendar that holds the
 * selected moment. init and updateDate load a time into the calendar and set both pickers from it.
 * Each picker change writes month and day back, clamps the day to the month's length and reports
 * the new time to the listener. getDate reads the same calendar, so it reflects the last change.
 */
package com.renribex.lunardatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.ibm.icu.util.ChineseCalendar;

/**
 * Picks a lunar month and day. The date is the moment of that month and day in the lunar year of
 * the date last given, its time of day kept.
 */
public class ChineseDatePicker extends FrameLayout implements NumberPicker.OnValueChangeListener {

    public interface OnDateChangedListener {
        void onDateChanged(ChineseDatePicker view, long date);
    }

    public static class ChineseMonthFormatter {
        /**
         * Indexed by ChineseCalendar.MONTH.
         */
        public static final String[] MONTH = {
                "正月", "二月", "三月", "四月", "五月", "六月",
                "七月", "八月", "九月", "十月", "冬月", "腊月"
        };
    }

    public static class ChineseDayFormatter {
        /**
         * Indexed by day of month - 1.
         */
        public static final String[] DAY = {
                "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
                "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
                "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"
        };
    }

    private NumberPicker mMonth;
    private NumberPicker mDay;
    /**
     * Shared by updateDate, onValueChange and getDate. Its year and time of day come from the last
     * date given, or from the current time before any date is given.
     */
    private ChineseCalendar mCalendar = new ChineseCalendar();
    private OnDateChangedListener mOnDateChangedListener;

    public ChineseDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chinese_date_picker, this, true);

        mMonth = (NumberPicker) findViewById(R.id.month);
        mMonth.setMinValue(0);
        // Picker values equal ChineseCalendar.MONTH values, which count from 0, so MONTH is
        // indexed by the value directly.
        mMonth.setMaxValue(ChineseMonthFormatter.MONTH.length - 1);
        mMonth.setDisplayedValues(ChineseMonthFormatter.MONTH);
        mMonth.setOnValueChangedListener(this);

        mDay = (NumberPicker) findViewById(R.id.day);
        // Day values are 1-based like DAY_OF_MONTH, while displayed values map value minus the
        // minimum to an index, so value 1 shows DAY[0].
        mDay.setMinValue(1);
        mDay.setMaxValue(ChineseDayFormatter.DAY.length);
        mDay.setDisplayedValues(ChineseDayFormatter.DAY);
        mDay.setOnValueChangedListener(this);
    }

    /**
     * The listener is set before updateDate. setValue called from code does not fire
     * onValueChange, so loading a date never notifies the listener.
     */
    public void init(long date, OnDateChangedListener listener) {
        mOnDateChangedListener = listener;
        updateDate(date);
    }

    public void updateDate(long date) {
        mCalendar.setTimeInMillis(date);
        mMonth.setValue(mCalendar.get(ChineseCalendar.MONTH));
        mDay.setValue(mCalendar.get(ChineseCalendar.DAY_OF_MONTH));
    }

    public long getDate() {
        return mCalendar.getTimeInMillis();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The leap flag is cleared before the month is set, so a change always selects the
        // ordinary month of that number.
        mCalendar.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        mCalendar.set(ChineseCalendar.MONTH, mMonth.getValue());
        // Day 1 is set first so that getActualMaximum measures the chosen month rather than one
        // reached by an overflowing day. For example, moving from day 30 into a 29-day month shows
        // day 29.
        mCalendar.set(ChineseCalendar.DAY_OF_MONTH, 1);
        // The chosen day stays in the chosen month: at most that month's last day.
        mDay.setValue(Math.min(mDay.getValue(), mCalendar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)));
        mCalendar.set(ChineseCalendar.DAY_OF_MONTH, mDay.getValue());
        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChanged(this, getDate());
        }
    }
}
