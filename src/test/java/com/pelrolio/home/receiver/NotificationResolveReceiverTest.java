/*
 * Exercises the path from alarm to notification. Contacts and PhoneNotifications are written to
 * the database, then the resolve broadcast runs the receiver; it is sent either directly or by the
 * alarm that NotificationService schedules after boot. Results are read back from the shadow
 * NotificationManager by notification id and from the rows left in the database. Due rows with
 * repeat type 1 are deleted; the others move forward by a week (2), a month (4), a year (8) or a
 * lunar year (16). Each posted notification opens DialActivity with its own contact and memo.
 */
package com.pelrolio.home.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import com.ibm.icu.util.ChineseCalendar;
import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.R;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.PhoneNotification;
import com.pelrolio.home.service.NotificationService;
import com.pelrolio.home.ui.DialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationResolveReceiverTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = DatabaseHelper.getInstance(app);
	/**
	 * getNotification(id) on this shadow returns what was posted under that id, and the tests look
	 * each one up by the row's own id.
	 */
	private final ShadowNotificationManager posted = shadowOf(app.getSystemService(android.app.NotificationManager.class));

	private Contact contact(long id, String name) {
		Contact contact = new Contact();
		contact.contactId = id;
		contact.name = name;
		db.createContactIfNotExists(contact);
		return contact;
	}

	/** Stores a notification of type and repeatType due at when, with memo "memo <repeatType>". */
	private PhoneNotification store(Contact contact, int type, int repeatType, long when) {
		// when and displayWhen get the same value, so a reschedule can be checked on both. The
		// memo names the repeat type, so each notification's text is distinct.
		PhoneNotification n = new PhoneNotification();
		n.contact = contact;
		n.type = type;
		n.repeatType = repeatType;
		n.when = n.displayWhen = when;
		n.memo = "memo " + repeatType;
		db.createPhoneNotification(n);
		return n;
	}

	private Map<Long, PhoneNotification> stored() {
		Map<Long, PhoneNotification> byId = new HashMap<>();
		for (PhoneNotification n : db.queryForAllPhoneNotifications()) byId.put(n.id, n);
		return byId;
	}

	private void resolve() {
		app.sendBroadcast(new Intent(Constants.ACTION_RESOLVE_NOTIFICATION));
		// sendBroadcast only queues the receiver; idling the main looper is what runs it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent dialIntent(PhoneNotification n) {
		// The saved Intent of the content PendingIntent is what a tap on the notification would
		// start.
		return shadowOf(posted.getNotification((int) n.id).contentIntent).getSavedIntent();
	}

	@Test
	public void bootStartsServiceWhoseAlarmPostsDueNotifications() throws Exception {
		// A minute in the past, so the first resolve finds it due.
		PhoneNotification due = store(contact(1, "Mum"), 1, 1, System.currentTimeMillis() - 60000);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records the start request, so the service is created and started by
		// hand with startId 1.
		Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);

		List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		// Starting the service schedules two repeating alarms: resolve every 10,000 ms and the
		// contact-frequency decay once a day.
		assertEquals(2, alarms.size());
		ScheduledAlarm resolve = null;
		for (ScheduledAlarm alarm : alarms) {
			if (Constants.ACTION_RESOLVE_NOTIFICATION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				resolve = alarm;
				assertEquals(10000L, alarm.getIntervalMs());
			} else {
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs()); // contact frequency
			}
		}
		resolve.operation.send(); // the alarm goes off
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = posted.getNotification((int) due.id);
		assertEquals(app.getString(R.string.notification_title_reminder, "Mum"), shadowOf(notification).getContentTitle());
		assertEquals("memo 1", shadowOf(notification).getContentText());
		assertEquals(DialActivity.class.getName(), dialIntent(due).getComponent().getClassName());
		assertEquals("memo 1", dialIntent(due).getStringExtra("Memo"));
		assertNull(stored().get(due.id)); // repeat none: deleted once sent
	}

	@Test
	public void eachNotificationDialsItsOwnContactWithItsMemo() {
		// Two due rows with different contacts, types and memos. The checks show that each
		// notification's intent keeps its own extras.
		long due = System.currentTimeMillis() - 60000;
		PhoneNotification mum = store(contact(1, "Mum"), 1, 1, due);
		PhoneNotification dad = store(contact(2, "Dad"), 2, 2, due + 1);
		resolve();
		assertEquals("memo 1", dialIntent(mum).getStringExtra("Memo"));
		// The Contact extra travels as a Serializable and is compared by contactId.
		assertEquals(1, ((Contact) dialIntent(mum).getSerializableExtra("Contact")).contactId);
		assertEquals("memo 2", dialIntent(dad).getStringExtra("Memo"));
	}

	@Test
	public void dueNotificationsAreRescheduledByRepeatType() {
		// A base over a day ago on a lunar day 1..28 outside a leap month: every lunar year has it.
		ChineseCalendar lunar = new ChineseCalendar();
		// Starts a day back, so the base is in the past and every row is due. The loop then steps
		// back a day at a time until the lunar day is at most 28 and not in a leap month.
		lunar.setTimeInMillis(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
		while (lunar.get(ChineseCalendar.DAY_OF_MONTH) > 28 || lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
			lunar.add(Calendar.DATE, -1);
		}
		long base = lunar.getTimeInMillis();
		Contact mum = contact(1, "Mum");
		PhoneNotification none = store(mum, 1, 1, base);
		PhoneNotification week = store(mum, 2, 2, base);
		PhoneNotification month = store(mum, 1, 4, base);
		PhoneNotification year = store(mum, 1, 8, base);
		PhoneNotification lunarYear = store(mum, 1, 16, base);
		resolve();

		// Type 2 gets the memorial title, where type 1 gets the reminder title.
		assertEquals(app.getString(R.string.notification_title_memorial, "Mum"),
				shadowOf(posted.getNotification((int) week.id)).getContentTitle());
		Map<Long, PhoneNotification> byId = stored();
		assertNull(byId.get(none.id));
		assertEquals(base + DateUtils.WEEK_IN_MILLIS, byId.get(week.id).when);
		assertEquals(base + DateUtils.WEEK_IN_MILLIS, byId.get(week.id).displayWhen);
		// Month and year steps match calendar arithmetic in UTC on the base. For example, a base
		// on day 10 moves to day 10 of the next month at the same UTC time.
		long nextMonth = Instant.ofEpochMilli(base).atOffset(ZoneOffset.UTC).plusMonths(1).toInstant().toEpochMilli();
		assertEquals(nextMonth, byId.get(month.id).when);
		assertEquals(nextMonth, byId.get(month.id).displayWhen);
		assertEquals(Instant.ofEpochMilli(base).atOffset(ZoneOffset.UTC).plusYears(1).toInstant().toEpochMilli(),
				byId.get(year.id).when);
		assertEquals(byId.get(year.id).when, byId.get(year.id).displayWhen);
		assertEquals(byId.get(lunarYear.id).when, byId.get(lunarYear.id).displayWhen);

		ChineseCalendar next = new ChineseCalendar();
		next.setTimeInMillis(byId.get(lunarYear.id).when);
		// The lunar-year repeat lands one lunar year later, on the same lunar month and day,
		// outside a leap month.
		assertEquals(lunar.get(ChineseCalendar.EXTENDED_YEAR) + 1, next.get(ChineseCalendar.EXTENDED_YEAR));
		assertEquals(lunar.get(ChineseCalendar.MONTH), next.get(ChineseCalendar.MONTH));
		assertEquals(0, next.get(ChineseCalendar.IS_LEAP_MONTH));
		assertEquals(lunar.get(ChineseCalendar.DAY_OF_MONTH), next.get(ChineseCalendar.DAY_OF_MONTH));
		// Equal remainders modulo a day mean the same UTC time of day as the base.
		assertEquals(base % DateUtils.DAY_IN_MILLIS, next.getTimeInMillis() % DateUtils.DAY_IN_MILLIS);
	}
}
