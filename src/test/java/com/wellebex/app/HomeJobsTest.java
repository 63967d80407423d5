package com.wellebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.hospitalcloudclient.lnzyyfsyy.R;
import com.wellebex.lib.util.Util;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientuikit.ui.dialog.UpgradeDialog;
import com.wellebex.standin.HospitalServer;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: the home screen, the side drawer, sign-in and the personal centre, as a user runs them. */
public class HomeJobsTest extends AppTestBase {

	@Before
	public void signedOut() {
		// UserManager keeps the sign-in state in a static field, which outlives one test's application
		UserManager.setUserSignin(context, false);
	}

	// ---- helpers ----

	private static Intent started(Activity a) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = nextStarted(a)) != null);
		return i[0];
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.header_title_text)).getText().toString();
	}

	private static JSONObject data(Intent i) throws Exception {
		return new JSONObject(new JSONObject(i.getStringExtra("json")).getString("data"));
	}

	private static void sleepPastDoubleClick() throws InterruptedException {
		Thread.sleep(600);
	}

	private static String toast() {
		String t = waitForToast();
		ShadowToast.reset();
		return t;
	}

	private void signIn() {
		UserManager.patientSignin(context, true, "13800000000", "123456", null);
		waitFor(() -> UserManager.isSignin(context));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps drawer item label (the main screen's ListView). */
	private static void drawer(MainActivity main, String label) throws InterruptedException {
		sleepPastDoubleClick();
		ListView list = main.findViewById(R.id.mui_leftdrawer);
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			if (label.equals(list.getAdapter().getItem(p))) {
				list.performItemClick(null, p, p);
				return;
			}
		}
		throw new AssertionError("no drawer item " + label);
	}

	private static String profile(MainActivity main) {
		return ((TextView) main.findViewById(R.id.mui_profile_text)).getText().toString();
	}

	private static int darkDot(MainActivity main) {
		ViewGroup dots = main.findViewById(R.id.mui_banner_indicator);
		int dark = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.ic_mui_indicator_dark) {
				assertEquals(-1, dark);
				dark = i;
			}
		}
		return dark;
	}

	private static void touch(View v, float downX, float upX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, upX, 50, 0));
	}

	private static Dialog waitForDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	// ---- 1. start ----

	@Test
	public void startSignsInWithStoredAccountShowsNameAvatarAndNewerUpgrade() throws Exception {
		signIn();
		UserManager.setUserSignin(context, false); // the app is started again
		server.data.getJSONObject("upgrade").put("curUpVersion", 2).put("version", "2.0");
		MainActivity main = HomeTest.launch(context).get();
		waitFor(() -> "张三".equals(profile(main)));
		assertTrue(UserManager.isSignin(context));
		ImageView avatar = main.findViewById(R.id.mui_profile_image);
		waitFor(() -> avatar.getBackground() instanceof BitmapDrawable);
		Dialog dialog = waitForDialog();
		assertTrue(dialog instanceof UpgradeDialog);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本 2.0"));
		dialog.findViewById(R.id.upgrade_ok_button).performClick();
		Intent view = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/articles/app.html"));
	}

	@Test
	public void startWithoutAccountIsAnonymousAndUpgradeStaysSilentUnlessNewerWithUrl() throws Exception {
		// no account: anonymous session; the server's version is not newer: no dialog
		MainActivity main = HomeTest.launch(context).get();
		waitFor(() -> context.getSharedPreferences("url_config", 0).getString("cookie", null) != null);
		assertFalse(UserManager.isSignin(context));
		assertEquals("个人中心", profile(main));
		// newer but without an upgrade url: still silent
		server.data.getJSONObject("upgrade").put("curUpVersion", 2).put("url", "");
		HomeTest.launch(context);
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getLatestToast());
	}

	// ---- 2. banner ----

	@Test
	public void bannerAdvancesWrapsSwipesAndOpensTheLinkKeptFromTheServer() throws Exception {
		ActivityController<MainActivity> first = HomeTest.launch(context);
		MainActivity main = first.get();
		ImageSwitcher switcher = main.findViewById(R.id.mui_banner_imageswitcher);
		assertEquals(0, darkDot(main));
		ImageView c0 = (ImageView) switcher.getChildAt(0);
		System.out.println("DBG0 " + c0.getDrawable() + " " + switcher.getDisplayedChild());
		c0.setImageResource(R.drawable.mui_banner1);
		System.out.println("DBG1 " + c0.getDrawable());
		c0.setImageDrawable(null);
		System.out.println("DBG2 " + main.getResources().getDrawable(R.drawable.mui_banner1));
		int[] art = {R.drawable.mui_banner, R.drawable.mui_banner1, R.drawable.mui_banner2, R.drawable.mui_banner3};
		for (int i = 1; i <= 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
			assertEquals(i % 4, darkDot(main));
			ImageView shown = (ImageView) switcher.getCurrentView();
			System.out.println("DBG " + i + " " + switcher.getDisplayedChild() + " " + ((ImageView) switcher.getChildAt(0)).getDrawable() + " " + ((ImageView) switcher.getChildAt(1)).getDrawable() + " " + System.currentTimeMillis());
			assertEquals(art[i % 4], shadowOf(shown.getDrawable()).getCreatedFromResId());
		}
		touch(switcher, 100, 200); // right at the first: stays
		assertEquals(0, darkDot(main));
		for (int i = 0; i < 4; i++) {
			touch(switcher, 200, 100);
		}
		assertEquals(3, darkDot(main)); // left stops at the last
		touch(switcher, 100, 200);
		assertEquals(2, darkDot(main));
		// 3081's images and links are kept and shown on the next start
		long t0 = System.currentTimeMillis();
		waitFor(() -> UserManager.getNewBanner(context, 4) != null);
		System.out.println("DBG waited " + (System.currentTimeMillis() - t0));
		first.pause().stop().destroy();
		MainActivity again = HomeTest.launch(context).get();
		ImageSwitcher sw = again.findViewById(R.id.mui_banner_imageswitcher);
		System.out.println("DBG " + sw.getChildCount() + " " + sw.getCurrentView() + " " + ((ImageView) sw.getCurrentView()).getDrawable() + " " + ((ImageView) sw.getChildAt(0)).getDrawable()+ " " + ((ImageView) sw.getChildAt(1)).getDrawable());
		assertEquals(0, shadowOf(((ImageView) sw.getCurrentView()).getDrawable()).getCreatedFromResId());
		touch(sw, 100, 100);
		Intent banner = nextStarted(again);
		assertEquals(server.baseUrl() + "articles/n3.html", new JSONObject(banner.getStringExtra("json")).getString("data"));
		Activity page = open(banner);
		assertEquals("贴敷产品购买指南", title(page));
		assertEquals(server.baseUrl() + "articles/n3.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.scr_banner_web)).getLastLoadedUrl());
	}
}
