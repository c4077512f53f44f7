package com.dorravel.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.analytics.ExceptionReporter;
import com.weldedor.silentmanager.PhoneContacts;
import com.weldedor.silentmanager.call.SilentManagerService;
import com.weldedor.silentmanager.free.R;
import com.weldedor.silentmanager.view.AddActivity;
import com.weldedor.silentmanager.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {
	private static final Thread.UncaughtExceptionHandler HANDLER = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(HANDLER);
	}

	private static boolean hitSent(String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void screensButtonsAndAdsReachTheAppsTracker() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AnalyticsApplication);
		PhoneContacts.register();
		Robolectric.setupActivity(MainActivity.class);
		assertTrue(hitSent("screen=MainActivity"));
		AddActivity add = Robolectric.setupActivity(AddActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hitSent("action=ad_failed_to_load"));
		add.findViewById(R.id.add_contact_button).performClick();
		assertTrue(hitSent("action=add_contact"));
	}

	@Test
	public void mediaPlayerErrorsOfTheServiceAreReportedAsNonFatalExceptions() {
		Robolectric.buildService(SilentManagerService.class).create();
		assertTrue(hitSent("fatal=false"));
		assertTrue(hitSent("Thread: " + Thread.currentThread().getName() + ", Exception: java.lang.IllegalArgumentException"));
	}

	@Test
	public void exceptionParserIsSwappedOnlyInAnExceptionReporter() {
		Thread.UncaughtExceptionHandler other = (thread, throwable) -> { };
		Thread.setDefaultUncaughtExceptionHandler(other);
		AnalyticsApplication.changeExceptionParser(RuntimeEnvironment.getApplication());
		assertSame(other, Thread.getDefaultUncaughtExceptionHandler());

		ExceptionReporter reporter = new ExceptionReporter(
				((AnalyticsApplication) RuntimeEnvironment.getApplication()).getTracker(), other,
				RuntimeEnvironment.getApplication());
		Thread.setDefaultUncaughtExceptionHandler(reporter);
		AnalyticsApplication.changeExceptionParser(RuntimeEnvironment.getApplication());
		reporter.uncaughtException(new Thread("worker"), new IllegalStateException("broken"));
		assertTrue(hitSent("Thread: worker, Exception: java.lang.IllegalStateException: broken"));
		assertTrue(hitSent("\tat " + getClass().getName()));
	}
}
