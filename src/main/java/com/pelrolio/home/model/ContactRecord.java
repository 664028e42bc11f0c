package com.pelrolio.home.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ContactRecord {

	public interface FILED{
		public static final String ID = "id";
		public static final String CONTACT = "contact";
		public static final String WHEN = "when";
		public static final String MEMO = "memo";
	}
	
	/**
	 * This column is declared with neither id nor generatedId, so nothing assigns it. The value is
	 * stored exactly as the caller sets it.
	 */
	@DatabaseField(columnName = FILED.ID)
	public long id;
	
	@DatabaseField(columnName = FILED.CONTACT, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public Contact contact;
	
	@DatabaseField(columnName = FILED.WHEN)
	public long when;
	
	@DatabaseField(columnName = FILED.MEMO)
	public String memo;
	
}
