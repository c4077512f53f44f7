/*
 * Static helpers over the Android contacts provider. They return name searches and contact lists
 * either as plain cursors or as framework and support-library loaders built on
 * ModeifiedCursorLoader. Phone-number lookups return contact or raw contact ids, lookup keys or a
 * ringtone. Builders fill Contact objects with one ContactDetail per raw contact. Raw contact ids
 * gathered by getContactRows are joined into comma-separated lists and fed back as "in (...)"
 * selections to read RawContactsEntity data rows. Callers must close every returned cursor; a
 * loader queries only once it is started.
 */
package com.weldedor.silentmanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;

import com.weldedor.silentmanager.Contact;
import com.weldedor.silentmanager.ContactDetail;
import com.weldedor.silentmanager.view.fragment.ModeifiedCursorLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactUtil {

	/**
	 * Request code that pickContact passes to startActivityForResult; the calling activity's
	 * onActivityResult should match on it.
	 */
	public static final int CONTACT_PICKER_RESULT = 1001;

	/**
	 * Filters contacts by name through the provider's filter URI and keeps only contacts in
	 * visible groups with at least one phone number. Results are sorted by display name.
	 */
	public static Cursor searchForContactByName(String name, Context context) {
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(name)),
				columnsToSearch,
				Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1", null,
				ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		return cursor;
	}

	/**
	 * Same name search as a framework loader, also excluding contacts whose _ID appears in
	 * contactIdList. That string is pasted into the selection as is, so it must be a
	 * comma-separated list of numeric ids, e.g. "3,17,42".
	 */
	public static CursorLoader searchForContactInContactListByNameAsLoader(
			String name, String contactIdList, Context context) {
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		CursorLoader cursorLoader = new ModeifiedCursorLoader(
				context,
				Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(name)),
				columnsToSearch,
				Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1 and "
						+ Contacts._ID + " not in (" + contactIdList + ")",
				null, Contacts.DISPLAY_NAME + " ASC");
		return cursorLoader;
	}
	
	/**
	 * Support-library counterpart of searchForContactInContactListByNameAsLoader, with the same
	 * selection and order.
	 */
	public static android.support.v4.content.CursorLoader searchForContactInContactListByNameAsSupportLoader(
			String name, String contactIdList, Context context) {
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader cursorLoader = new com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader(
				context,
				Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(name)),
				columnsToSearch,
				Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1 and "
						+ Contacts._ID + " not in (" + contactIdList + ")",
				null, Contacts.DISPLAY_NAME + " ASC");
		return cursorLoader;
	}
	
	/**
	 * Unlike the other name searches, this one drops the visible-group and phone-number conditions
	 * and filters only by name and by ids not in contactIdList.
	 */
	public static android.support.v4.content.CursorLoader searchForContactNotInContactListByNameAsSupportLoader(
			String name, String contactIdList, Context context) {
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader cursorLoader = new com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader(
				context,
				Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(name)),
				columnsToSearch,
						Contacts._ID + " not in (" + contactIdList + ")",
				null, Contacts.DISPLAY_NAME + " ASC");
		return cursorLoader;
	}

	/**
	 * Framework-loader form of searchForContactByName with the same filter and order.
	 */
	public static CursorLoader searchForContactByNameAsLoader(String name,
			Context context) {
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		CursorLoader cursorLoader = new ModeifiedCursorLoader(
				context,
				Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(name)), columnsToSearch, Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1", null,
				Contacts.DISPLAY_NAME + " ASC");
		return cursorLoader;
	}

	/**
	 * Support-library form of searchForContactByName with the same filter and order.
	 */
	public static android.support.v4.content.CursorLoader searchForContactByNameAsSupportLoader(String name,
			Context context) {
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader cursorLoader = new com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader(
				context,
				Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(name)), columnsToSearch, Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1", null,
				Contacts.DISPLAY_NAME + " ASC");
		return cursorLoader;
	}

	/**
	 * Resolves a phone number to its contacts through PhoneLookup, then expands each contact into
	 * raw contact ids with getContactRows. A number shared by two contacts yields the ids of both;
	 * an unknown number yields an empty list.
	 */
	public static ArrayList<Long> getContactsId(String number, Context context) {

		ArrayList<Long> contactRows = new ArrayList<Long>();

		Uri lookupUri = Uri.withAppendedPath(
				android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		// A null projection returns every PhoneLookup column, and _ID there is the contact id.
		Cursor mcursor = context.getContentResolver().query(lookupUri, null,
				null, null, null);
		try {

			while (mcursor.moveToNext()) {
				int columnIndex = mcursor
						.getColumnIndex(android.provider.ContactsContract.Contacts._ID);
				long contactId;
				contactId = mcursor.getLong(columnIndex);
				contactRows.addAll(getContactRows(context, contactId));
			}
		} finally {
			if (mcursor != null) {
				if (!mcursor.isClosed()) {
					mcursor.close();
				}
			}

		}
		return contactRows;
	}

	/**
	 * Like getContactsId, but collects each matching contact's lookup key instead of raw ids, one
	 * entry per lookup row.
	 */
	public static ArrayList<String> getContactsLookupKeys(String number,
			Context context) {

		ArrayList<String> lookups = new ArrayList<String>();

		Uri lookupUri = Uri.withAppendedPath(
				android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		Cursor mcursor = context.getContentResolver().query(lookupUri, null,
				null, null, null);
		try {

			while (mcursor.moveToNext()) {
				int columnIndex = mcursor
						.getColumnIndex(android.provider.ContactsContract.Contacts.LOOKUP_KEY);
				lookups.add(mcursor
						.getString(columnIndex));
			}
		} finally {
			if (mcursor != null) {
				if (!mcursor.isClosed()) {
					mcursor.close();
				}
			}

		}
		return lookups;
	}

	/**
	 * Reads the RawContactsEntity rows of a contact and collects their _ID, which there is the raw
	 * contact id. That view has one row per data item, so an id can repeat. For example, a raw
	 * contact with a name and two phone numbers appears three times. Any read failure is rethrown
	 * unchecked, and the cursor is closed in finally.
	 */
	private static ArrayList<Long> getContactRows(Context context, long contactId) {
		Cursor contactRows = getContactRowsByContactId(context, contactId);
		ArrayList<Long> rawContactIds = new ArrayList<Long>();
		// looping through all rows and adding to list
		try {
			while (contactRows.moveToNext()) {
				long rawContactId = contactRows.getLong(contactRows
						.getColumnIndex(ContactsContract.RawContactsEntity._ID));
				rawContactIds.add(rawContactId);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (contactRows != null) {
				if (!contactRows.isClosed()) {
					contactRows.close();
				}
			}
		}
		return rawContactIds;
	}
	
	/**
	 * Cursor holding only the raw contact ids that belong to contactId.
	 */
	public static Cursor getContactRowsIdsByContactId(Context context,
			long contactId) {

		Uri uri = RawContacts.CONTENT_URI;
		Cursor contactRowCursor = context
				.getContentResolver()
				.query(uri,
						new String[] { ContactsContract.RawContacts._ID },
						RawContacts.CONTACT_ID + "=?",
						new String[] { String.valueOf(contactId) }, null);

		return contactRowCursor;
	}

	/**
	 * Data rows of every raw contact of contactId, with mimetype and the DATA1, DATA2 and DATA15
	 * columns. Ordering by raw contact id keeps the rows of one raw contact together.
	 */
	public static Cursor getContactRowsByContactId(Context context,
			long contactId) {

		Uri uri = RawContactsEntity.CONTENT_URI;
		Cursor contactRowCursor = context
				.getContentResolver()
				.query(uri,
						new String[] { RawContactsEntity._ID,
								RawContactsEntity.DATA_ID,
								RawContactsEntity.MIMETYPE,
								RawContactsEntity.DATA1,
								RawContactsEntity.DATA2,
								RawContactsEntity.DATA15 },
						RawContacts.CONTACT_ID + "=?",
						new String[] { String.valueOf(contactId) },
						RawContactsEntity._ID);

		return contactRowCursor;
	}

	/**
	 * Support-loader form of getContactRowsByContactId with the same projection, selection and
	 * order.
	 */
	public static android.support.v4.content.CursorLoader getContactRowsByContactIdAsSupportCursorLoader(
			Context context, long contactId) {
		Uri uri = RawContactsEntity.CONTENT_URI;
		com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader contactRowCursorLoader = new com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader(
						context,
						uri,
						new String[] { RawContactsEntity._ID,
								RawContactsEntity.DATA_ID,
								RawContactsEntity.MIMETYPE,
								RawContactsEntity.DATA1,
								RawContactsEntity.DATA2,
								RawContactsEntity.DATA15 },
						RawContacts.CONTACT_ID + "=?",
						new String[] { String.valueOf(contactId) },
						RawContactsEntity._ID);

		return contactRowCursorLoader;
	}
	
	/**
	 * Framework-loader form of getContactRowsByContactId with the same projection, selection and
	 * order.
	 */
	public static CursorLoader getContactRowsByContactIdAsCursorLoader(
			Context context, long contactId) {

		Uri uri = RawContactsEntity.CONTENT_URI;
		CursorLoader contactRowCursorLoader = new ModeifiedCursorLoader(
				context,
				uri,
				new String[] { RawContactsEntity._ID,
						RawContactsEntity.DATA_ID,
						RawContactsEntity.MIMETYPE, RawContactsEntity.DATA1,
						RawContactsEntity.DATA2, RawContactsEntity.DATA15 },
				RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) },
				RawContactsEntity._ID);

		return contactRowCursorLoader;
	}

	/**
	 * Lookup URI for a lookup key, shared by getContactImage and getContactIdFromLookupKey.
	 */
	public static Uri getContactLookupUri(String lookupKey) {
		return Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
	}

	/**
	 * Get the contact image according to the lookup key
	 */
	public static Bitmap getContactImage(final Context context,
			final String lookupKey) {
		Uri uri = getContactLookupUri(lookupKey);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(), uri);
		// A null stream means the contact has no photo, and null is returned. Otherwise the stream
		// is closed after decoding; a failed close is ignored because the bitmap is already built.
		if (input != null) {
			Bitmap photo = BitmapFactory.decodeStream(input);
			try {
				input.close();
			} catch (IOException e) {
			}
			return photo;
		}
		return null;
	}

	/**
	 * Resolves a lookup key to its contact id. A missing contact raises UnknownStateException,
	 * which the catch wraps in a RuntimeException like any other failure.
	 */
	private static long getContactIdFromLookupKey(Context context,
			String lookupKey) {
		Uri uri = getContactLookupUri(lookupKey);
		final String[] columnsToSearch = { ContactsContract.Contacts._ID };
		Cursor cursor = context.getContentResolver().query(uri,
				columnsToSearch, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				long contactId = cursor.getLong(0);
				return contactId;
			} else {
				throw new UnknownStateException();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
	}

	/**
	 * All visible contacts that have a phone number, ordered by display name.
	 */
	public static Cursor getAllContacts(Context context) {
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, columnsToSearch,
				Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1", null,
				ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		return cursor;
	}

	/**
	 * Loader form of getAllContacts with the same filter and order.
	 */
	public static CursorLoader getAllContactsAsLoader(Context context) {
		// This list for all needed data
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		CursorLoader cursorLoader = new ModeifiedCursorLoader(context,
				ContactsContract.Contacts.CONTENT_URI, columnsToSearch,
				Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1", null,
				ContactsContract.Contacts.DISPLAY_NAME + " ASC");

		return cursorLoader;
	}

	/**
	 * Visible contacts with a phone number, excluding the ids in contactIdList. The sort names
	 * DISPLAY_NAME without a direction, so SQL's default ascending order applies.
	 */
	public static CursorLoader getContactsAsLoader(Context context,
			String contactIdList) {
		// This list for all needed data
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		CursorLoader cursorLoader = new ModeifiedCursorLoader(
				context,
				ContactsContract.Contacts.CONTENT_URI,
				columnsToSearch,
				Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1 and "
						+ ContactsContract.Contacts._ID + " not in ("
						+ contactIdList + ")", null,
				ContactsContract.Contacts.DISPLAY_NAME);

		return cursorLoader;
	}
	
	/**
	 * Support-loader form of getContactsAsLoader, with an explicit ascending sort.
	 */
	public static android.support.v4.content.CursorLoader getContactsAsSupportLoader(Context context,
			String contactIdList) {
		// This list for all needed data
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader cursorLoader = new com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader(
				context,
				ContactsContract.Contacts.CONTENT_URI,
				columnsToSearch,
				Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1 and "
						+ ContactsContract.Contacts._ID + " not in ("
						+ contactIdList + ")", null,
				ContactsContract.Contacts.DISPLAY_NAME + " ASC");

		return cursorLoader;
	}
	
	/**
	 * Support-loader form of getAllContactsAsLoader.
	 */
	public static android.support.v4.content.CursorLoader getAllContactsAsSupportLoader(Context context) {
		// This list for all needed data
		final String[] columnsToSearch = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader cursorLoader = new com.weldedor.silentmanager.view.fragment.support.ModeifiedCursorLoader(
				context,
				ContactsContract.Contacts.CONTENT_URI,
				columnsToSearch,
				Contacts.IN_VISIBLE_GROUP + "=1 and "
						+ Contacts.HAS_PHONE_NUMBER + "=1",
				null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

		return cursorLoader;
	}

	/**
	 * Builds a Contact from its id in two queries. The contact row supplies the lookup key and
	 * display name, then RawContacts supplies every raw contact id, each wrapped in a
	 * ContactDetail carrying that same lookup key. With no contact row, UnknownStateException is
	 * thrown before the second query runs.
	 */
	public static Contact getContact(final long contactId, Context context) {
		Contact contact = new Contact();
		Cursor cursor = null;

		String lookup;
		try {
			Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI,
					String.valueOf(contactId));
			final String[] columnsToSearch = { Contacts.LOOKUP_KEY,
					Contacts.DISPLAY_NAME };
			cursor = context.getContentResolver().query(uri, columnsToSearch,
					null, null, null);
			if (cursor.moveToNext()) {
				lookup = cursor.getString(cursor
						.getColumnIndex(Contacts.LOOKUP_KEY));
				contact.setLookup(lookup);
				contact.setDisplayName(cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME)));
				contact.setId(contactId);
			} else {
				throw new UnknownStateException();
			}
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		// Get all rows of that contacts and get all rawIds

		Uri uri = RawContacts.CONTENT_URI;
		// lookup is always assigned by this point, because the only other path out of the block
		// above throws.
		Cursor rawQuery = context.getContentResolver()
				.query(uri, new String[] { ContactsContract.RawContacts._ID },
						ContactsContract.RawContacts.CONTACT_ID + "=?",
						new String[] { String.valueOf(contactId) },
						null);

		List<ContactDetail> details;
		try {
			details = new ArrayList<ContactDetail>();
			while (rawQuery.moveToNext()) {
				long rawContactId = rawQuery.getLong(rawQuery
						.getColumnIndex(ContactsContract.RawContacts._ID));

				ContactDetail contactDetail = new ContactDetail(rawContactId,
						lookup);
				details.add(contactDetail);
			}
		} finally {
			if (rawQuery != null) {
				if (!rawQuery.isClosed()) {
					rawQuery.close();
				}
			}
		}

		contact.setDetails(details);
		return contact;
	}

	/**
	 * Same result as getContact: the contact row is read here, and the raw-contact step is
	 * delegated to getContactDetails.
	 */
	public static Contact getContactsDetails(final long contactId,
			final Context context) {
		Contact contact = new Contact();
		Cursor cursor = null;

		try {
			Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI,
					String.valueOf(contactId));
			final String[] columnsToSearch = { Contacts.LOOKUP_KEY,
					Contacts.DISPLAY_NAME };
			cursor = context.getContentResolver().query(uri, columnsToSearch,
					null, null, null);
			if (cursor.moveToNext()) {
				contact.setLookup(cursor.getString(cursor
						.getColumnIndex(Contacts.LOOKUP_KEY)));
				contact.setDisplayName(cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME)));
				contact.setId(contactId);
			} else {
				throw new UnknownStateException();
			}
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		getContactDetails(context, contact);
		return contact;
	}

	/**
	 * Fills contact's details from its raw contacts. The contact must already hold its id and
	 * lookup key, because the query uses the id and each detail copies the lookup key.
	 */
	public static void getContactDetails(final Context context, Contact contact) {
		// Get all rows of that contacts and get all rawIds

		Uri uri = RawContacts.CONTENT_URI;
		Cursor rawQuery = context.getContentResolver()
				.query(uri, new String[] { ContactsContract.RawContacts._ID },
						ContactsContract.RawContacts.CONTACT_ID + "=?",
						new String[] { String.valueOf(contact.getId()) },
						null);

		List<ContactDetail> details;
		try {
			details = new ArrayList<ContactDetail>();
			while (rawQuery.moveToNext()) {
				long rawContactId = rawQuery.getLong(rawQuery
						.getColumnIndex(ContactsContract.RawContacts._ID));

				ContactDetail contactDetail = new ContactDetail(rawContactId,
						contact.getLookup());
				details.add(contactDetail);
			}
		} finally {
			if (rawQuery != null) {
				if (!rawQuery.isClosed()) {
					rawQuery.close();
				}
			}
		}
		// Replaces any existing details; an id with no raw contacts yields an empty list.
		contact.setDetails(details);
	}

	/**
	 * Turns a lookup key into a contact id, gathers its raw ids, and reads their data rows with an
	 * "in" selection. For raw ids 5, 5 and 9 the builder holds "5,5,9," until the trailing comma
	 * is cut, giving "_ID in (5,5,9)". The repeated ids do not change which rows match.
	 */
	public static Cursor getContactInformationByLookupKeyOfRawContacts(
			final String lookupKey, final Context context) {
		long contactId = getContactIdFromLookupKey(context, String.valueOf(lookupKey));
		StringBuilder idsBuilder = new StringBuilder();
		List<Long> rawContacts = getContactRows(context, contactId);
		for (Long id: rawContacts){
			idsBuilder.append(id + ",");
		}
		// The trailing comma is removed only when at least one id was appended.
		if (idsBuilder.length() != 0){
			idsBuilder.deleteCharAt(idsBuilder.length() - 1);
		}
		
		Uri uri = RawContactsEntity.CONTENT_URI;
		Cursor rawQuery = context.getContentResolver().query(
				uri,
				new String[] { RawContactsEntity._ID,
						RawContactsEntity.DATA_ID,
						RawContactsEntity.MIMETYPE, RawContactsEntity.DATA1,
						RawContactsEntity.DATA2, RawContactsEntity.DATA15 },
				RawContactsEntity._ID + " in (" + idsBuilder.toString() + ")", null,
				RawContactsEntity._ID);

		return rawQuery;
	}
	
	/**
	 * rawIds is inserted into the selection unchanged and must already be a comma-separated list
	 * of ids.
	 */
	public static Cursor getContactInformationByListOfRawContacts(
			final String rawIds, final Context context) {
		
		Uri uri = RawContactsEntity.CONTENT_URI;
		Cursor rawQuery = context.getContentResolver().query(
				uri,
				new String[] { RawContactsEntity._ID,
						RawContactsEntity.DATA_ID,
						RawContactsEntity.MIMETYPE, RawContactsEntity.DATA1,
						RawContactsEntity.DATA2, RawContactsEntity.DATA15 },
				RawContactsEntity._ID + " in (" + rawIds + ")", null,
				RawContactsEntity._ID);

		return rawQuery;
	}
	
	/**
	 * Opens the contact picker; the chosen contact comes back to the activity's onActivityResult
	 * under CONTACT_PICKER_RESULT.
	 */
	public static void pickContact(final Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		intent.setType(Contacts.CONTENT_TYPE);
		activity.startActivityForResult(intent, CONTACT_PICKER_RESULT);
	}

	/**
	 * Opens the system contact page for the given lookup key.
	 */
	public static void showContact(String lookupKey, final Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
				String.valueOf(lookupKey)));
		context.startActivity(intent);
	}
	
	/**
	 * Maps a raw contact id, given as a string, to its contact id. Returns 0 when no raw contact
	 * matches, and the last row read wins if several match.
	 */
	public static long getContactIdOfContactRaw(String id, Context context){
		
		Cursor mcursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID}, RawContacts._ID + "=?", new String[] {id}, null);
		long contactId = 0;
		try {

			while (mcursor.moveToNext()) {
				int columnIndex = mcursor.getColumnIndex(RawContacts.CONTACT_ID);

				contactId = mcursor.getLong(columnIndex);
				
			}
		} finally {
			if (mcursor != null) {
				if (!mcursor.isClosed()) {
					mcursor.close();
				}
			}
		}
		
		return contactId;
		
	}
	
	/**
	 * Looks up the number's contacts. The first matching contact with a custom ringtone
	 * wins; otherwise the default phone ringtone is returned.
	 */
	public static Uri getRingtone(Context context, String number) {

		Uri lookupUri = Uri.withAppendedPath(
				android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		// custom_ringtone is requested by its literal column name.
		Cursor mcursor = context.getContentResolver().query(lookupUri, new String[] {"custom_ringtone"},
				null, null, null);
		try {

			while (mcursor.moveToNext()) {
				int columnIndex = mcursor
						.getColumnIndex("custom_ringtone");
				String ringtone = mcursor
						.getString(columnIndex);
				// Contacts without a custom ringtone give null here and are skipped, so the loop
				// moves on to the next matching contact.
				if (ringtone != null){
					return Uri.parse(ringtone);
				}
			}
		} finally {
			if (mcursor != null) {
				if (!mcursor.isClosed()) {
					mcursor.close();
				}
			}

		}
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	}
}
