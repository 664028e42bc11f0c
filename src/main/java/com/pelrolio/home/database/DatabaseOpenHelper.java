/*
 * ORMLite open helper for the app's database at DatabaseConstants.VERSION_2. A fresh install
 * builds the tables for the five model classes in onCreate. An older stored version goes to
 * DatabaseMigrateHelper in onUpgrade, which receives the application context and this helper.
 */
package com.pelrolio.home.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelrolio.home.model.Constants;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseOpenHelper extends OrmLiteSqliteOpenHelper {

	private Context mContext;

	public DatabaseOpenHelper(Context context) {
		super(context, Constants.DATABASE_NAME, null, DatabaseConstants.VERSION_2);
		// Keeps the application context rather than the caller's, so the helper, which can outlive
		// an activity, does not hold one.
		mContext = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// One try covers all five calls, so an SQLException stops at the failing table; it is
		// printed, not rethrown, and the tables after it are not created in this call.
		try {
			TableUtils.createTableIfNotExists(connectionSource, Contact.class);
			TableUtils.createTable(connectionSource, PhoneNotification.class);
			TableUtils.createTable(connectionSource, ContactRecord.class);
			TableUtils.createTable(connectionSource, Festival.class);
			TableUtils.createTable(connectionSource, ContactFestival.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			new DatabaseMigrateHelper().migrate(mContext, this, oldVersion, newVersion);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
