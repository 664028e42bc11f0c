/*
 * Checks the daily decay that the RESOLVE_CONTACT_FREQUENCY broadcast triggers. Contacts are saved
 * straight into the database with a chosen frequency and last contact time. The broadcast is then
 * sent, and the main looper is idled so the receiver has run before the three frequencies are read
 * back.
 */
package com.pelrolio.home.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Contact;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The daily contact-frequency decay. */
public class ContactFrequencyResolveReceiverTest extends AppTestCase {

	@Test
	public void lowersFrequencyOfContactsNotCalledForAWeek() {
		Context app = RuntimeEnvironment.getApplication();
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		long now = System.currentTimeMillis();
		// Eight days since the last call: frequency 3 drops by one to 2.
		save(db, 1, 3, now - 8 * DateUtils.DAY_IN_MILLIS);
		// Never contacted and already at 0: it stays 0, so the decay never goes below zero.
		save(db, 2, 0, 0);
		// Called a day ago: it keeps 3.
		save(db, 3, 3, now - DateUtils.DAY_IN_MILLIS);

		app.sendBroadcast(new Intent("com.pelrolio.RESOLVE_CONTACT_FREQUENCY")); // as the alarm does
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList(2, 0, 3), Arrays.asList(db.queryForSpecifiedContact(1).contactFrequency,
				db.queryForSpecifiedContact(2).contactFrequency, db.queryForSpecifiedContact(3).contactFrequency));
	}

	private static void save(DatabaseHelper db, long id, int frequency, long lastContactTime) {
		Contact contact = new Contact();
		contact.contactId = id;
		contact.contactFrequency = frequency;
		contact.lastContactTime = lastContactTime;
		db.createContactIfNotExists(contact);
	}
}
