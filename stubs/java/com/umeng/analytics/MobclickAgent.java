// Stand-in for the outside Umeng analytics SDK: every call does nothing, records nothing and sends
// nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Umeng's onError turns on crash reporting, but this one leaves uncaught exceptions alone.
	 */
	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
