package com.pelrolio.home.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renribex.lunardatepicker.ComboDatePickerDialog;

public class ComboDatePickerDialogFragment extends DialogFragment {

	private ComboDatePickerDialog.OnComboDateSetListener mListener;
	private long mTime;

	public ComboDatePickerDialogFragment(ComboDatePickerDialog.OnComboDateSetListener listener, long time) {
		mListener = listener;
		mTime = time;
	}

	@Override
	public Dialog onCreateDialog(Bundle state) {
		return new ComboDatePickerDialog(getActivity(), mListener, mTime);
	}

}
