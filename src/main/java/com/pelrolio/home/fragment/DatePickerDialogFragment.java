/*
 * Shows the platform DatePickerDialog preset to the day of mTime and optionally bounds it. The
 * two-argument constructor allows only today or later, and the three- and four-argument ones set
 * each bound. The listener given at construction receives the chosen date, and a framework-rebuilt
 * instance without one closes in onCreate.
 */
package com.pelrolio.home.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

	private long mTime;
	private boolean mLimitMinDate, mLimitMaxDate;
	private DatePickerDialog.OnDateSetListener mOnDateSetListener;

	/**
	 * Used when the framework restores the dialog, for example after a rotation. Its listener is
	 * gone then, so the dialog closes.
	 */
	public DatePickerDialogFragment() {
	}

	public DatePickerDialogFragment(DatePickerDialog.OnDateSetListener onDateSetListener, long time) {
		this(onDateSetListener, time, true);
	}

	public DatePickerDialogFragment(DatePickerDialog.OnDateSetListener onDateSetListener, long time,
			boolean limitMinDate) {
		this(onDateSetListener, time, limitMinDate, false);
	}

	public DatePickerDialogFragment(DatePickerDialog.OnDateSetListener onDateSetListener, long time,
			boolean limitMinDate, boolean limitMaxDate) {
		mOnDateSetListener = onDateSetListener;
		mTime = time;
		mLimitMinDate = limitMinDate;
		mLimitMaxDate = limitMaxDate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mOnDateSetListener == null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read once so that both bounds come from the same moment.
		long current = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		// The year, month and day are read in the device's default time zone.
		calendar.setTimeInMillis(mTime);
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
		// without adjustment.
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), mOnDateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
		DatePicker picker = dialog.getDatePicker();
		if (mLimitMinDate) {
			// The minimum is the start of today: the picker throws when its selected day, kept at
			// midnight, lies before the minimum.
			calendar.setTimeInMillis(current);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			picker.setMinDate(calendar.getTimeInMillis());
		}
		if (mLimitMaxDate) {
			// The maximum is the current moment, so today is the last selectable day and later
			// days are disabled.
			picker.setMaxDate(current);
		}
		return dialog;
	}

}
