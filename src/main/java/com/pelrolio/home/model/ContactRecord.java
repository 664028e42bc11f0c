/*
 * ORMLite table of single contact events, each holding a Contact reference, a time value and a
 * memo.
 */
package com.pelrolio.home.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ContactRecord {

	public interface FIELD{
		public static final String ID = "id";
		public static final String CONTACT = "contact";
		public static final String WHEN = "when";
		public static final String MEMO = "memo";
	}
	
	/**
	 * Not marked id or generatedId, so ORMLite treats this as an ordinary column and the caller
	 * must set it.
	 */
	@DatabaseField(columnName = FIELD.ID)
	public long id;
	
	/**
	 * Saving a record whose contact has no stored row creates that row first; querying refreshes
	 * the contact.
	 */
	@DatabaseField(columnName = FIELD.CONTACT, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public Contact contact;
	
	@DatabaseField(columnName = FIELD.WHEN)
	public long when;
	
	@DatabaseField(columnName = FIELD.MEMO)
	public String memo;
	
}
