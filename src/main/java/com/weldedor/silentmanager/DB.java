/*
 * Stores which contacts may ring through silent mode in an SQLite database. It keeps master rows,
 * one per contact and keyed by lookup key, and detail rows, one per contact entry, each linked to
 * a master by master_id. Every row carries two flags: active for calls and active_sms for
 * messages. The per-contact toggles write a flag to a master and all its details in one
 * transaction, and the whitelist checks read only detail rows. Instance methods need open() first
 * and close() afterwards, while the static helpers open and close their own instance.
 */
package com.weldedor.silentmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldedor.silentmanager.util.ContactUtil;

import java.util.ArrayList;

public class DB {
    private myDbHelper dbHelper;
    private SQLiteDatabase db;

    public DB(Context context) {
        // Schema version 16: a fresh database runs onCreate, an older one runs onUpgrade.
        dbHelper = new myDbHelper(context, "myDB", null, 16);
    }

    public DB open() throws SQLException {
        db = dbHelper.getWritableDatabase();

        // SQLite leaves foreign-key enforcement off per connection, so it is switched on at every
        // open. Without it, the ON DELETE CASCADE on contact_detail would not remove details when
        // deleteContact removes a master.
        db.execSQL("PRAGMA foreign_keys=ON;");

        return this;
    }

    public void close() {
        // Needs a prior open(), otherwise db is still null.
        db.close();
    }


