package com.wellebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.standin.HospitalServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Every test runs the app against a fresh stand-in hospital server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected HospitalServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = HospitalServer.start(0);
		context = RuntimeEnvironment.getApplication();
		UrlConfig.setHospitalServerUrl(context, server.baseUrl());
		UserManager.onSignout(context); // the sign-in state is a static field: it outlives a test's application
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity that the given one started last, or null. */
	protected static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** Waits until `from` starts an activity, checks its class and builds it. */
	protected static <T extends Activity> T open(Activity from, Class<T> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = nextStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Signs in with the seed account (张三) and waits until it is signed in. */
	protected void signIn() {
		UserManager.patientSignin(context, true, "13800000000", "123456", null);
		waitFor(() -> UserManager.isSignin(context));
	}

	/** Clicks a view of the activity. */
	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks a view that ToolUtils.isFastDoubleClick() guards: 600 ms after the last click. */
	protected static void clickAfterPause(Activity a, int id) throws InterruptedException {
		Thread.sleep(600);
		click(a, id);
	}

	/** Clicks a view and asserts that a click listener handled it. */
	protected static void clickHandled(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** Like clickHandled, 600 ms after the last click (ToolUtils.isFastDoubleClick()). */
	protected static void clickHandledAfterPause(Activity a, int id) throws InterruptedException {
		Thread.sleep(600);
		clickHandled(a, id);
	}

	/** The list with the given id, once its adapter holds the given number of rows. */
	protected static ListView listWithRows(Activity a, int id, int rows) {
		ListView list = a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** Texts of one row as the list's adapter draws it. */
	protected static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The text of a TextView of the activity. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the text into an EditText of the activity. */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for a toast and returns its text. */
	protected static String waitForToast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** All the texts shown under a view, in order. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
