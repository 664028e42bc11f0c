/*
 * Checks DialActivity from two entry points: a HomeActivity phone button that starts it for a
 * result, and direct starts from getJumpIntent with or without a memo. Device contacts come from
 * DeviceContactsProvider and the app's contact row from DatabaseHelper. A local receiver
 * registered in setUp records every sync and contact-record-changed broadcast in order, so each
 * test can assert which were sent. Tapping a number must start ACTION_CALL, raise the stored
 * frequency by one up to five, stamp the last contact time, write a record only when a memo is
 * given, and finish.
 */
package com.pelrolio.home.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.DeviceContactsProvider;
import com.pelrolio.home.R;
import com.pelrolio.home.config.HomeConfig;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Dialling a contact. */
public class DialActivityTest extends AppTestCase {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Action names in arrival order. It fills only when the main looper is idled, since local
	 * broadcasts are delivered asynchronously.
	 */
	private final List<String> broadcasts = new ArrayList<String>();
	private DatabaseHelper db;

	@Before
	public void setUp() {
		DeviceContactsProvider.install();
		db = DatabaseHelper.getInstance(app);
		IntentFilter filter = new IntentFilter(Constants.ACTION_SYNC);
		filter.addAction(Constants.ACTION_CONTACT_RECORD_CHANGED);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, filter);
	}

	@Test
	public void phoneButtonListsNumbersAndTappingOneCallsAndStampsContact() {
		save(4);
		DeviceContactsProvider.add(1, "Ann", null, "111", "222");
		HomeConfig.getInstance(app).isFirstRun = false;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		ListView contacts = (ListView) home.findViewById(R.id.list);
		contacts.getChildAt(0).findViewById(R.id.phone).performClick();
		// The phone button starts DialActivity for a result. The request's intent is used both to
		// build DialActivity and later to answer HomeActivity.
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();

		DialActivity dial = Robolectric.buildActivity(DialActivity.class, request.intent).setup().get();
		ListView numbers = dial.getListView();
		assertEquals(Arrays.asList("111", "222"), Arrays.asList(numbers.getItemAtPosition(0), numbers.getItemAtPosition(1)));
		// Position 1 is the second number, so the call goes to 222.
		numbers.performItemClick(null, 1, 1);
		Intent call = shadowOf(dial).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:222", call.getDataString());
		Contact stored = db.queryForSpecifiedContact(1);
		// Frequency 4 plus one.
		assertEquals(5, stored.contactFrequency);
		assertTrue(Math.abs(System.currentTimeMillis() - stored.lastContactTime) < 60000);
		shadowOf(getMainLooper()).idle();
		// No memo was given, so only the sync broadcast is sent and no record is written.
		assertEquals(Arrays.asList(Constants.ACTION_SYNC), broadcasts);
		assertTrue(db.queryForAllContactRecord().isEmpty());
		assertTrue(dial.isFinishing());

		// Answering the request with RESULT_OK makes HomeActivity redraw the row, whose label then
		// shows the stamped time in DEFAULT_DATE_FORMAT.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		shadowOf(getMainLooper()).idle();
		TextView lastContactTime = (TextView) contacts.getChildAt(0).findViewById(R.id.lastContactTime);
		assertEquals("上次联系：" + Constants.DEFAULT_DATE_FORMAT.format(new Date(stored.lastContactTime)),
				lastContactTime.getText().toString());
	}

	@Test
	public void callWithMemoWritesRecordAndCapsFrequencyAtFive() {
		Contact ann = save(5);
		DeviceContactsProvider.add(1, "Ann", null, "111");
		DialActivity dial = Robolectric.buildActivity(DialActivity.class,
				DialActivity.getJumpIntent(app, ann, "birthday")).setup().get();
		dial.getListView().performItemClick(null, 0, 0);
		// Already at 5, the call leaves it at 5, the cap.
		assertEquals(5, db.queryForSpecifiedContact(1).contactFrequency);
		List<ContactRecord> records = db.queryForAllContactRecord();
		assertEquals(1, records.size());
		assertEquals("birthday", records.get(0).memo);
		assertEquals(1, records.get(0).contact.contactId);
		shadowOf(getMainLooper()).idle();
		// With a memo, the record-changed broadcast follows the sync one.
		assertEquals(Arrays.asList(Constants.ACTION_SYNC, Constants.ACTION_CONTACT_RECORD_CHANGED), broadcasts);
		assertTrue(dial.isFinishing());
	}

	@Test
	public void contactWithoutNumbersToastsAndFinishes() {
		Contact ann = save(0);
		DeviceContactsProvider.add(1, "Ann", null);
		DialActivity dial = Robolectric.buildActivity(DialActivity.class, DialActivity.getJumpIntent(app, ann)).setup().get();
		// A device contact with no numbers gets a toast and a finished activity.
		assertEquals(app.getString(R.string.notification_no_phone_number), ShadowToast.getTextOfLatestToast());
		assertTrue(dial.isFinishing());
	}

	private Contact save(int frequency) {
		// Always id 1 and name Ann, the same id the tests give the device contact.
		Contact contact = new Contact();
		contact.contactId = 1;
		contact.name = "Ann";
		contact.contactFrequency = frequency;
		db.createContactIfNotExists(contact);
		return contact;
	}
}
