/*
 * Join table that links one Contact to one Festival, with an optional PhoneNotification for that
 * pairing.
 */
package com.pelrolio.home.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ContactFestival {
	
	public interface FIELD{
		public static final String ID = "id";
		public static final String TIME = "time";
		public static final String FESTIVAL = "festival";
		public static final String CONTACT = "contact";
		public static final String PHONE_NOTIFICATION = "phoneNotification";
	}
	
	@DatabaseField(columnName = FIELD.ID, generatedId = true)
	public long id;
	
	/**
	 * festival and contact both carry uniqueCombo, so the table rejects a second row with the same
	 * festival and contact pair. foreignAutoCreate inserts a referenced object when it is saved
	 * without an id, and foreignAutoRefresh loads it on query.
	 */
	@DatabaseField(columnName = FIELD.FESTIVAL, foreign = true, foreignAutoCreate = true, uniqueCombo = true, foreignAutoRefresh = true)
	public Festival festival;
	
	@DatabaseField(columnName = FIELD.CONTACT, foreign = true, foreignAutoCreate = true, uniqueCombo = true, foreignAutoRefresh = true)
	public Contact contact;
	
	/**
	 * This column is not part of the unique pair, so it may repeat across rows.
	 */
	@DatabaseField(columnName = FIELD.PHONE_NOTIFICATION, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public PhoneNotification phoneNotification;

}
