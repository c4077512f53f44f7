package com.weldedor.silentmanager;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

	private static Contact contact(long... rawContactIds) {
		Contact contact = new Contact();
		contact.setId(7);
		contact.setLookup("lookup7");
		contact.setDisplayName("Ann Archer");
		for (long rawContactId : rawContactIds) {
			contact.getDetails().add(new ContactDetail(rawContactId, "lookup7"));
		}
		return contact;
	}

	@Test
	public void insertingAStoredContactAgainRewritesItsNumbersAndSwitchesItOn() {
		DB db = new DB(RuntimeEnvironment.getApplication()).open();
		db.insertContact(contact(70, 71));
		db.updateActiveStatus(7, false);
		db.updateActiveMessageStatus(7, false);

		db.insertContact(contact(72));

		Cursor master = db.getAllContactsMaster();
		assertEquals(1, master.getCount());
		master.moveToFirst();
		assertEquals(1, master.getInt(master.getColumnIndex("active")));
		assertEquals(1, master.getInt(master.getColumnIndex("active_sms")));
		Cursor details = db.getContactDetails(7);
		assertEquals(1, details.getCount());
		details.moveToFirst();
		assertEquals(72, details.getLong(0));
		master.close();
		details.close();
		db.close();
	}
}
