/*
 * Maps a contact to an ORMLite table and carries a transient delete-mode flag alongside the stored
 * columns. Identity, both for equality and hashing, rests solely on contactId.
 */
package com.pelrolio.home.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Arrays;

@DatabaseTable	
public class Contact implements Serializable {
	
	/**
	 * Column names, shared by the annotations below and by any query that names a column.
	 */
	public interface FIELD{
		public static final String CONTACT_ID = "contactId";
		public static final String NAME = "name";
		public static final String AVATAR = "avatar";
		public static final String LAST_CONTACT_TIME = "lastContactTime";
		public static final String CONTACT_FREQUENCY = "contactFrequency";
		public static final String CREATED_AT = "createdAt";
		public static final String ORDER = "order";
	}
	
	private static final long serialVersionUID = -6167530345891943761L;

	/**
	 * Marked id = true without generatedId, so the caller must supply contactId; it is the primary
	 * key.
	 */
	@DatabaseField(id = true, columnName = FIELD.CONTACT_ID)
	public long contactId;
	
	@DatabaseField(columnName = FIELD.NAME)
	public String name;
	
	/**
	 * Stored as a byte array (blob) column.
	 */
	@DatabaseField(columnName = FIELD.AVATAR, dataType = DataType.BYTE_ARRAY)
	public byte avatar[];
	
	@DatabaseField(columnName = FIELD.LAST_CONTACT_TIME)
	public long lastContactTime;
	
	@DatabaseField(columnName = FIELD.CONTACT_FREQUENCY)
	public int contactFrequency;
	
	@DatabaseField(columnName = FIELD.CREATED_AT)
	public long createdAt;
	
	@DatabaseField(columnName = FIELD.ORDER)
	public int order;
	
	/**
	 * Has no DatabaseField annotation, so it is never persisted and starts false after loading.
	 */
	public boolean isInDeleteMode;
	
	public Contact() {
		
	}
	
	/**
	 * Copies the fields one by one; createdAt and order are not copied and stay 0. The avatar
	 * array is shared by reference, not cloned.
	 */
	public Contact(Contact another) {
		contactId = another.contactId;
		name = another.name;
		avatar = another.avatar;
		lastContactTime = another.lastContactTime;
		contactFrequency = another.contactFrequency;
		isInDeleteMode = another.isInDeleteMode;
	}
	
	@Override
	public String toString() {
		return "Contact [contactId=" + contactId + ", name="
				+ name + ", avatar=" + Arrays.toString(avatar)
				+ ", lastContactTime=" + lastContactTime
				+ ", contactFrequency=" + contactFrequency + "]";
	}

	/**
	 * Two contacts are equal when their contactIds match. Any non-Contact, including null, falls
	 * through to Object.equals and so compares false.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof Contact) {
			return ((Contact) o).contactId == contactId;
		} else {
			return super.equals(o);
		}
	}

	/**
	 * Follows equals: the hash of contactId.
	 */
	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones with XOR, the same result as Long.hashCode; for
		// example, contactId (1L << 32) | 5 gives 1 ^ 5 = 4.
		return (int) (contactId ^ (contactId >>> 32));
	}
	
}
