/*
 * Robolectric tests of MainActivity's expandable list of chosen contacts. Before each test, Ann,
 * with a photo and three numbers, and Bob, with one work-mobile number, are added to the
 * registered provider and chosen. The row helper idles the main looper and returns the laid-out
 * view at a position, so an expanded contact's number row takes the next position and moves later
 * contacts down by one. The tests cover colours, expansion across recreation and restore, a
 * contact gone from the phone, the per-contact call and message buttons, the context menu and the
 * menu item that switches all contacts.
 */
package com.weldedor.silentmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.ContactsProviderStandIn;
import com.weldedor.silentmanager.DB;
import com.weldedor.silentmanager.PhoneContacts;
import com.weldedor.silentmanager.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
	private Context context;
	private long ann;
	private long bob;
	private ContactsProviderStandIn phone;

	@Before
	public void chooseContacts() {
		context = RuntimeEnvironment.getApplication();
		phone = PhoneContacts.register();
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// A 3 by 2 PNG, so a later check for width 3 shows that the photo on screen is the one
		// from the provider.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		ann = phone.addContact("Ann Archer", null, photo.toByteArray(), Phone.TYPE_MOBILE, "555-0101", Phone.TYPE_HOME, "555-0102",
				Phone.TYPE_WORK, "555-0103");
		bob = phone.addContact("Bob Baker", null, null, Phone.TYPE_WORK_MOBILE, "555-0201");
		PhoneContacts.choose(context, ann);
		PhoneContacts.choose(context, bob);
	}

	private static View row(MainActivity activity, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes the laid-out view at that position, counting groups and expanded number
		// rows alike.
		return ((ExpandableListView) activity.findViewById(R.id.listView1)).getChildAt(position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listsContactsInAlternateColoursAndExpandsNumbersAcrossRotation() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals("Ann Archer", text(row(activity, 0), R.id.contact_name));
		assertEquals("Bob Baker", text(row(activity, 1), R.id.contact_name));
		assertEquals(context.getColor(R.color.contact_first_color),
				((ColorDrawable) row(activity, 0).getBackground()).getColor());
		assertEquals(context.getColor(R.color.contact_second_color),
				((ColorDrawable) row(activity, 1).getBackground()).getColor());

		// Tapping Ann's name expands her, so row 1 now holds her numbers and Bob moves to row 2.
		row(activity, 0).findViewById(R.id.contact_name).performClick();
		View numbers = row(activity, 1);
		assertEquals("555-0101", text(numbers, R.id.mobile_value));
		assertEquals("555-0102", text(numbers, R.id.home_value));
		assertEquals(View.GONE, numbers.findViewById(R.id.contact_name_value).getVisibility());
		assertEquals(3, ((BitmapDrawable) ((ImageView) numbers.findViewById(R.id.photo_view)).getDrawable())
				.getBitmap().getWidth());
		assertEquals("Bob Baker", text(row(activity, 2), R.id.contact_name));

		// recreate rebuilds the activity as a rotation would; Ann is still expanded afterwards,
		// and tapping her again collapses her, so Bob returns to row 1.
		activity = controller.recreate().get();
		assertEquals("555-0101", text(row(activity, 1), R.id.mobile_value));
		row(activity, 0).findViewById(R.id.contact_name).performClick();
		assertEquals("Bob Baker", text(row(activity, 1), R.id.contact_name));
	}

	@Test
	public void contactGoneFromThePhoneShowsNoNumbersAndTheNextOneStillShowsItsOwn() {
		// Removes Ann's raw contact through the resolver while she stays chosen in the app's
		// database, so her row still shows but the provider has no numbers for her.
		context.getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(ann) });
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		row(activity, 0).findViewById(R.id.contact_name).performClick();
		// With no numbers, Ann's expanded row exists but is hidden.
		assertEquals(View.GONE, row(activity, 1).getVisibility());

		// Bob's name view is taken while he sits at row 2 and is tapped after Ann collapses. The
		// test then expects Bob's own number row at position 2, visible and showing 555-0201, not
		// hidden as Ann's was.
		View bobsName = row(activity, 2).findViewById(R.id.contact_name);
		row(activity, 0).findViewById(R.id.contact_name).performClick();
		bobsName.performClick();
		assertEquals(View.VISIBLE, row(activity, 2).getVisibility());
		assertEquals("555-0201", text(row(activity, 2), R.id.mobile_value));
	}

	@Test
	public void aTapAfterTheAppWasRestoredScrolledDownExpandsTheTappedContact() {
		// Fourteen contacts in all, so selecting position 4 really scrolls the list.
		for (int i = 0; i < 12; i++) {
			PhoneContacts.choose(context, phone.addContact("Contact " + i, null, null, Phone.TYPE_MOBILE, "555-10" + i));
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ExpandableListView list = (ExpandableListView) controller.get().findViewById(R.id.listView1);
		list.setSelection(4);
		// Idling here lays out the selection before the state is saved.
		row(controller.get(), 0);
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		View tapped = row(activity, 0);
		String name = text(tapped, R.id.contact_name);
		tapped.findViewById(R.id.contact_name).performClick();
		// Names are "Contact " plus i, so for a top row "Contact 2", substring(8) gives "2" and
		// the expected number is "555-102". This relies on the restored top row being one of these
		// contacts, and it checks that the number row shown belongs to the contact that was
		// tapped.
		assertEquals("555-10" + name.substring(8), text(row(activity, 1), R.id.mobile_value));
	}

	private static int background(View row, int id) {
		// Gives the drawable resource a view's background was inflated from, which tells the on
		// icons from the off icons.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void speakerButtonSwitchesCallsOfThatContactAndLongPressShowsItsTooltip() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View speaker = row(activity, 0).findViewById(R.id.speaker_button);
		assertEquals(R.drawable.speaker_on, background(row(activity, 0), R.id.speaker_button));

		// Turns calls off for Ann only: her mobile leaves the call white list, Bob's number stays,
		// and her messages are untouched.
		speaker.performClick();
		assertEquals(R.drawable.speaker_off, background(row(activity, 0), R.id.speaker_button));
		assertFalse(DB.isIncomingNumberInCallWhiteList(context, "555-0101"));
		assertTrue(DB.isIncomingNumberInCallWhiteList(context, "555-0201"));
		assertTrue(DB.isIncomingNumberInMessageWhiteList(context, "555-0101"));

		speaker.performClick();
		assertEquals(R.drawable.speaker_on, background(row(activity, 0), R.id.speaker_button));
		assertTrue(DB.isIncomingNumberInCallWhiteList(context, "555-0101"));

		// performLongClick returns true only when a listener consumed the press, here by showing
		// the tooltip toast.
		assertTrue(speaker.performLongClick());
		assertEquals(context.getString(R.string.activiate_tooltip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailButtonSwitchesMessagesOfThatContactAndLongPressShowsItsTooltip() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// With nothing expanded, row 1 is Bob.
		View detail = row(activity, 1).findViewById(R.id.detail_button);

		detail.performClick();
		assertEquals(R.drawable.detaile_off, background(row(activity, 1), R.id.detail_button));
		assertFalse(DB.isIncomingNumberInMessageWhiteList(context, "555-0201"));
		assertTrue(DB.isIncomingNumberInCallWhiteList(context, "555-0201"));

		detail.performClick();
		assertEquals(R.drawable.detaile_on, background(row(activity, 1), R.id.detail_button));
		assertTrue(DB.isIncomingNumberInMessageWhiteList(context, "555-0201"));

		assertTrue(detail.performLongClick());
		assertEquals(context.getString(R.string.details_tooltip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextMenuDeletesTheContactWithItsNumbersOrShowsItInContacts() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		row(activity, 1).findViewById(R.id.contact_name).performLongClick();
		// Item 1 of the dialog opens the contact in the phone's contacts app by its lookup key,
		// which the provider registered here builds as "lookup" plus the contact id.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, "lookup" + bob), shown.getData());

		row(activity, 0).findViewById(R.id.contact_name).performLongClick();
		// Item 0 deletes Ann: one group is left, her number no longer passes the call white list,
		// and her stored details are gone.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals(1, ((ExpandableListView) activity.findViewById(R.id.listView1)).getCount());
		assertEquals("Bob Baker", text(row(activity, 0), R.id.contact_name));
		assertFalse(DB.isIncomingNumberInCallWhiteList(context, "555-0101"));
		DB db = new DB(context).open();
		assertEquals(0, db.getContactDetails(ann).getCount());
		db.close();
	}

	private static String allItemTitle(MainActivity activity) {
		// Idles first so that main-looper work queued by the last click, such as a menu update,
		// has run before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_activiate_dectiviate).getTitle().toString();
	}

	@Test
	public void menuSwitchesAllContactsOffThenOn() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// With every contact active, the item offers to switch them all off; after the click it
		// offers to switch them on, and both rows' icons and both white lists follow.
		assertEquals(context.getString(R.string.dectiviate_all), allItemTitle(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_activiate_dectiviate);
		assertEquals(context.getString(R.string.activiate_all), allItemTitle(activity));
		for (int position = 0; position < 2; position++) {
			assertEquals(R.drawable.speaker_off, background(row(activity, position), R.id.speaker_button));
			assertEquals(R.drawable.detaile_off, background(row(activity, position), R.id.detail_button));
		}
		assertFalse(DB.isIncomingNumberInCallWhiteList(context, "555-0201"));
		assertFalse(DB.isIncomingNumberInMessageWhiteList(context, "555-0101"));

		shadowOf(activity).clickMenuItem(R.id.menu_activiate_dectiviate);
		assertEquals(R.drawable.speaker_on, background(row(activity, 1), R.id.speaker_button));
		assertTrue(DB.isIncomingNumberInCallWhiteList(context, "555-0201"));
		assertTrue(DB.isIncomingNumberInMessageWhiteList(context, "555-0101"));
	}
}
