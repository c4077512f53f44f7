package com.dorravel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {

	private static Uri rateFromMenuWhenInstalledBy(String installer) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getPackageManager().setInstallerPackageName(main.getPackageName(), installer);
		shadowOf(main).clickMenuItem(R.id.menu_rate);
		android.content.Intent started = shadowOf(main).getNextStartedActivity();
		return started == null ? null : started.getData();
	}

	@Test
	public void rateOpensTheStoreThatInstalledTheApp() {
		assertEquals(Uri.parse("samsungapps://ProductDetail/com.weldedor.silentmanager.free"),
				rateFromMenuWhenInstalledBy("com.sec.android.app.samsungapps"));
		assertEquals(Uri.parse("market://details?id=com.weldedor.silentmanager.free"),
				rateFromMenuWhenInstalledBy("com.google.android.feedback"));
	}

	@Test
	public void rateWithAnUnknownInstallerShowsAToast() {
		assertNull(rateFromMenuWhenInstalledBy(null));
		assertEquals(Robolectric.setupActivity(Activity.class).getString(R.string.unresolved_market),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openMyAppOpensTheStorePageOrShowsAToastWithoutStore() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PackageUtil.openMyApp(activity, "com.example.other");
		assertEquals(Uri.parse("market://details?id=com.example.other"),
				shadowOf(activity).getNextStartedActivity().getData());

		shadowOf(activity.getApplication()).checkActivities(true);
		PackageUtil.openMyApp(activity, "com.example.other");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.unexist_market), ShadowToast.getTextOfLatestToast());
	}
}
