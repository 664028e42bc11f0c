/*
 * Serves contacts from a static map. install clears the map and registers the provider, add stores
 * entries, and query picks one of three cursor shapes by URI prefix. Because the map is static,
 * contacts outlive any provider instance and are cleared only by install.
 */
package com.pelrolio.home;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test stand-in for the device's contacts provider: answers the queries ContactUtils makes (a contact
 * URI, the phone numbers of a contact, a photo row of the Data table) from contacts added per test.
 */
public class DeviceContactsProvider extends ContentProvider {

	private static final class Entry {
		String name;
		String[] numbers;
		byte[] photo;
	}

	/**
	 * Adding with an existing id replaces that contact.
	 */
	private static final Map<Long, Entry> CONTACTS = new LinkedHashMap<Long, Entry>();
	/** Photo rows of the Data table get the contact's id plus this. */
	private static final long PHOTO_ID_BASE = 1000;

	/** Clears the contacts and registers the provider for the contacts authority. */
	public static void install() {
		CONTACTS.clear();
		Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact; photo may be null. Returns its URI, as a contact picker would answer. */
	public static Uri add(long id, String name, byte[] photo, String... numbers) {
		Entry entry = new Entry();
		entry.name = name;
		entry.numbers = numbers;
		entry.photo = photo;
		CONTACTS.put(id, entry);
		// The id at the end of this URI is what the contact branch of query reads back with
		// parseId.
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor;
		// Checked before Data because the phone URI begins with the Data URI. The contact id comes
		// from the first selection argument, and an unknown id gives an empty cursor.
		if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
			cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			Entry entry = CONTACTS.get(Long.parseLong(args[0]));
			for (int i = 0; entry != null && i < entry.numbers.length; i++) {
				cursor.addRow(new Object[] { entry.numbers[i] });
			}
		} else if (uri.toString().startsWith(Data.CONTENT_URI.toString())) {
			cursor = new MatrixCursor(new String[] { Data.DATA15 });
			// The trailing id minus PHOTO_ID_BASE names the contact, so 1007 maps to contact 7.
			// DATA15 carries the photo bytes.
			Entry entry = CONTACTS.get(ContentUris.parseId(uri) - PHOTO_ID_BASE);
			if (entry != null && entry.photo != null) {
				cursor.addRow(new Object[] { entry.photo });
			}
		} else {
			// Any other URI is read as a contact URI ending in its id, such as the one add
			// returns.
			cursor = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID });
			long id = ContentUris.parseId(uri);
			Entry entry = CONTACTS.get(id);
			if (entry != null) {
				// PHOTO_ID is 0 for a contact without a photo. Otherwise it is id plus
				// PHOTO_ID_BASE, which is the id the Data branch reverses.
				cursor.addRow(new Object[] { id, entry.name, entry.photo == null ? 0 : id + PHOTO_ID_BASE });
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are refused; tests add contacts only through add.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
