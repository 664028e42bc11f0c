/*
 * Lists a contact's phone numbers, read through ContactUtils, and places a call to the number the
 * user taps. When the contact still exists in the database, the call updates its last-contact time
 * and frequency, records an optional memo as a ContactRecord, and sends local broadcasts so open
 * screens such as DetailActivity refresh. A contact with no phone numbers gets a message and the
 * activity closes at once.
 */
package com.pelrolio.home.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrolio.home.R;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.utils.ContactUtils;
import com.umeng.analytics.MobclickAgent;

public class DialActivity extends ListActivity {

	private static final String EXTRA_CONTACT = "Contact";
	private static final String EXTRA_MEMO = "Memo";

	public static Intent getJumpIntent(Context context, Contact contact) {
		// Passes a null memo, so no contact record is written after the call.
		return getJumpIntent(context, contact, null);
	}

	public static Intent getJumpIntent(Context context, Contact contact, String memo) {
		Intent intent = new Intent(context, DialActivity.class);
		intent.putExtra(EXTRA_CONTACT, contact);
		intent.putExtra(EXTRA_MEMO, memo);
		return intent;
	}

	private DatabaseHelper mDatabaseHelper;

	private Contact mContact;
	private String mMemo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDatabaseHelper = DatabaseHelper.getInstance(this);

		Intent intent = getIntent();
		mContact = (Contact) intent.getSerializableExtra(EXTRA_CONTACT);
		mMemo = intent.getStringExtra(EXTRA_MEMO);
		setTitle(mContact.name);
		String[] phoneNumbers = ContactUtils.getContactPhoneNumber(getContentResolver(),
				mContact.contactId);
		// With no numbers there is nothing to pick, so the user is told and the activity finishes.
		if (phoneNumbers.length == 0) {
			Toast.makeText(this, R.string.notification_no_phone_number, Toast.LENGTH_LONG).show();
			finish();
		} else {
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					phoneNumbers));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		MobclickAgent.onEvent(this, "Dial");
		Intent intent = new Intent(Intent.ACTION_CALL);
		// The tapped list item is the number itself, built into a tel: URI for the ACTION_CALL
		// intent.
		intent.setData(Uri.parse(String.format("tel:%s", l.getItemAtPosition(position))));
		startActivity(intent);
		// The update only happens if the contact is still stored; otherwise the call is placed but
		// nothing is saved and the activity stays open.
		if (mDatabaseHelper.queryForSpecifiedContact(mContact.contactId) != null) {
			mContact.lastContactTime = System.currentTimeMillis();
			// Each call raises the frequency by one up to 5, so 4 becomes 5 and 5 stays 5,
			// matching the full clip level DetailActivity draws.
			mContact.contactFrequency = Math.min(5, mContact.contactFrequency + 1);
			mDatabaseHelper.updateContact(mContact);
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			localBroadcastManager.sendBroadcast(Constants.SYNC_BROADCAST);
			// A memo turns this call into a ContactRecord stamped with the current time, announced
			// by a second broadcast.
			if (mMemo != null) {
				ContactRecord contactRecord = new ContactRecord();
				contactRecord.contact = mContact;
				contactRecord.memo = mMemo;
				contactRecord.when = System.currentTimeMillis();
				mDatabaseHelper.createContactRecord(contactRecord);
				localBroadcastManager.sendBroadcast(Constants.CONTACT_RECORD_CHANGED_BROADCAST);
			}
			finish();
		}
	}
}
