/*
 * Holds the app's shared settings: server addresses, timing intervals, the database file name,
 * broadcast action names with ready-made Intents and IntentFilters for them, and date formats.
 * Everything is public static final, so every caller reads the same objects.
 */
package com.pelrolio.home.model;

import android.content.Intent;
import android.content.IntentFilter;

import java.text.SimpleDateFormat;

public class Constants {

	public static final String FESTIVAL_SERVICE = "http://203.0.113.10/pushserver/index.php/chjkk/cs_calendar/index";
	public static final String SEND_POSTCARD_SERVICE = "http://203.0.113.10/pushserver/index.php/chjkk/chinese_mail/button";
	
	/**
	 * A format string with one %s slot, meant to be filled with String.format to build a full
	 * service address from a relative path.
	 */
	public static final String WEB_SERVICE = "http://203.0.113.10/%s";
	public static final int MAX_CONTACT_NUMBER = 8;
	/**
	 * 10 * 1000 milliseconds, which is 10 seconds.
	 */
	public static final long NOTIFICATION_RESOLVE_INTERVAL = 10 * 1000;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, or one day. It is computed in int arithmetic,
	 * but it stays below 2^31, so it does not overflow before widening to long.
	 */
	public static final long CONTACT_FREQUENCY_RESOLVE_INTERVAL = 24 * 60 * 60 * 1000;

	public static final String DATABASE_NAME = "Home.db";
	
	public static final String PICASA_ITEM = "picasa";
	public static final String ACTION_SYNC = "com.pelrolio.home.SYNC";
	public static final String ACTION_RESOLVE_NOTIFICATION = "com.pelrolio.RESOLVE_NOTIFICATION";
	public static final String ACTION_RESOLVE_CONTACT_FREQUENCY = "com.pelrolio.RESOLVE_CONTACT_FREQUENCY";
	public static final String ACTION_CONTACT_RECORD_CHANGED = "com.pelrolio.home.CONTACT_RECORD_CHANGED";
	
	/**
	 * Each broadcast Intent is one shared instance, so anything that adds extras to it changes the
	 * object for every later sender.
	 */
	public static final Intent SYNC_BROADCAST = new Intent(ACTION_SYNC);
	public static final Intent RESOLVE_NOTIFICATION_BROADCAST = new Intent(ACTION_RESOLVE_NOTIFICATION);
	public static final Intent RESOLVE_CONTACT_FREQUENCY_BROADCAST = new Intent(ACTION_RESOLVE_CONTACT_FREQUENCY);
	public static final Intent CONTACT_RECORD_CHANGED_BROADCAST = new Intent(ACTION_CONTACT_RECORD_CHANGED);
	
	/**
	 * These filters match on the action string alone, so receivers registered with them get the
	 * matching broadcasts above.
	 */
	public static final IntentFilter SYNC_FILTER = new IntentFilter(ACTION_SYNC);
	public static final IntentFilter CONTACT_RECORD_CHANGED_FILTER = new IntentFilter(ACTION_CONTACT_RECORD_CHANGED);
	
	/**
	 * Each format uses the default locale and time zone of the device.
	 */
	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat DEFAULT_DATE_WITHOUT_YEAR_FORMAT = new SimpleDateFormat("MM-dd");
	public static final SimpleDateFormat DEFAULT_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat DEFAULT_TIME_FORMAT = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat DEFAULT_FULL_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
}
