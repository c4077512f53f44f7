/*
 * Robolectric tests of the screen for picking phone contacts to add. Each test starts from a
 * provider registered through PhoneContacts that holds four contacts, of which Ann is already
 * chosen, and runs AsyncTask work inline. The list, names and tick helpers idle the main looper
 * before they touch rows, so posted results and layout passes have landed first. The tests drive
 * search filtering, ticking, the add button, the back key and the free edition's limit, and check
 * the stored white lists and the result returned to MainActivity.
 */
package com.weldedor.silentmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {
	private Context context;
	private ContactsProviderStandIn phone;

	@Before
	public void setUpPhone() {
		context = RuntimeEnvironment.getApplication();
		// Runs each AsyncTask's background work on the calling thread, so loading needs no
		// waiting; what that work posts back still queues on the main looper, which the helpers
		// idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		phone = PhoneContacts.register();
		// Ann is stored as chosen, so the first test expects her, and Carl, who has no number, to
		// be missing from the add list.
		PhoneContacts.choose(context, phone.addContact("Ann Archer", null, null, Phone.TYPE_MOBILE, "555-0101"));
		// Dora has two numbers, so the first test can check that ticking her stores the home one
		// as well.
		phone.addContact("Dora Dale", null, null, Phone.TYPE_MOBILE, "555-0401", Phone.TYPE_HOME, "555-0402");
		phone.addContact("Carl Cole", null, null);
		phone.addContact("Bob Baker", null, null, Phone.TYPE_MOBILE, "555-0201");
	}

	private static ListView list(Activity activity) {
		// Runs everything posted to the main looper, such as load or filter results and layout, so
		// the children read next match the current data.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(R.id.listView1);
	}

	private static List<String> names(Activity activity) {
		List<String> names = new ArrayList<String>();
		ListView list = list(activity);
		// getChildCount counts only rows laid out on screen, which with these few contacts is all
		// of them.
		for (int position = 0; position < list.getChildCount(); position++) {
			names.add(((TextView) list.getChildAt(position).findViewById(R.id.contact_name)).getText().toString());
		}
		return names;
	}

	private static void tick(Activity activity, int position) {
		ListView list = list(activity);
		// Goes through the list's click path with the row's view, position and id, as a tap would,
		// so the activity's item listener records the tick.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void searchTickAndAddStoresTheContactsAndMainActivityListsThem() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(main.get()).clickMenuItem(R.id.menu_add_contact);
		// The menu item starts AddActivity for a result; its intent is reused both to build the
		// screen and to hand the result back.
		Intent addIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		AddActivity add = Robolectric.buildActivity(AddActivity.class, addIntent).setup().get();
		assertEquals(List.of("Bob Baker", "Dora Dale"), names(add));

		SearchView search = (SearchView) shadowOf(add).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		// "Do" narrows the list to Dora, who is ticked at position 0; clearing the query brings
		// Bob back at position 0 and he is ticked too, so Dora's tick must outlast the filter.
		search.setQuery("Do", false);
		assertEquals(List.of("Dora Dale"), names(add));
		tick(add, 0);
		search.setQuery("", false);
		tick(add, 0);

		add.findViewById(R.id.add_contact_button).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// 555-0402 is Dora's home number and 555-0201 is Bob's only one, so both contacts were
		// stored with their numbers.
		assertTrue(DB.isIncomingNumberInCallWhiteList(context, "555-0402"));
		assertTrue(DB.isIncomingNumberInMessageWhiteList(context, "555-0201"));

		// Robolectric does not pass the result back by itself, so it is fed to MainActivity, whose
		// list should then hold Ann, Bob and Dora as three collapsed groups.
		shadowOf(main.get()).receiveResult(addIntent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ExpandableListView) main.get().findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void addWithNothingTickedShowsToastAndStays() {
		AddActivity add = Robolectric.setupActivity(AddActivity.class);
		add.findViewById(R.id.add_contact_button).performClick();
		assertFalse(add.isFinishing());
		assertEquals(context.getString(R.string.no_contact_to_add_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWithTickedContactsAsksFirst() {
		AddActivity add = Robolectric.setupActivity(AddActivity.class);
		tick(add, 0);
		add.onBackPressed();
		assertFalse(add.isFinishing());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(context.getString(R.string.add_checked_contacts_warning), dialog.getMessage().toString());
		// The positive button's click reaches the dialog's handler through the main looper, hence
		// the idle before the screen is checked as finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(add.isFinishing());
	}

	@Test
	public void freeEditionRefusesATickPastFiveActiveContacts() {
		// With Ann this makes four stored contacts, and ticking Bob makes five, so ticking Dora at
		// position 1 must be refused with a toast and an empty box. Unticking Bob brings the count
		// back to four, and Dora's tick then goes through.
		for (int i = 0; i < 3; i++) {
			PhoneContacts.choose(context, phone.addContact("Stored " + i, null, null, Phone.TYPE_MOBILE, "555-100" + i));
		}
		AddActivity add = Robolectric.setupActivity(AddActivity.class);
		tick(add, 0);
		tick(add, 1);
		assertEquals(context.getString(R.string.maximum_free_contacts), ShadowToast.getTextOfLatestToast());
		assertFalse(((android.widget.CheckBox) list(add).getChildAt(1).findViewById(R.id.contact_checkbox)).isChecked());
		tick(add, 0);
		tick(add, 1);
		assertTrue(((android.widget.CheckBox) list(add).getChildAt(1).findViewById(R.id.contact_checkbox)).isChecked());
	}
}
