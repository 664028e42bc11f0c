/*
 * Wraps ORMLite DAOs for contacts, phone notifications, contact records, festivals and
 * contact-festival links behind one shared instance. The constructor builds a DatabaseOpenHelper
 * and fetches one DAO per entity, and the data methods then run their queries, inserts, updates
 * and deletes through those DAOs. Each data method catches SQLException and prints it. Callers
 * therefore get a null list, a null entity, false, or a write that was silently skipped, instead
 * of an exception. deleteContact reuses the delete-by-contact methods to clear dependent rows
 * before it removes the contact itself.
 */
package com.pelrolio.home.database;

import android.content.Context;

import com.pelrolio.home.model.Contact;
import com.pelrolio.home.model.ContactFestival;
import com.pelrolio.home.model.ContactRecord;
import com.pelrolio.home.model.Festival;
import com.pelrolio.home.model.PhoneNotification;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper {
    /**
     * Shared instance, set on the first getInstance call and reused after that.
     */
    private static DatabaseHelper mInstance;

    /**
     * Opens the database and supplies every DAO below.
     */
    private DatabaseOpenHelper mOpenHelper;
    private Dao<Contact, Long> mContactDao;
    private Dao<PhoneNotification, Long> mPhoneNotificationDao;
    private Dao<ContactRecord, Long> mContactRecordDao;
    private Dao<ContactFestival, Long> mContactFestivalDao;
    private Dao<Festival, Long> mFestivalDao;

    private DatabaseHelper(Context context) {
        mOpenHelper = new DatabaseOpenHelper(context);

        try {
            // DAOs are fetched in this order; if one getDao throws, that DAO and the ones after it
            // stay null and the error is only printed.
            mContactDao = mOpenHelper.getDao(Contact.class);
            mPhoneNotificationDao = mOpenHelper.getDao(PhoneNotification.class);
            mContactRecordDao = mOpenHelper.getDao(ContactRecord.class);

            mContactFestivalDao = mOpenHelper.getDao(ContactFestival.class);
            mFestivalDao = mOpenHelper.getDao(Festival.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static DatabaseHelper getInstance(Context context) {
        // The helper is built with the first caller's context; contexts passed on later calls are
        // ignored.
        if (mInstance == null)
            mInstance = new DatabaseHelper(context);

        return mInstance;
    }

    // ==================================================================================
    // Contact

    public void createContactIfNotExists(Contact contact) {
        try {
            // createIfNotExists looks the contact up by id first, so a contact whose id is already
            // stored is left as it is rather than updated.
            mContactDao.createIfNotExists(contact);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Contact> queryForAllContact() {
        // Stays null when the query fails, so callers must handle null as well as an empty list.
        List<Contact> contacts = null;
        try {
            QueryBuilder<Contact, Long> qb = mContactDao.queryBuilder();
            // The order column was added by the 1-to-2 migration. Ascending order.
            qb.orderBy(Contact.FIELD.ORDER, true);

            contacts = mContactDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contacts;
    }

    public void updateAllContact(List<Contact> contacts) {
        // Each contact is updated on its own, with no transaction. A failing update is printed and
        // the loop goes on, so part of the list can be saved while the rest is not. The size is
        // read once, so the list must not change size during the loop.
        for (int i = 0, size = contacts.size(); i < size; i++) {
            try {
                mContactDao.update(contacts.get(i));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public Contact queryForSpecifiedContact(long id) {
        Contact contact = null;
        try {
            // Null both when no row has this id and when the lookup fails.
            contact = mContactDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contact;
    }

    // ==================================================================================
    // PhoneNotification

    public List<PhoneNotification> queryForSpecifiedContactAndTypePhoneNotifications(Contact contact, int type) {
        // Returns the notifications tied to this contact through the foreign column that also have
        // exactly this type, in no set order; null on failure.
        List<PhoneNotification> phoneNotifications = null;
        try {
            QueryBuilder<PhoneNotification, Long> qb = mPhoneNotificationDao.queryBuilder();

            Where<PhoneNotification, Long> where = qb.where();
            where
                    .eq(PhoneNotification.FIELD.CONTACT, contact)
                    .and()
                    .eq(PhoneNotification.FIELD.TYPE, type);

            phoneNotifications = mPhoneNotificationDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return phoneNotifications;
    }

    public List<PhoneNotification> queryForAllPhoneNotifications() {
        List<PhoneNotification> phoneNotifications = null;
        try {
            QueryBuilder<PhoneNotification, Long> qb = mPhoneNotificationDao.queryBuilder();

            // Ascending by when, so the soonest notification comes first.
            qb.orderBy(PhoneNotification.FIELD.WHEN, true);
            phoneNotifications = mPhoneNotificationDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return phoneNotifications;
    }

    public List<PhoneNotification> queryForExpiredPhoneNotifications(long deadline) {
        List<PhoneNotification> phoneNotifications = null;
        try {
            QueryBuilder<PhoneNotification, Long> qb = mPhoneNotificationDao.queryBuilder();

            // le is inclusive: with a deadline of 1000, a notification whose when is 1000 is
            // returned and one at 1001 is not.
            qb.where().le(PhoneNotification.FIELD.WHEN, deadline);
            qb.orderBy(PhoneNotification.FIELD.WHEN, true);
            phoneNotifications = mPhoneNotificationDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return phoneNotifications;
    }

    public List<PhoneNotification> queryForExpiredPhoneNotifications(long deadline, int repeatType) {
        List<PhoneNotification> phoneNotifications = null;
        try {
            QueryBuilder<PhoneNotification, Long> qb = mPhoneNotificationDao.queryBuilder();

            // Uses the same inclusive deadline as the one-argument overload, narrowed to rows
            // whose repeat type equals repeatType.
            Where<PhoneNotification, Long> where = qb.where();
            where
                    .le(PhoneNotification.FIELD.WHEN, deadline)
                    .and()
                    .eq(PhoneNotification.FIELD.REPEAT_TYPE, repeatType);

            qb.orderBy(PhoneNotification.FIELD.WHEN, true);
            phoneNotifications = mPhoneNotificationDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return phoneNotifications;
    }

    public void createPhoneNotification(PhoneNotification phoneNotification) {
        try {
            // Uses createIfNotExists, so a notification whose id is already stored keeps its old
            // values; updatePhoneNotification is the way to change it.
            mPhoneNotificationDao.createIfNotExists(phoneNotification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean deletePhoneNotification(PhoneNotification phoneNotification) {
        boolean rc = false;
        try {
            // delete returns how many rows were removed, so true means the row existed and is now
            // gone; false covers both a missing row and a failure.
            rc = mPhoneNotificationDao.delete(phoneNotification) == 0 ? false : true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rc;
    }

    public boolean deletePhoneNotificationByContact(Contact contact) {
        boolean rc = false;
        try {
            DeleteBuilder<PhoneNotification, Long> db = mPhoneNotificationDao.deleteBuilder();

            Where<PhoneNotification, Long> where = db.where();
            where
                    .eq(PhoneNotification.FIELD.CONTACT, contact);

            // Removes every notification of this contact in one statement; false when the contact
            // had none or the delete failed.
            rc = mPhoneNotificationDao.delete(db.prepare()) == 0 ? false : true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rc;
    }

    public boolean deletePhoneNotificationByType(int type) {
        boolean rc = false;
        try {
            // Clears all notifications of one type, whatever contact they belong to; the 1-to-2
            // migration calls this for festival notifications.
            DeleteBuilder<PhoneNotification, Long> db = mPhoneNotificationDao.deleteBuilder();

            Where<PhoneNotification, Long> where = db.where();
            where.eq(PhoneNotification.FIELD.TYPE, type);

            rc = mPhoneNotificationDao.delete(db.prepare()) == 0 ? false : true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rc;
    }

    public void updatePhoneNotification(PhoneNotification phoneNotification) {
        try {
            // Writes all fields to the row with this id; if no row has that id, nothing changes.
            mPhoneNotificationDao.update(phoneNotification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateContact(Contact contact) {
        try {
            // Writes the contact's fields to the row with its id; if no row has that id, nothing
            // changes.
            mContactDao.update(contact);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean deleteContact(Contact contact) {
        boolean rc = false;
        try {
            // Dependent rows go first, so no notification, record or festival link is left
            // pointing at a removed contact. Each of these three methods catches its own
            // SQLException, so a failure there is printed and the contact delete still runs.
            deletePhoneNotificationByContact(contact);
            deleteContactRecordByContact(contact);
            deleteContactFestivalByContact(contact);

            // rc reflects only the contact row; how many dependent rows were removed does not
            // affect it.
            rc = mContactDao.delete(contact) == 0 ? false : true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rc;
    }

    // ==================================================================================
    // ContactRecord

    public List<ContactRecord> queryForSpecifiedContactRecord(Contact contact) {
        List<ContactRecord> contactRecords = null;
        try {
            QueryBuilder<ContactRecord, Long> qb = mContactRecordDao.queryBuilder();

            qb
                    .where()
                    .eq(ContactRecord.FIELD.CONTACT, contact);
            // Gives the latest ten records of one contact: rows are filtered by contact, sorted
            // newest when first, then limited to 10.
            qb.orderBy(ContactRecord.FIELD.WHEN, false);
            qb.limit(10L);

            contactRecords = mContactRecordDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contactRecords;
    }

    public List<ContactRecord> queryForAllContactRecord() {
        List<ContactRecord> contactRecords = null;
        try {
            QueryBuilder<ContactRecord, Long> qb = mContactRecordDao.queryBuilder();

            // Newest first across all contacts, capped at the 50 most recent records.
            qb.orderBy(ContactRecord.FIELD.WHEN, false);
            qb.limit(50L);

            contactRecords = mContactRecordDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contactRecords;
    }

    public void createContactRecord(ContactRecord contactRecord) {
        try {
            // Plain create inserts a new row on each call, unlike the createIfNotExists used for
            // contacts and notifications.
            mContactRecordDao.create(contactRecord);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteContactRecordByContact(Contact contact) {
        try {
            DeleteBuilder<ContactRecord, Long> db = mContactRecordDao.deleteBuilder();
            db.where().eq(ContactRecord.FIELD.CONTACT, contact);

            // The count of deleted rows is dropped, so this method gives no sign of whether
            // anything was removed.
            mContactRecordDao.delete(db.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ==================================================================================
    // Festival

    public List<Festival> queryForAllFestival() {
        List<Festival> festivals = null;
        try {
            // Returns all festivals in the table's own order; null on failure.
            festivals = mFestivalDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return festivals;
    }

    public Festival queryForSpecifiedFestival(long id) {
        Festival festival = null;
        try {
            festival = mFestivalDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return festival;
    }

    public void createOrUpdateFestival(Festival festival) {
        try {
            // createOrUpdate updates the row with the festival's id when one exists and inserts
            // the festival otherwise.
            mFestivalDao.createOrUpdate(festival);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean deleteContactFestival(ContactFestival contactFestival) {
        boolean rc = false;
        try {
            // True only when a link row was removed.
            rc = mContactFestivalDao.delete(contactFestival) == 0 ? false : true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rc;
    }

    public boolean deleteContactFestivalByContact(Contact contact) {
        boolean rc = false;
        try {
            DeleteBuilder<ContactFestival, Long> db = mContactFestivalDao.deleteBuilder();

            Where<ContactFestival, Long> where = db.where();
            where.eq(ContactFestival.FIELD.CONTACT, contact);

            // Removes all festival links of this contact; false when there were none or the delete
            // failed.
            rc = mContactFestivalDao.delete(db.prepare()) == 0 ? false : true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rc;
    }

    public void createContactFestival(ContactFestival contactFestival) {
        try {
            // Inserts a new link row on each call, with no check for an existing pair.
            mContactFestivalDao.create(contactFestival);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<ContactFestival> queryForSpecifiedContactFestival(Festival festival) {
        List<ContactFestival> contactFestivals = null;
        try {
            QueryBuilder<ContactFestival, Long> qb = mContactFestivalDao.queryBuilder();
            // Returns the links for one festival, matched through its foreign column, in no set
            // order; null on failure.
            qb.where().eq(ContactFestival.FIELD.FESTIVAL, festival);

            contactFestivals = mContactFestivalDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contactFestivals;
    }

    public List<ContactFestival> queryForSpecifiedContactFestival(Contact contact) {
        List<ContactFestival> contactFestivals = null;
        try {
            QueryBuilder<ContactFestival, Long> qb = mContactFestivalDao.queryBuilder();
            // Overload for the other side of the link: it returns every festival link of one
            // contact.
            qb.where().eq(ContactFestival.FIELD.CONTACT, contact);

            contactFestivals = mContactFestivalDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contactFestivals;
    }
}
