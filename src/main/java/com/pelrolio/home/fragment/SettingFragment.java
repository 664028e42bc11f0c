/*
 * Settings screen that shows the notification time kept in HomeConfig.notificationTimeOffset.
 * Tapping the root's first child opens TimePickerDialogFragment preset to that offset. onTimeSet
 * stores the new hour and minute and refreshes the label. The root view and the config are created
 * once and reused when the view is recreated.
 */
package com.pelrolio.home.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelrolio.home.R;
import com.pelrolio.home.config.HomeConfig;
import com.pelrolio.home.model.Constants;

import java.util.Calendar;
import java.util.Date;

public class SettingFragment extends Fragment implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

	private View mRoot;
	private HomeConfig mConfig;
	private TextView mTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRoot != null) {
			return mRoot;
		}
		mRoot = inflater.inflate(R.layout.fragment_setting, container, false);
		mTime = (TextView) mRoot.findViewById(R.id.time);
		((ViewGroup) mRoot).getChildAt(0).setOnClickListener(this);
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs once, and later calls keep the existing config and label.
		if (mConfig != null) {
			return;
		}
		mConfig = HomeConfig.getInstance(getActivity());
		updateTime();
	}

	private void updateTime() {
		mTime.setText(Constants.DEFAULT_TIME_FORMAT.format(new Date(mConfig.notificationTimeOffset)));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mRoot.getParent()).removeView(mRoot);
	}

	@Override
	public void onClick(View v) {
		TimePickerDialogFragment dialogFragment = new TimePickerDialogFragment(this, mConfig.notificationTimeOffset);
		dialogFragment.show(getFragmentManager(), "TimePick");
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear resets every field to the epoch, so the stored value holds only the time of day on
		// the epoch day in the local zone. For example, 08:30 in a UTC+8 zone gives 00:30 UTC,
		// which is 1,800,000 ms, and reading it back in that zone yields 08:30 again.
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		mConfig.notificationTimeOffset = calendar.getTimeInMillis();
		updateTime();
	}

}
