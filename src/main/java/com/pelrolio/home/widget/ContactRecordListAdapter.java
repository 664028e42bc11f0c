/*
 * Shows contact records as a list with one TextView row for each record. Each row shows the
 * record's time in the default date-time format, the contact's name and the memo through a string
 * resource. The row id is the record id, and a recycled view is reused as the row.
 */
package com.pelrolio.home.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrolio.home.R;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.ContactRecord;

import java.util.ArrayList;
import java.util.Date;

/**
 * The {@link BaseAdapter} which will display available {@link ContactRecord}s under the contact.
 * 
 */
public class ContactRecordListAdapter extends BaseAdapter {

	/**
	 * The list is held as given, so changes to it appear only after notifyDataSetChanged.
	 */
	private ArrayList<ContactRecord> mContactRecords;
	private Context mContext;
	private LayoutInflater mInflater;

	public ContactRecordListAdapter(Context context, ArrayList<ContactRecord> contactRecords) {
		mContactRecords = contactRecords;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mContactRecords.size();
	}

	@Override
	public ContactRecord getItem(int position) {
		return mContactRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView container;
		if (null == convertView) {
			// The cast requires the root of layout_contact_record_item to be a TextView.
			container = (TextView) mInflater.inflate(R.layout.layout_contact_record_item, parent, false);
			convertView = container;
		} else {
			container = (TextView) convertView;
		}

		ContactRecord contactRecord = getItem(position);

		// when is read as epoch milliseconds, so it is wrapped in a Date before formatting.
		container.setText(mContext.getString(R.string.label_contact_record_content,
				Constants.DEFAULT_DATE_TIME_FORMAT.format(new Date(contactRecord.when)), contactRecord.contact.name, contactRecord.memo));

		return convertView;
	}

}
