/*
 * Persists a notification: its type, its times, how it repeats, an optional memo and an optional
 * linked Contact. It also keeps two unsaved fields for in-memory state, and equality rests on the
 * generated id.
 */
package com.pelrolio.home.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class PhoneNotification implements Serializable {
	
	public interface FIELD{
		public static final String TYPE = "type";
		public static final String WHEN = "when";
		public static final String DISPLAY_WHEN = "displayWhen";
		public static final String MEMO = "memo";
		public static final String REPEAT_TYPE = "repeatType";
		public static final String CONTACT = "contact";
		public static final String FESTIVAL = "festival";
	}
	
	/**
	 * The type values are distinct bits (1, 2, 4, 8), so they can be OR-combined and tested with a
	 * mask; for example, TYPE_REMINDER | TYPE_BIRTHDAY = 9.
	 */
	public static final int TYPE_REMINDER = 1 << 0;
	public static final int TYPE_MEMORIAL = 1 << 1;
	public static final int TYPE_FESTIVAL = 1 << 2;
	public static final int TYPE_BIRTHDAY = 1 << 3;
	
	/**
	 * The repeat values are distinct bits too: 1, 2, 4, 8 and 16.
	 */
	public static final int REPEAT_TYPE_NONE = 1 << 0;
	public static final int REPEAT_TYPE_WEEK = 1 << 1;
	public static final int REPEAT_TYPE_MONTH = 1 << 2;
	public static final int REPEAT_TYPE_YEAR =1 << 3;
	public static final int REPEAT_TYPE_CHINESE_YEAR = 1 << 4;
	
	private static final long serialVersionUID = 2793663782679516326L;

	/**
	 * The database assigns this on insert; until then it is 0.
	 */
	@DatabaseField(generatedId = true)
	public long id;
	
	@DatabaseField(columnName = FIELD.TYPE)
	public int type;

	@DatabaseField(columnName = FIELD.WHEN)
	public long when;

	@DatabaseField(columnName = FIELD.DISPLAY_WHEN)
	public long displayWhen;
	
	@DatabaseField(columnName = FIELD.REPEAT_TYPE)
	public int repeatType;
	
	@DatabaseField(columnName = FIELD.MEMO)
	public String memo;
	
	@DatabaseField(columnName = FIELD.CONTACT, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public Contact contact;
	
	/**
	 * This field and slideState have no DatabaseField annotation, so they are never stored.
	 */
	public boolean isEditMode;

	public int slideState;
	
	/**
	 * Compares by id alone, so two notifications that have not been saved yet, both with id 0,
	 * count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PhoneNotification) {
			return ((PhoneNotification) obj).id == id;
		} else {
			return super.equals(obj);
		}
	}

	@Override
	public String toString() {
		return "PhoneNotification [id=" + id + ", type=" + type + ", when="
				+ when + ", repeatType=" + repeatType + ", memo=" + memo
				+ ", contact=" + contact + ", isEditMode=" + isEditMode
				+ ", slideState=" + slideState + "]";
	}

	
}
