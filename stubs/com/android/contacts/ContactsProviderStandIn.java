package com.android.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks; tests register it. It keeps its contacts in an SQLite database of its own and answers the
 * queries of Contacts (all, by id, by name filter, by lookup key), RawContacts, RawContactsEntity
 * and PhoneLookup, and deletes from Contacts or RawContacts. Each contact has one raw contact.
 */
public class ContactsProviderStandIn extends ContentProvider {
	private static final String ENTITIES = "(select r._id as _id, r.contact_id as contact_id, d._id as data_id,"
			+ " d.mimetype as mimetype, d.data1 as data1, d.data2 as data2, d.data15 as data15"
			+ " from raw_contacts r left join data d on d.raw_contact_id = r._id)";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key, lookup text, display_name text,"
				+ " in_visible_group int, has_phone_number int, custom_ringtone text)");
		db.execSQL("create table raw_contacts (_id integer primary key, contact_id int)");
		db.execSQL("create table data (_id integer primary key, raw_contact_id int, mimetype text,"
				+ " data1 text, data2 int, data15 blob)");
		return true;
	}

	/**
	 * Adds a visible contact with one raw contact holding its name, its photo when not null, and its
	 * numbers, given as pairs of a Phone type and a number. Returns the contact's id.
	 */
	public long addContact(String name, String customRingtone, byte[] photo, Object... typesAndNumbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("in_visible_group", 1);
		values.put("has_phone_number", typesAndNumbers.length > 0 ? 1 : 0);
		values.put("custom_ringtone", customRingtone);
		long contactId = db.insert("contacts", null, values);
		values.clear();
		values.put("lookup", "lookup" + contactId);
		db.update("contacts", values, "_id=?", new String[] { String.valueOf(contactId) });
		values.clear();
		values.put("contact_id", contactId);
		long rawContactId = db.insert("raw_contacts", null, values);
		addData(rawContactId, StructuredName.CONTENT_ITEM_TYPE, name, null, null);
		if (photo != null) {
			addData(rawContactId, Photo.CONTENT_ITEM_TYPE, null, null, photo);
		}
		for (int i = 0; i < typesAndNumbers.length; i += 2) {
			addData(rawContactId, Phone.CONTENT_ITEM_TYPE, (String) typesAndNumbers[i + 1],
					(Integer) typesAndNumbers[i], null);
		}
		return contactId;
	}

	private void addData(long rawContactId, String mimetype, String data1, Integer data2, byte[] data15) {
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", rawContactId);
		values.put("mimetype", mimetype);
		values.put("data1", data1);
		values.put("data2", data2);
		values.put("data15", data15);
		db.insert("data", null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		List<String> args = new ArrayList<String>();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("contacts");
		if ("raw_contacts".equals(path.get(0))) {
			builder.setTables("raw_contacts");
		} else if ("raw_contact_entities".equals(path.get(0))) {
			builder.setTables(ENTITIES);
		} else if ("phone_lookup".equals(path.get(0))) {
			args.addAll(contactsWithNumber(path.get(1)));
			builder.appendWhere("_id in (" + TextUtils.join(",", Collections.nCopies(args.size(), "?")) + ")");
		} else if (path.size() > 1 && "filter".equals(path.get(1))) {
			builder.appendWhere("display_name like ?");
			args.add("%" + path.get(2) + "%");
		} else if (path.size() > 1 && "lookup".equals(path.get(1))) {
			builder.appendWhere("lookup = ?");
			args.add(path.get(2));
		} else if (path.size() > 1) {
			builder.appendWhere("_id = ?");
			args.add(path.get(1));
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return builder.query(db, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
	}

	/**
	 * Ids of the contacts that have a phone number equal to the given one, as phones compare them.
	 */
	private List<String> contactsWithNumber(String number) {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select r.contact_id, d.data1 from data d join raw_contacts r"
				+ " on r._id = d.raw_contact_id where d.mimetype = ?", new String[] { Phone.CONTENT_ITEM_TYPE });
		try {
			while (cursor.moveToNext()) {
				if (PhoneNumberUtils.compare(number, cursor.getString(1)) && !ids.contains(cursor.getString(0))) {
					ids.add(cursor.getString(0));
				}
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
