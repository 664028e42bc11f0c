/*
 * Ages contact frequencies: each contact last reached more than a week ago loses one point of
 * frequency, floored at zero, and is saved.
 */
package com.pelrolio.home.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.utils.DebugUtils;

import java.util.List;

public class ContactFrequencyResolveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent_in) {
		DebugUtils.debug("Resolve contact frequency");
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		List<Contact> allContact = databaseHelper.queryForAllContact();
		long now = System.currentTimeMillis();
		for (Contact c : allContact) {
			if (now - c.lastContactTime > DateUtils.WEEK_IN_MILLIS) {
				// Example: frequency 3 with last contact 8 days ago becomes 2. A contact at 0
				// stays 0 but is still saved, and each later run lowers the value again while
				// lastContactTime stays over a week old.
				c.contactFrequency = Math.max(0, c.contactFrequency - 1);
				databaseHelper.updateContact(c);
			}
		}
	}

}
