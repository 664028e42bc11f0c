/*
 * Posts every notification that has come due, then deletes it or moves it to its next occurrence
 * according to its repeat type. onReceive gathers due records in three queries and hands each list
 * to sendAndResolveNotification. It sends the local sync broadcast only if at least one
 * notification was posted. The fields are set again at the start of each onReceive, and
 * sendAndResolveNotification reads them, so they must be set before it runs.
 */
package com.pelrolio.home.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.pelrolio.home.config.HomeConfig;
import com.pelrolio.home.database.DatabaseHelper;
import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.PhoneNotification;
import com.pelrolio.home.utils.DebugUtils;
import com.pelrolio.home.utils.NotificationUtils;
import com.ibm.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.List;

public class NotificationResolveReceiver extends BroadcastReceiver {
	private DatabaseHelper mDatabaseHelper;
	private NotificationManager mNotificationManager;
	private Context mContext;
	private HomeConfig mConfig;

	@Override
	public void onReceive(Context context, Intent intent_in) {
		DebugUtils.debug("Checking notification");
		mContext = context;
		mConfig = HomeConfig.getInstance(mContext);
		mDatabaseHelper = DatabaseHelper.getInstance(mContext);
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		long now = System.currentTimeMillis();
		List<PhoneNotification> list = mDatabaseHelper.queryForExpiredPhoneNotifications(now);
		// A non-zero count means at least one notification was posted; the |= below keeps any
		// earlier true.
		boolean update = sendAndResolveNotification(list) != 0;
		
		// Second and third passes use a later deadline: now plus one day minus three times
		// notificationTimeOffset, for the yearly and then the lunar-yearly repeat types.
		list = mDatabaseHelper.queryForExpiredPhoneNotifications(now + DateUtils.DAY_IN_MILLIS - mConfig.notificationTimeOffset * 3L, PhoneNotification.REPEAT_TYPE_YEAR);
		update |= sendAndResolveNotification(list) != 0;
		
		list = mDatabaseHelper.queryForExpiredPhoneNotifications(now + DateUtils.DAY_IN_MILLIS - mConfig.notificationTimeOffset * 3L, PhoneNotification.REPEAT_TYPE_CHINESE_YEAR);
		update |= sendAndResolveNotification(list) != 0;
		if (update) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(Constants.SYNC_BROADCAST);
		}
	}

	private int sendAndResolveNotification(List<PhoneNotification> list) {
		for (PhoneNotification notification : list) {
			DebugUtils.debug(notification);
			// The record id narrowed to int becomes the Android notification id, so posting the
			// same record again replaces its earlier notification instead of adding one.
			mNotificationManager.notify((int) notification.id, NotificationUtils.generateNotification(mContext, notification));
			switch (notification.repeatType) {
			case PhoneNotification.REPEAT_TYPE_NONE:
				// Delete the schedule
				mDatabaseHelper.deletePhoneNotification(notification);
				break;
			case PhoneNotification.REPEAT_TYPE_WEEK:
				// Update schedule record
				notification.displayWhen = (notification.when += DateUtils.WEEK_IN_MILLIS);
				mDatabaseHelper.updatePhoneNotification(notification);
				break;
			case PhoneNotification.REPEAT_TYPE_YEAR: {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(notification.when);
				// Calendar.add clamps a day that does not exist: 29 February plus one year becomes
				// 28 February.
				c.add(Calendar.YEAR, 1);
				notification.displayWhen = (notification.when = c.getTimeInMillis());
				mDatabaseHelper.updatePhoneNotification(notification);
				break;
			}
			case PhoneNotification.REPEAT_TYPE_MONTH: {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(notification.when);
				// Clamping carries forward: 31 January becomes 28 or 29 February, and the next run
				// starts from that day, giving 28 or 29 March.
				c.add(Calendar.MONTH, 1);
				notification.displayWhen = (notification.when = c.getTimeInMillis());
				mDatabaseHelper.updatePhoneNotification(notification);
				break;
			}
			case PhoneNotification.REPEAT_TYPE_CHINESE_YEAR: {
				ChineseCalendar ic = new ChineseCalendar();
				ic.setTimeInMillis(notification.when);
				// Adds one year in the lunar calendar, keeping the lunar date, which usually falls
				// on a different Gregorian date.
				ic.add(Calendar.YEAR, 1);
				notification.displayWhen = (notification.when = ic.getTimeInMillis());
				mDatabaseHelper.updatePhoneNotification(notification);
				break;
			}

			}
		}
		// Any other repeat type is posted but left unchanged in the database; the count includes
		// every posted item.
		return list.size();
	}
}
