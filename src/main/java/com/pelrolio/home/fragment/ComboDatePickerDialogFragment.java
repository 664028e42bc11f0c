/*
 * Wraps ComboDatePickerDialog in a DialogFragment and passes it the listener and starting time
 * given to the constructor. An instance rebuilt by the framework has no listener and closes in
 * onCreate.
 */
package com.pelrolio.home.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renribex.lunardatepicker.ComboDatePickerDialog;

public class ComboDatePickerDialogFragment extends DialogFragment {

	private ComboDatePickerDialog.OnComboDateSetListener mListener;
	private long mTime;

	/**
	 * Used when the framework restores the dialog, for example after a rotation. Its listener is
	 * gone then, so the dialog closes.
	 */
	public ComboDatePickerDialogFragment() {
	}

	public ComboDatePickerDialogFragment(ComboDatePickerDialog.OnComboDateSetListener listener, long time) {
		mListener = listener;
		mTime = time;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null listener marks the framework-made instance, and dismiss removes it before it is
		// shown.
		if (mListener == null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle state) {
		return new ComboDatePickerDialog(getActivity(), mListener, mTime);
	}

}
