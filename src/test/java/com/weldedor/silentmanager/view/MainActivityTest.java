/*
 * Robolectric test that the app's launcher intent names MainActivity and that the activity started
 * with it lists the one contact chosen beforehand.
 */
package com.weldedor.silentmanager.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.weldedor.silentmanager.PhoneContacts;
import com.weldedor.silentmanager.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsMainActivityListingTheStoredContacts() {
		// A plain activity supplies a context and a package manager before MainActivity exists.
		Activity app = Robolectric.setupActivity(Activity.class);
		// Ann has no number, yet once chosen she is listed.
		PhoneContacts.choose(app, PhoneContacts.register().addContact("Ann Archer", null, null));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView1);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.contact_name);
		assertEquals("Ann Archer", name.getText().toString());
	}
}
