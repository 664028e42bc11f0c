/*
 * Upgrades the database schema by running migration steps that it finds by name through
 * reflection. migrate caches DAOs from the given open helper, then counts up from fromVersion
 * looking for a private handleNToN+1Migration(Context) method. The first step found runs, and its
 * result is returned at once. Missing steps and reflective failures are printed, and the loop
 * moves on to the next version.
 */
package com.pelrolio.home.database;

import android.content.Context;

import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

public class DatabaseMigrateHelper {
    /**
     * Set by migrate; steps use it for its connection source.
     */
    private DatabaseOpenHelper mDatabaseOpenHelper;

    private Dao<Contact, Long> mContactDao;
    private Dao<PhoneNotification, Long> mPhoneNotificationDao;
    private Dao<ContactRecord, Long> mContactRecordDao;

    public boolean migrate(Context context, DatabaseOpenHelper helper, int fromVersion, int toVersion) throws SQLException {
        mDatabaseOpenHelper = helper;
        mContactDao = helper.getDao(Contact.class);
        mPhoneNotificationDao = helper.getDao(PhoneNotification.class);
        mContactRecordDao = helper.getDao(ContactRecord.class);

        // Counts up from fromVersion, so toVersion must be above fromVersion for the loop to reach
        // it.
        int version = fromVersion;
        while (version != toVersion) {
            Method step;
            try {
                // migration steps are looked up by name, e.g. handle1To2Migration
                step = this.getClass().getDeclaredMethod(
                        String.format("handle%sTo%sMigration", version, version + 1),
                        Context.class);

                // Steps are private, so access must be opened before the call.
                step.setAccessible(true);
                // Returns after the first step found, so a call from 1 to 3 runs only
                // handle1To2Migration. A step's own SQLException shows up here as a false result.
                return (Boolean) step.invoke(this, context);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // Reached only when the lookup or the call threw; the step for the next version is
            // tried instead.
            version++;
        }

        // Reached when no step could be found or run between the two versions.
        return false;
    }

    private boolean handle1To2Migration(Context context) {
        boolean rc = false;
        try {
            // Raw ALTER TABLE statements add the new columns; rows already present get NULL in
            // them.
            mContactDao.executeRawNoArgs("ALTER TABLE `contact` ADD `order` INTEGER;");
            mPhoneNotificationDao.executeRawNoArgs("ALTER TABLE `phonenotification` ADD `festival` INTEGER;");

            ConnectionSource cs = mDatabaseOpenHelper.getConnectionSource();
            // The festival tables are new at version 2, so they are created whole from the
            // annotated classes.
            TableUtils.createTable(cs, Festival.class);
            TableUtils.createTable(cs, ContactFestival.class);

            // Removes every festival notification through the singleton helper.
            DatabaseHelper.getInstance(context).deletePhoneNotificationByType(PhoneNotification.TYPE_FESTIVAL);

            // True only if every statement above ran; the first SQLException skips the rest and
            // leaves rc false.
            rc = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rc;
    }
}
