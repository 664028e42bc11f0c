package com.pelrolio.home.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.pelrolio.home.model.Contact;

/**
 * Utility methods which deal with contact database.
 * <p>
 * This utility class contains methods which deal with contact database, especially retrieve {@link Contact} information from the database.
 * 
 */
public class ContactUtils {

	/**
	 * The projection of the {@link Cursor} returned from querying the {@link Contacts#CONTENT_URI} of {@link Contacts} database.
	 * <p>
	 * It must be consistent with the fields in {@link #getContact(ContentResolver, Uri)}.
	 * 
	 * @see #getContact(ContentResolver, Uri)
	 */
	private static final String[] CONTACT_PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID, };

	/**
	 * The projection of the {@link Cursor} returned from querying the {@link Data#CONTENT_URI} of {@link Data} database.
	 * <p>
	 * It must be consistent with the fields in {@link #getContactAvatar(ContentResolver, long)}.
	 * 
	 * @see #getContactAvatar(ContentResolver, long)
	 */
	private static final String[] CONTACT_AVATAR_PROJECTION = new String[] { Photo.PHOTO, };

	/**
	 * The projection of the {@link Cursor} returned from querying the {@link Phone#CONTENT_URI} of {@link Phone} database.
	 * <p>
	 * It must be consistent with the fields in {@link #getContactPhoneNumber(ContentResolver, long)}.
	 * 
	 * @see #getContactPhoneNumber(ContentResolver, long)
	 */
	private static final String[] CONTACT_NUMBER_PROJECTION = new String[] { Phone.NUMBER, };

	/**
	 * <p>
	 * <strong>NOTE:</strong> The return value might be <code>null</code> in some cases, thus please deal with the <code>null</code> value.
	 * 
	 * @return A {@link Contact} object which contains necessary contact information. The necessary information includes <code>contactId</code>,
	 *         <code>name</code>, <code>createdAt</code> and <code>avatar</code>. If the query returns no row, then the result will be
	 *         <code>null</code>.
	 */
	public static final Contact getContact(ContentResolver resolver, Uri selectedContact) {
		Contact contact = null;
		// The result is null when the query returns no row.
		Cursor result = resolver.query(selectedContact, CONTACT_PROJECTION, null, null, null);
		if (result.moveToFirst()) {
			contact = new Contact();
			contact.contactId = result.getLong(result.getColumnIndex(Contacts._ID));
			contact.name = result.getString(result.getColumnIndex(Contacts.DISPLAY_NAME));
			// createdAt records when the contact was read, not a value taken from the contacts
			// database.
			contact.createdAt = System.currentTimeMillis();
			long avatarId = result.getLong(result.getColumnIndex(Contacts.PHOTO_ID));
			// A PHOTO_ID of zero or less means the contact has no photo, and avatar then stays
			// null.
			if (0 < avatarId) {
				contact.avatar = getContactAvatar(resolver, avatarId);
			}
		}
		result.close();
		return contact;
	}

	/**
	 * @return A {@link String} array contains all available phone number.
	 */
	public static final String[] getContactPhoneNumber(ContentResolver resolver, long contactId) {
		Cursor cursor = resolver.query(Phone.CONTENT_URI, CONTACT_NUMBER_PROJECTION, Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) },
				null);
		// The array is sized from getCount, so each row fills one slot. A contact with no numbers
		// yields an empty array, not null.
		String[] numbers = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			numbers[i] = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
			i++;
		}
		cursor.close();
		return numbers;
	}

	/**
	 * <p>
	 * <strong>NOTE:</strong> The return value might be <code>null</code> in some cases, thus please deal with the <code>null</code> value.
	 * 
	 * @return The bytes of the user's avatar.
	 */
	public static final byte[] getContactAvatar(ContentResolver resolver, long avatarId) {
		byte[] avatar = null;
		// avatarId is a row id in the Data table, so it is appended to Data.CONTENT_URI rather
		// than to the contacts URI.
		Cursor c = resolver.query(ContentUris.withAppendedId(Data.CONTENT_URI, avatarId), CONTACT_AVATAR_PROJECTION, null, null, null);
		if (c.moveToFirst()) {
			avatar = c.getBlob(c.getColumnIndex(Photo.PHOTO));
		}
		// The cursor is closed on both the found and the not-found paths; the blob is copied out
		// before this.
		c.close();
		return avatar;
	}

}
