// Stand-in for the outside renribex config library: fills the public fields marked with
// @PersistentConfigEntry from one SharedPreferences file (named after the concrete class, key =
// field name) and writes them back in save().
package com.renribex.content.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PersistentConfig {

	private Context mContext;

	public PersistentConfig(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
		load();
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	private ArrayList<Field> getEntryFields() {
		ArrayList<Field> res = new ArrayList<Field>();
		for (Field field : getClass().getFields()) {
			if (field.isAnnotationPresent(PersistentConfigEntry.class)) {
				res.add(field);
			}
		}
		return res;
	}

	private void load() {
		SharedPreferences prefs = getPreferences();
		for (Field field : getEntryFields()) {
			String key = field.getName();
			String def = field.getAnnotation(PersistentConfigEntry.class).defaultValue();
			boolean empty = def.length() == 0;
			Class<?> type = field.getType();
			try {
				if (type == boolean.class) {
					boolean d = !empty && Boolean.parseBoolean(def.trim());
					field.setBoolean(this, prefs.contains(key) ? prefs.getBoolean(key, d) : d);
				} else if (type == int.class) {
					int d = empty ? 0 : Integer.parseInt(def.trim());
					field.setInt(this, prefs.contains(key) ? prefs.getInt(key, d) : d);
				} else if (type == long.class) {
					long d = empty ? 0L : Long.parseLong(def.trim());
					field.setLong(this, prefs.contains(key) ? prefs.getLong(key, d) : d);
				} else if (type == float.class) {
					float d = empty ? 0f : Float.parseFloat(def.trim());
					field.setFloat(this, prefs.contains(key) ? prefs.getFloat(key, d) : d);
				} else if (type == String.class) {
					String d = empty ? null : def;
					field.set(this, prefs.contains(key) ? prefs.getString(key, d) : d);
				} else {
					throw new IllegalStateException("Unsupported config field type: " + field);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Writes every marked field to the preferences file synchronously.
	 */
	public void save() {
		SharedPreferences.Editor editor = getPreferences().edit();
		for (Field field : getEntryFields()) {
			String key = field.getName();
			Class<?> type = field.getType();
			try {
				if (type == boolean.class) {
					editor.putBoolean(key, field.getBoolean(this));
				} else if (type == int.class) {
					editor.putInt(key, field.getInt(this));
				} else if (type == long.class) {
					editor.putLong(key, field.getLong(this));
				} else if (type == float.class) {
					editor.putFloat(key, field.getFloat(this));
				} else if (type == String.class) {
					editor.putString(key, (String) field.get(this));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		editor.commit();
	}
}