    /**
     * Upserts a contact and replaces its detail set in one transaction. An existing master is
     * found by lookup key, its old details are deleted, its row is overwritten (including _id),
     * and the new details are inserted. With no matching master, NoDataFoundException switches to
     * a plain insert. Any exception not caught here leaves the transaction unmarked, so
     * endTransaction rolls everything back.
     */
    public void insertContact(Contact contact) throws SQLException {
        try {
            db.beginTransaction();
            try {
                long masterId = getContactMaster(contact.getLookup());
                ContentValues cnt = new ContentValues();

                cnt.put("_id", contact.getId());
                cnt.put("lookup_key", contact.getLookup());
                cnt.put("display_name", contact.getDisplayName());
                cnt.put("active", 1);
                cnt.put("active_sms", 1);
                
                // Details are removed before the master update because the master's _id may change
                // to contact.getId(). With foreign keys on, child rows still pointing at the old
                // id would make that update fail.
                db.delete("contact_detail","master_id=?",new String[]{String.valueOf(masterId)});

                db.update("contact_master", cnt, "lookup_key=?", new String[]{String.valueOf(contact.getLookup())});
                for (ContactDetail detail : contact.getDetails()) {
                    cnt.clear();
                    cnt.put("_id", detail.getId());
                    cnt.put("master_id", contact.getId());
                    cnt.put("active", 1);
                    cnt.put("active_sms", 1);
                    try {
                        // A detail _id already stored, for instance under another master, fails
                        // the primary key. The row is then updated instead, which re-points it to
                        // this master and re-enables both flags.
                        db.insertOrThrow("contact_detail", null, cnt);
                    } catch (SQLiteConstraintException e) {
                        db.update("contact_detail", cnt, "_id=?", new String[]{String.valueOf(detail.getId())});
                    }
                }
            } catch (NoDataFoundException e) {
                ContentValues cnt = new ContentValues();
                cnt.put("_id", contact.getId());
                cnt.put("lookup_key", contact.getLookup());
                cnt.put("display_name", contact.getDisplayName());
                cnt.put("active", 1);
                cnt.put("active_sms", 1);

                // If this _id already belongs to a master with another lookup key, the insert
                // throws. The exception propagates, so the whole transaction rolls back.
                db.insertOrThrow("contact_master", null, cnt);
                for (ContactDetail detail : contact.getDetails()) {
                    cnt.clear();
                    cnt.put("_id", detail.getId());
                    cnt.put("master_id", contact.getId());
                    cnt.put("active", 1);
                    cnt.put("active_sms", 1);
                    
                    try {
                        db.insertOrThrow("contact_detail", null, cnt);
                    } catch (SQLiteConstraintException e1) {
                        db.update("contact_detail",cnt,"_id=?",new String[]{String.valueOf(detail.getId())});
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Sets the call flag on one master and all its details together, so the whitelist checks,
     * which read only detail rows, follow the master's switch.
     */
    public void updateActiveStatus(long masterId, boolean active) {
        try {
            db.beginTransaction();

            ContentValues cnt = new ContentValues();
            cnt.put("active", active ? 1 : 0);
            db.update("contact_master", cnt, "_id=?", new String[]{String.valueOf(masterId)});
            db.update("contact_detail", cnt, "master_id=?", new String[]{String.valueOf(masterId)});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Same as updateActiveStatus, but for active_sms.
     */
    public void updateActiveMessageStatus(long masterId, boolean active) {
        try {
            db.beginTransaction();

            ContentValues cnt = new ContentValues();
            cnt.put("active_sms", active ? 1 : 0);
            db.update("contact_master", cnt, "_id=?", new String[]{String.valueOf(masterId)});
            db.update("contact_detail", cnt, "master_id=?", new String[]{String.valueOf(masterId)});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * The returned cursor is open and must be closed by the caller; the same holds for the other
     * cursor getters here.
     */
    public Cursor getAllContactsMaster() {
        return db.rawQuery("select * from contact_master", null);
    }

    public Cursor getActiveCallContactsDetail() {
        return db.rawQuery("select * from contact_detail where active=1", null);
    }

    public Cursor getActiveMessageContactsDetail() {
        return db.rawQuery("select * from contact_detail where active_sms=1", null);
    }

    /**
     * Returns the _id of the first master with this lookup key, or throws NoDataFoundException
     * when there is none. The cursor is closed on both paths.
     */
    public long getContactMaster(String lookup) throws NoDataFoundException {
        Cursor cur = null;
        try {
            cur = db.rawQuery("select * from contact_master where lookup_key=?;", new String[]{lookup});

            if (cur.moveToFirst()) {
                return cur.getLong(cur.getColumnIndex("_id"));
            } else {
                throw new NoDataFoundException();
            }
        } finally {
            if (cur != null && !cur.isClosed())
                cur.close();
        }

    }

    public Cursor getContactDetails(long masterId) {
        return db.rawQuery("select * from contact_detail where master_id=?;", new String[]{String.valueOf(masterId)});
    }

    public void deleteContact(long id) {
        db.execSQL("delete from contact_master where _id=?;", new Object[]{id});
    }

    /**
     * Sets both flags on every master and detail row in one transaction.
     */
    public void setSillentStateForAll(boolean flag) {
        try {
            db.beginTransaction();
            ContentValues cnt = new ContentValues();

            cnt.put("active", flag ? 1 : 0);
            cnt.put("active_sms", flag ? 1 : 0);
            db.update("contact_master", cnt, null, null);
            db.update("contact_detail", cnt, null, null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Like setSillentStateForAll, but only active_sms changes and call flags stay as they are.
     */
    public void setSillentSMSStateForAll(boolean flag) {
        try {
            db.beginTransaction();
            ContentValues cnt = new ContentValues();

            cnt.put("active_sms", flag ? 1 : 0);
            db.update("contact_master", cnt, null, null);
            db.update("contact_detail", cnt, null, null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds a comma-separated list of a master's detail ids: ids 12 and 15 give "12,15", and no
     * details give an empty string. It uses a private DB instance that is closed in finally.
     */
    public static String getDetailsIdAsListString(long masterId, Context context) {
        DB db1 = new DB(context);
        db1.open();
        StringBuilder sb = new StringBuilder();

        try {
            Cursor detailcursor = db1.getContactDetails(masterId);

            while (detailcursor.moveToNext()) {
                sb.append(detailcursor.getString(detailcursor.getColumnIndex("_id")) + ",");
            }

            detailcursor.close();

            // Drops the trailing comma left by the loop; skipped when nothing was appended.
            if (sb.length() != 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } finally {
            db1.close();
        }
        return sb.toString();
    }


    /**
     * Creates and migrates the schema; DB reaches it only through getWritableDatabase.
     */
    private static class myDbHelper extends SQLiteOpenHelper {

        public myDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table contact_master ( _id long primary key ,lookup_key text,display_name text,active int,active_sms int);");
            // Deleting a master cascades to its details once foreign keys are enabled.
            db.execSQL("create table contact_detail ( _id long primary key ,master_id long REFERENCES contact_master(_id) ON DELETE CASCADE,active int,active_sms int);");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only a version-15 database is migrated. The new columns default to 1, so existing
            // contacts start with messages allowed.
            if (oldVersion == 15) {
                db.execSQL("alter table contact_master add active_sms int default 1;");
                db.execSQL("alter table contact_detail add active_sms int default 1;");
            }
        }

    }

    /**
     * True when at least one master has its call flag set.
     */
    public boolean getGeneralState() {
        return getActiveCount() != 0;
    }

    public int getActiveCount() {
        Cursor cursor = null;
        try {
            // sum(1) over the matching rows counts them: three active masters give 3.
            cursor = db.rawQuery("select sum(1) from contact_master where active=1", null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public boolean getGeneralSMSState() {
        return getActiveSMSCount() != 0;
    }

    /**
     * Same count as getActiveCount, for active_sms.
     */
    public int getActiveSMSCount() {
        Cursor cursor = db.rawQuery("select sum(1) from contact_master where active_sms=1", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Comma-separated ids of every master, trimmed the same way as getDetailsIdAsListString, using
     * its own DB instance.
     */
    public static String getMasterIdsAsListString(Context context) {
        DB db1 = new DB(context);
        db1.open();
        StringBuilder sb = new StringBuilder();
        Cursor cursor = null;
        try {
            cursor = db1.getAllContactsMaster();
            while (cursor.moveToNext()) {
                sb.append(cursor.getString(cursor.getColumnIndex("_id")) + ",");
            }

            if (sb.length() != 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            db1.close();
        }
        return sb.toString();
    }
    
    /**
     * Maps the number to contact detail ids with ContactUtil.getContactsId, then scans detail rows
     * whose call flag is 1. It returns true at the first id found in both sets, comparing each row
     * with every id. The finally block closes the cursor and the private DB on every return.
     */
    public static boolean isIncomingNumberInCallWhiteList(Context context, String incomingNumber) {
        ArrayList<Long> detailIds = ContactUtil.getContactsId(incomingNumber, context);

        DB db = new DB(context);
        db.open();

        Cursor whitelistCursor = null;
        try {
            
            whitelistCursor = db.getActiveCallContactsDetail();

            while (whitelistCursor.moveToNext()) {
                long currentDetailId = whitelistCursor.getLong(whitelistCursor.getColumnIndex("_id"));

                for (long num : detailIds) {
                    if (currentDetailId == num)
                        return true;
                }
            }

            return false;
        } finally {
            if (whitelistCursor != null) {
                // A failure while closing is ignored so that db.close() below still runs.
                try {
                    whitelistCursor.close();
                } catch (Exception e) {
                }
            }
            db.close();
        }
    }
    
    /**
     * Same check as the call whitelist, but against detail rows with active_sms set.
     */
    public static boolean isIncomingNumberInMessageWhiteList(Context context, String incomingNumber) {
        ArrayList<Long> detailIds = ContactUtil.getContactsId(incomingNumber, context);

        DB db = new DB(context);
        db.open();

        Cursor whitelistCursor = null;
        try {
            whitelistCursor = db.getActiveMessageContactsDetail();

            while (whitelistCursor.moveToNext()) {
                long currentDetailId = whitelistCursor.getLong(whitelistCursor.getColumnIndex("_id"));

                for (long num : detailIds) {
                    if (currentDetailId == num)
                        return true;
                }
            }

            return false;
        } finally {
            if (whitelistCursor != null) {
                try {
                    whitelistCursor.close();
                } catch (Exception e) {
                }
            }
            db.close();
        }
    }
}
