// Stand-in for the outside Getui (igexin) push SDK: a singleton whose initialize does nothing and
// opens no connection.
package com.igexin.slavesdk;

import android.content.Context;

public class MessageManager {

	private static MessageManager sInstance;

	private MessageManager() {
	}

	public static synchronized MessageManager getInstance() {
		if (sInstance == null) {
			sInstance = new MessageManager();
		}
		return sInstance;
	}

	public void initialize(Context context) {
	}
}
