/*
 * Stores 51 records for one contact, opens HomeActivity on its second page and checks that the
 * list shows only the newest 50, newest first. It then checks that a record-changed broadcast
 * reloads the list and that the destroyed screen no longer does.
 */
package com.pelrolio.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.R;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

public class ContactRecordFragmentTest extends AppTestCase {

	private static final long BASE = 1700000000000L;

	private final Application app = RuntimeEnvironment.getApplication();

	private ContactRecord record(Contact contact, int i) {
		ContactRecord record = new ContactRecord();
		record.id = i;
		record.contact = contact;
		// Records are one minute apart, so a higher i is always newer. Record 50 is BASE plus
		// 3,000,000 ms.
		record.when = BASE + i * 60000L;
		record.memo = "call " + i;
		DatabaseHelper.getInstance(app).createContactRecord(record);
		return record;
	}

	@Test
	public void recordsTabListsTheNewestFiftyAndReloadsOnRecordChange() {
		Contact mum = new Contact();
		mum.contactId = 1;
		mum.name = "Mum";
		DatabaseHelper.getInstance(app).createContactIfNotExists(mum);
		// Records 0 through 50 make 51, one more than the list shows, so record 0 is the one left
		// out.
		for (int i = 0; i <= 50; i++) {
			record(mum, i);
		}

		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity activity = controller.get();
		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, which is how
		// the page fragment is found.
		ContactRecordFragment fragment = (ContactRecordFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		ListView list = fragment.getListView();
		assertEquals(50, list.getAdapter().getCount());
		assertEquals("call 50", ((ContactRecord) list.getAdapter().getItem(0)).memo);
		// Item 49 is record 1: fifty items counting down from 50, with 0 dropped.
		assertEquals("call 1", ((ContactRecord) list.getAdapter().getItem(49)).memo);
		assertEquals(app.getString(R.string.label_contact_record_content,
				Constants.DEFAULT_DATE_TIME_FORMAT.format(new Date(BASE + 50 * 60000L)), "Mum", "call 50"),
				((TextView) list.getChildAt(0)).getText().toString());

		record(mum, 51);
		// Storing record 51 alone changes nothing on screen; the broadcast is what triggers the
		// reload.
		LocalBroadcastManager.getInstance(app).sendBroadcast(Constants.CONTACT_RECORD_CHANGED_BROADCAST);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, list.getAdapter().getCount());
		assertEquals("call 51", ((ContactRecord) list.getAdapter().getItem(0)).memo);
		// The window shifts by one and now holds records 51 down to 2.
		assertEquals("call 2", ((ContactRecord) list.getAdapter().getItem(49)).memo);

		// a destroyed tab no longer reloads
		controller.pause().stop().destroy();
		record(mum, 52);
		LocalBroadcastManager.getInstance(app).sendBroadcast(Constants.CONTACT_RECORD_CHANGED_BROADCAST);
		shadowOf(Looper.getMainLooper()).idle();
		// The list keeps record 51 on top, showing that the destroyed fragment no longer listens.
		assertEquals("call 51", ((ContactRecord) list.getAdapter().getItem(0)).memo);
	}
}
