/*
 * Dialog that lets the user pick a date on either a lunar ChineseDatePicker or the platform solar
 * DatePicker, switched by a radio group. mCalendar holds the current choice as shared state, and
 * each picker's change callback writes into it. Switching type copies the visible picker's value
 * into mCalendar, pushes it to both pickers, then swaps which picker is visible. The positive
 * button reports the checked type and mCalendar's millis to the listener.
 */
package com.renribex.lunardatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import java.util.Calendar;

/**
 * 包含了选择阳历和农历功能的AlertDialog
 *
 */
public class ComboDatePickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ChineseDatePicker.OnDateChangedListener, DatePicker.OnDateChangedListener {
    /**
     * Type codes passed to onDateSet, telling which picker the date came from.
     */
    public static final int TYPE_LUNAR = 1;
    public static final int TYPE_SOLAIRE = 2;

    private RadioGroup mType;
    private ChineseDatePicker mLunarDatePicker;
    private DatePicker mSolaireDatePicker;
    /**
     * Current date shared by both pickers; the positive button reports its millis.
     */
    private Calendar mCalendar;

    private OnComboDateSetListener mComboDateSetListener;

    public interface OnComboDateSetListener {
        void onDateSet(int type, long date);
    }

    public ComboDatePickerDialog(Context context, OnComboDateSetListener listener, long date) {
        super(context, 0);
        // Only a positive button is set, and its click goes to onClick below.
        setButton(BUTTON_POSITIVE, context.getString(R.string.date_time_set), this);
        setTitle(R.string.date_title);
        setIcon(0);

        mComboDateSetListener = listener;

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);

        View view = LayoutInflater.from(context).inflate(R.layout.combo_date_picker_dialog, null);
        mLunarDatePicker = (ChineseDatePicker) view.findViewById(R.id.lunarDatePicker);
        mLunarDatePicker.init(date, this);

        mSolaireDatePicker = (DatePicker) view.findViewById(R.id.solaireDatePicker);
        // Looks up the platform's internal year field by name and hides it in the solar picker,
        // leaving month and day; if no view has that id, the picker keeps its year field.
        int yearNumberPickerId = context
                .getResources()
                .getIdentifier("year", "id", "android");

        View yearNumberPicker = mSolaireDatePicker.findViewById(yearNumberPickerId);
        if (yearNumberPicker != null) {
            yearNumberPicker.setVisibility(View.GONE);
        }

        // Seeded from mCalendar, so both pickers start on the date given to the constructor.
        mSolaireDatePicker.init(
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH),
                this);

        mType = (RadioGroup) view.findViewById(R.id.type);
        mType.setOnCheckedChangeListener(this);

        setView(view);
    }

    public void updateDate(long date) {
        // Moves only the lunar picker; mCalendar and the solar picker keep their values.
        mLunarDatePicker.updateDate(date);
    }

    private void updateDatePickers() {
        // Both pickers are set from mCalendar, so the picker about to show agrees with the one
        // being hidden.
        mLunarDatePicker.updateDate(mCalendar.getTimeInMillis());
        mSolaireDatePicker.updateDate(
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reports lunar only when the lunar button is checked; any other state, including none
        // checked, reports solar.
        if (mComboDateSetListener != null) {
            mComboDateSetListener.onDateSet(
                    mType.getCheckedRadioButtonId() == R.id.lunar ?
                            TYPE_LUNAR : TYPE_SOLAIRE,
                    mCalendar.getTimeInMillis());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.lunar) {
            // Copies the solar picker's date in. The month is zero-based, so March 5 arrives as
            // month 2 and day 5, and the time of day already in mCalendar is kept.
            mCalendar.set(
                    mSolaireDatePicker.getYear(),
                    mSolaireDatePicker.getMonth(),
                    mSolaireDatePicker.getDayOfMonth());

            updateDatePickers();

            mLunarDatePicker.setVisibility(View.VISIBLE);
            mSolaireDatePicker.setVisibility(View.GONE);

        } else if (checkedId == R.id.solaire) {
            // The lunar picker already gives millis, so they replace mCalendar entirely.
            mCalendar.setTimeInMillis(mLunarDatePicker.getDate());

            updateDatePickers();

            mLunarDatePicker.setVisibility(View.GONE);
            mSolaireDatePicker.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDateChanged(ChineseDatePicker view, long date) {
        // Keeps mCalendar in step with the lunar pick as it changes.
        mCalendar.setTimeInMillis(date);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Keeps mCalendar in step with the solar pick; the time of day stays as it was.
        mCalendar.set(year, monthOfYear, dayOfMonth);
    }
}
