/*
 * Builds the status bar notification for a PhoneNotification. Tapping it opens DialActivity with
 * the notification's contact and memo. The title depends on the notification type, and each
 * notification uses the same bundled sound, vibration pattern and white light.
 */
package com.pelrolio.home.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.pelrolio.home.R;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.PhoneNotification;
import com.pelrolio.home.ui.DialActivity;

/**
 * Utility methods related to deal with status bar notification.
 * 
 */
public class NotificationUtils {

	/**
	 * The first value is the delay before vibrating, then on and off times alternate: on 250, off
	 * 200, on 250, off 150, and so on, ending with 150 ms on.
	 */
	private final static long[] VIBRATE_PATTERN = new long[] { 0, 250, 200, 250, 150, 150, 75, 150, 75, 150 };

	public static Notification generateNotification(Context context, PhoneNotification phoneNotification) {
		Contact contact = phoneNotification.contact;
		// The request code is the notification's id, as in notify, so each notification keeps its
		// own PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of the same notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) phoneNotification.id, DialActivity.getJumpIntent(context, contact, phoneNotification.memo),
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Stays null for any type other than the four handled, so such a notification has no title
		// or ticker.
		String title = null;
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		// Auto cancel removes the notification from the status bar once it is tapped.
		notificationBuilder.setAutoCancel(true).setContentIntent(pendingIntent);

		switch (phoneNotification.type) {
		case PhoneNotification.TYPE_BIRTHDAY:
			// The birthday title reads "today" only when when falls on the current day; any other
			// day reads "tomorrow".
			title = context.getString(R.string.notification_title_birthday,
					DateUtils.isToday(phoneNotification.when) ? context.getString(R.string.notification_today) : context
							.getString(R.string.notification_tomorrow), contact.name);
			break;
		case PhoneNotification.TYPE_FESTIVAL:
			title = context.getString(R.string.notification_title_festival, contact.name);
			break;
		case PhoneNotification.TYPE_MEMORIAL:
			title = context.getString(R.string.notification_title_memorial, contact.name);
			break;
		case PhoneNotification.TYPE_REMINDER:
			title = context.getString(R.string.notification_title_reminder, contact.name);
			break;
		default:
			break;
		}

		// The sound URI holds the numeric id of the raw resource after the package name. The light
		// is opaque white, on for 1000 ms and off for 500 ms.
		notificationBuilder
				.setContentTitle(title)
				.setTicker(title)
				.setSound(Uri.parse(String.format("android.resource://%s/%s", context.getPackageName(), R.raw.notification)))
				.setVibrate(VIBRATE_PATTERN).setLights(Color.argb(255, 255, 255, 255), 1000, 500);

		notificationBuilder.setContentText(phoneNotification.memo).setSmallIcon(R.drawable.ic_launcher);

		return notificationBuilder.build();
	}

}
