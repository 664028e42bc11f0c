/*
 * Keeps two repeating broadcasts armed: a contact-frequency check first due at 12:00 today and a
 * notification check first due now, each with an interval from Constants. Each start request,
 * through onStartCommand or the older onStart, cancels and re-creates both alarms, so repeated
 * starts leave one alarm of each. The service does nothing else and refuses binding.
 */
package com.pelrolio.home.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.utils.DebugUtils;

import java.util.Calendar;

/**
 * Schedule notification service.<br/>
 * Send schedule notification at the time when it should happen <br/>
 * 
 */
public class NotificationService extends Service {
	private DatabaseHelper mDatabaseHelper;

	public static Intent getJumpIntent(Context context) {
		return new Intent(context, NotificationService.class);
	}

	public NotificationService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDatabaseHelper = DatabaseHelper.getInstance(this);
		DebugUtils.debug("Notification service create");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugUtils.debug("Notification service onStartCommand");
		startNotificationCheck();
		// START_STICKY asks the system to recreate the service after killing it, which calls
		// onStartCommand again and re-arms both alarms.
		return Service.START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Only older platform releases call onStart directly; onStartCommand here does not call
		// super, so newer releases never reach it.
		startNotificationCheck();
	}

	private void startNotificationCheck() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Seconds and milliseconds keep their current values. If noon has already passed, the
		// start time lies in the past and AlarmManager fires the first alarm at once.
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		PendingIntent contactFrequencyResolvePendingIntent = PendingIntent.getBroadcast(this, 0, Constants.RESOLVE_CONTACT_FREQUENCY_BROADCAST, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(contactFrequencyResolvePendingIntent);
		am.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), Constants.CONTACT_FREQUENCY_RESOLVE_INTERVAL, contactFrequencyResolvePendingIntent);

		PendingIntent notificationResolvePendingIntent = PendingIntent.getBroadcast(this, 0, Constants.RESOLVE_NOTIFICATION_BROADCAST, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(notificationResolvePendingIntent);
		// The check repeats every ten seconds, starting now.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), Constants.NOTIFICATION_RESOLVE_INTERVAL, notificationResolvePendingIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
