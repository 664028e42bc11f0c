/*
 * Shows the platform TimePickerDialog in 24-hour mode, preset to the hour and minute that mTime
 * has in the default time zone, and hands it the listener for the chosen time. An instance rebuilt
 * by the framework has no listener and dismisses itself in onCreate.
 */
package com.pelrolio.home.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

	private TimePickerDialog.OnTimeSetListener mOnTimeSetListener;
	private long mTime;

	/**
	 * Used when the framework restores the dialog, for example after a rotation. Its listener is
	 * gone then, so the dialog closes.
	 */
	public TimePickerDialogFragment() {
	}

	/**
	 * @param time time in milliseconds whose hour and minute are preselected
	 */
	public TimePickerDialogFragment(TimePickerDialog.OnTimeSetListener onTimeSetListener, long time) {
		mOnTimeSetListener = onTimeSetListener;
		mTime = time;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mOnTimeSetListener == null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTime);
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), mOnTimeSetListener,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

		// Reads the dialog's private mTimePicker field by reflection; if the field is missing or
		// access is denied, the error is printed and the dialog is still returned unchanged.
		try {
			Class<?> clazz = TimePickerDialog.class;
			Field field;
			field = clazz.getDeclaredField("mTimePicker");
			field.setAccessible(true);
			TimePicker picker = (TimePicker) field.get(dialog);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return dialog;
	}

}
