package com.weldedor.silentmanager;

import android.content.Context;
import android.provider.ContactsContract;

import com.android.contacts.ContactsProviderStandIn;
import com.weldedor.silentmanager.util.ContactUtil;

import org.robolectric.Robolectric;

/**
 * Test setup: the contacts stand-in as the phone's contacts provider, and contacts chosen as the
 * Add screen stores them.
 */
public class PhoneContacts {

	public static ContactsProviderStandIn register() {
		return Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
	}

	public static void choose(Context context, long contactId) {
		Contact contact = ContactUtil.getContactsDetails(contactId, context);
		DB db = new DB(context).open();
		db.insertContact(contact);
		db.close();
	}
}
