/*
 * Starts NotificationService on any broadcast it receives, which makes the service re-arm its
 * repeating alarms; the intent's action is not checked.
 */
package com.pelrolio.home.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrolio.home.service.NotificationService;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent_in) {
		Intent intent = NotificationService.getJumpIntent(context);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);
	}

}
