/*
 * Checks DatabaseHelper on a new install and when opening a version 1 database built here with raw
 * SQL, so the upgrade runs on known rows. Each test gets a new helper because AppTestCase clears
 * the singleton.
 */
package com.pelrolio.home.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.pelrolio.home.AppTestCase;
import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

public class DatabaseMigrationTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Stores a festival linked to the contact; fails unless the festival tables work. */
	private static void linkFestival(DatabaseHelper helper, Contact contact) {
		Festival festival = new Festival();
		festival.id = 5;
		festival.time = 1000L;
		helper.createOrUpdateFestival(festival);
		ContactFestival link = new ContactFestival();
		link.festival = festival;
		link.contact = contact;
		helper.createContactFestival(link);
		// Exactly one linked record for the festival shows that both the festival row and the link
		// were stored.
		assertEquals(1, helper.queryForSpecifiedContactFestival(festival).size());
	}

	@Test
	public void freshInstallCreatesAllTables() {
		DatabaseHelper helper = DatabaseHelper.getInstance(app);
		Contact mum = new Contact();
		mum.contactId = 1;
		mum.name = "Mum";
		mum.order = 3;
		helper.createContactIfNotExists(mum);
		// Reading back order 3 shows that the order column exists in a fresh schema.
		assertEquals(3, helper.queryForAllContact().get(0).order);
		assertNotNull(helper.queryForAllPhoneNotifications());
		assertNotNull(helper.queryForAllContactRecord());
		linkFestival(helper, mum);
	}

	@Test
	public void version1DatabaseUpgradesKeepingContactsAndDroppingFestivalNotifications() {
		// Must be the file the helper opens, so that getInstance upgrades it instead of creating a
		// new database.
		File path = app.getDatabasePath("Home.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The version 1 schema has no festival tables, so linkFestival succeeding after the
		// upgrade shows they were added.
		v1.execSQL("CREATE TABLE `contact` (`contactId` INTEGER, `name` VARCHAR, `avatar` BLOB, `lastContactTime` BIGINT,"
				+ " `contactFrequency` INTEGER, `createdAt` BIGINT, PRIMARY KEY (`contactId`))");
		v1.execSQL("CREATE TABLE `phonenotification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER,"
				+ " `when` BIGINT, `displayWhen` BIGINT, `repeatType` INTEGER, `memo` VARCHAR, `contact` BIGINT)");
		v1.execSQL("CREATE TABLE `contactrecord` (`id` BIGINT, `contact` BIGINT, `when` BIGINT, `memo` VARCHAR)");
		v1.execSQL("INSERT INTO `contact` (`contactId`, `name`, `contactFrequency`) VALUES (7, 'Dad', 4)");
		// Contact 7 gets two notifications: one of type 4, which the upgrade drops, and one of
		// type 1, which it keeps.
		v1.execSQL("INSERT INTO `phonenotification` (`type`, `when`, `repeatType`, `memo`, `contact`)"
				+ " VALUES (4, 1000, 8, 'festival', 7), (1, 2000, 1, 'reminder', 7)");
		// user_version 1 makes the helper run its upgrade from 1. Closing releases the file for
		// the helper to open.
		v1.setVersion(1);
		v1.close();

		DatabaseHelper helper = DatabaseHelper.getInstance(app);
		List<Contact> contacts = helper.queryForAllContact();
		assertEquals(1, contacts.size());
		assertEquals("Dad", contacts.get(0).name);
		// contactFrequency 4 surviving shows the existing rows were kept.
		assertEquals(4, contacts.get(0).contactFrequency);
		List<PhoneNotification> notifications = helper.queryForAllPhoneNotifications();
		assertEquals(1, notifications.size()); // the migration purges type-4 notifications
		assertEquals("reminder", notifications.get(0).memo);
		linkFestival(helper, contacts.get(0));
		// The version 1 contactrecord table held no rows, so none exist after the upgrade.
		assertTrue(helper.queryForAllContactRecord().isEmpty());
	}
}
