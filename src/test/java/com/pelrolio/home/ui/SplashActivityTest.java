/*
 * Checks SplashActivity's startup: it starts NotificationService, waits two seconds, reloads
 * festivals and opens HomeActivity. It also checks that a festival's notification follows the
 * festival to a later time but keeps its time when the festival moves earlier. With the proxy
 * connection refused, the activity must instead show the connection-error toast and stay.
 * storeFestival seeds a festival with its contact link and notification, and notificationOf reads
 * that notification back through the link.
 */
package com.pelrolio.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.R;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;
import com.pelrolio.home.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

public class SplashActivityTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = DatabaseHelper.getInstance(app);

	/** Stores festival id at time with a contact's festival notification at the same time. */
	private void storeFestival(Contact contact, long id, long time) {
		// The festival and notification are created before the ContactFestival that refers to
		// both. when and displayWhen start equal to time, so a move of either one shows.
		ContactFestival link = new ContactFestival();
		link.contact = contact;
		link.festival = new Festival();
		link.festival.id = id;
		link.festival.time = time;
		db.createOrUpdateFestival(link.festival);
		link.phoneNotification = new PhoneNotification();
		link.phoneNotification.type = PhoneNotification.TYPE_FESTIVAL;
		link.phoneNotification.when = link.phoneNotification.displayWhen = time;
		link.phoneNotification.contact = contact;
		db.createPhoneNotification(link.phoneNotification);
		db.createContactFestival(link);
	}

	private PhoneNotification notificationOf(long festivalId) {
		// get(0) takes the festival's first link; storeFestival gives each seeded festival exactly
		// one.
		return db.queryForSpecifiedContactFestival(db.queryForSpecifiedFestival(festivalId)).get(0).phoneNotification;
	}

	@Test
	public void startsServiceStoresFestivalsMovesTheirNotificationsAndOpensHome() throws Exception {
		Contact mum = new Contact();
		mum.contactId = 1;
		db.createContactIfNotExists(mum);
		long future = 7258118400000L; // 2200
		storeFestival(mum, 2, 1000L); // the spring festival moves later
		storeFestival(mum, 9, future); // national day moves earlier: its notification stays

		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// 1999 ms is one short of the delay and the next 1 ms reaches it, which pins the wait to
		// exactly two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertFalse(activity.isFinishing()); // the splash waits two seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// Finishing is awaited rather than asserted, as it may follow work done off the main
		// looper.
		waitFor(activity::isFinishing);

		assertEquals(9, db.queryForAllFestival().size());
		long spring = db.queryForSpecifiedFestival(2).time;
		// AppServer dates each festival at local midnight of its next date from today. That is
		// later than now minus a day's 86400000 ms, so the seeded time 1000 must have been
		// replaced.
		assertTrue(spring > System.currentTimeMillis() - 86400000L);
		assertEquals(spring, notificationOf(2).when);
		assertEquals(spring, notificationOf(2).displayWhen);
		assertTrue(db.queryForSpecifiedFestival(9).time < future);
		assertEquals(future, notificationOf(9).when);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreachableServerToastsAndStays() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 0 lets the system pick a free port. Closing the socket at once leaves nothing
		// listening there, so requests through the HTTP proxy at that port are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		} // closed: nothing listens there
		try {
			SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// Idling past the two-second delay lets the request be made; its failure is reported
			// asynchronously, hence the wait for the toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(app.getString(R.string.notification_connection_error), ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
