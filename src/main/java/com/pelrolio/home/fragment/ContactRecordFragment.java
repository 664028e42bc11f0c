/*
 * Lists ContactRecord rows from DatabaseHelper and reloads them when a local broadcast matching
 * Constants.CONTACT_RECORD_CHANGED_FILTER arrives. The adapter and the fragment share one
 * ArrayList, so a reload fills that list in place and notifyDataSetChanged shows the new rows. The
 * receiver is registered in onActivityCreated and removed in onDestroyView.
 */
package com.pelrolio.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.BaseAdapter;

import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.widget.ContactRecordListAdapter;

import java.util.ArrayList;

public class ContactRecordFragment extends ListFragment {

	/**
	 * This is the same instance the adapter holds: replace its contents, not the reference, or the
	 * adapter keeps showing the old list.
	 */
	private ArrayList<ContactRecord> mContactRecords;
	private DatabaseHelper mDatabaseHelper;
	private BaseAdapter mAdapter;
	private BroadcastReceiver mReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		mDatabaseHelper = DatabaseHelper.getInstance(activity);

		mContactRecords = new ArrayList<ContactRecord>();
		mAdapter = new ContactRecordListAdapter(activity, mContactRecords);
		setListAdapter(mAdapter);
		loadContactRecords();
		mReceiver = new ContactRecordChangeReceiver();
		LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver,
				Constants.CONTACT_RECORD_CHANGED_FILTER);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}

	/**
	 * Clearing first keeps repeated reloads from duplicating rows.
	 */
	private void loadContactRecords() {
		mContactRecords.clear();
		mContactRecords.addAll(mDatabaseHelper.queryForAllContactRecord());
	}

	private class ContactRecordChangeReceiver extends BroadcastReceiver {

		public ContactRecordChangeReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			loadContactRecords();
			mAdapter.notifyDataSetChanged();
		}

	}

}
