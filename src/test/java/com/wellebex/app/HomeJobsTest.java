/*
 * Runs the home screen the way a user does: start-up sign-in and upgrade check, the rotating
 * banner, the module tiles, the message badge, the side drawer's entries, sign-in, sign-up, the
 * personal centre and the back key. Most tests launch MainActivity through HomeTest.launch, act on
 * a view, then catch the intent it starts with started or nextStarted and build that screen with
 * open(Intent). Server answers are shaped by editing server.data before the action that requests
 * them, and asynchronous results are awaited with waitFor, toast or dialog. Tests that need the
 * home screen to refresh call pause().resume() on its controller, and settle gives answers that
 * change nothing visible time to arrive.
 */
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
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.hospitalcloudclient.lnzyyfsyy.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientuikit.ui.dialog.UpgradeDialog;
import com.wellebex.standin.HospitalServer;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, the side drawer, sign-in and the personal centre, as a user runs them. */
public class HomeJobsTest extends AppTestBase {

	/**
	 * A lambda cannot assign a local variable, so a one-slot array holds the first non-null intent
	 * that waitFor sees.
	 */
	private static Intent started(Activity a) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = nextStarted(a)) != null);
		return i[0];
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The class to build is read from the intent's component, so the caller picks T and a
		// wrong T fails with a ClassCastException where the result is used.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup drives the new activity through create, start and resume with the given intent, as
		// if it had been started by that intent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String title(Activity a) {
		return text(a, R.id.header_title_text);
	}

	private static String link(Intent i) throws Exception {
		// The "json" extra is a JSON string whose "data" field is itself a string: a link, or more
		// JSON that data() parses again.
		return new JSONObject(i.getStringExtra("json")).getString("data");
	}

	private static JSONObject data(Intent i) throws Exception {
		return new JSONObject(link(i));
	}

	private static String toast() {
		// Resetting after reading means the next toast() call waits for a new toast instead of
		// returning this one again.
		String t = waitForToast();
		ShadowToast.reset();
		return t;
	}

	@SuppressWarnings("unchecked")
	private static void drawer(MainActivity main, String label) throws InterruptedException {
		// Waits 600 ms of real time before each drawer click.
		Thread.sleep(600);
		ListView list = main.findViewById(R.id.mui_leftdrawer);
		// Finds the row by its label through the ArrayAdapter, so the test does not depend on the
		// order of the drawer's items.
		int p = ((ArrayAdapter<String>) list.getAdapter()).getPosition(label);
		list.performItemClick(null, p, p);
	}

	private static int res(Drawable d) {
		// Gives the resource id a drawable was created from, which lets tests compare indicator,
		// banner and mask images by id.
		return shadowOf(d).getCreatedFromResId();
	}

	private static String profile(MainActivity main) {
		return text(main, R.id.mui_profile_text);
	}

	private static int darkDot(MainActivity main) {
		ViewGroup dots = main.findViewById(R.id.mui_banner_indicator);
		// Sums i + 1 over the dark dots starting from -1, so one dark dot at index 2 gives -1 + 3
		// = 2, and no dark dot gives -1.
		int dark = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			dark += res(dots.getChildAt(i).getBackground()) == R.drawable.ic_mui_indicator_dark ? i + 1 : 0;
		}
		return dark; // two dark dots give a wrong index
	}

	private static void touch(View v, float downX, float upX) {
		// Both events share a down time and differ by 50 ms, forming one gesture at height 50: upX
		// above downX is a swipe to the right, equal x values make a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, upX, 50, 0));
	}

	/** The banner set last (Robolectric's ViewAnimator shadow leaves the switcher setting getNextView()). */
	private static ImageView shown(ImageSwitcher s) {
		return (ImageView) s.getNextView();
	}

	/** A second of frames, drawn as the display would (the drawer slides in computeScroll). */
	private static void frames(Activity a) {
		View screen = a.getWindow().getDecorView();
		// The bitmap has the decor view's size, so the window must already be laid out with a
		// non-zero size or createBitmap throws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 steps of 16 ms cover about 960 ms of looper time, and each step draws so the drawer's
		// computeScroll moves it.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
	}

	/** Runs the looper for a second (answers that change nothing visible). */
	private static void settle() {
		// The deadline is wall-clock time, so the wait lasts a real second whatever the looper's
		// clock does.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static Dialog dialog() {
		// Returns whichever dialog was shown last, so it only finds a new dialog if none was shown
		// earlier in the same test.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	// ---- start ----

	@Test
	public void startSignsInWithStoredAccountShowsNameAvatarAndNewerUpgrade() throws Exception {
		signIn();
		UserManager.setUserSignin(context, false); // the app is started again
		// A higher curUpVersion with a version name makes the server announce an upgrade newer
		// than the app, so the upgrade dialog appears.
		server.data.getJSONObject("upgrade").put("curUpVersion", 2).put("version", "2.0");
		MainActivity main = HomeTest.launch(context).get();
		// The name and avatar come from the automatic sign-in with the stored account and are both
		// awaited because they arrive asynchronously.
		waitFor(() -> "张三".equals(profile(main)));
		ImageView avatar = main.findViewById(R.id.mui_profile_image);
		waitFor(() -> avatar.getBackground() instanceof BitmapDrawable);
		Dialog dialog = dialog();
		assertTrue(dialog instanceof UpgradeDialog);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本 2.0"));
		dialog.findViewById(R.id.upgrade_ok_button).performClick();
		// The dialog's OK button opens the upgrade page in a browser through ACTION_VIEW.
		Intent view = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/articles/app.html"));
	}

	// ---- banner ----

	@Test
	public void bannerAdvancesWrapsSwipesAndOpensTheLinkKeptFromTheServer() throws Exception {
		ActivityController<MainActivity> first = HomeTest.launch(context);
		MainActivity main = first.get();
		ImageSwitcher switcher = main.findViewById(R.id.mui_banner_imageswitcher);
		// The first banner is shown at start, so the dark dot is at index 0.
		assertEquals(0, darkDot(main));
		int[] art = {R.drawable.mui_banner, R.drawable.mui_banner1, R.drawable.mui_banner2, R.drawable.mui_banner3};
		// Each 5000 ms of looper time advances the banner by one; i % 4 gives 1, 2, 3, then 0, so
		// the fourth step wraps back to the first image.
		for (int i = 1; i <= 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
			assertEquals(i % 4, darkDot(main));
			assertEquals(art[i % 4], res(shown(switcher).getDrawable()));
		}
		// Swipes with equal y and timings; the direction alone decides whether the banner moves
		// back or forward.
		touch(switcher, 100, 200); // right at the first: stays
		assertEquals(0, darkDot(main));
		// Four swipes to the left from index 0 would pass the end, but the banner stops at index
		// 3.
		for (int i = 0; i < 4; i++) {
			touch(switcher, 200, 100);
		}
		assertEquals(3, darkDot(main)); // left stops at the last
		touch(switcher, 100, 200);
		assertEquals(2, darkDot(main));
		// 3081's images and links are kept and shown on the next start
		waitFor(() -> UserManager.getNewBanner(context, 4) != null);
		first.pause().stop().destroy();
		MainActivity again = HomeTest.launch(context).get();
		ImageSwitcher sw = again.findViewById(R.id.mui_banner_imageswitcher);
		// The bitmap width tells the server's image apart from the bundled banner drawables.
		assertEquals(160, ((BitmapDrawable) shown(sw).getDrawable()).getBitmap().getWidth()); // the server's banner1.png
		// A tap without movement opens the link saved with the shown banner.
		touch(sw, 100, 100);
		Intent banner = nextStarted(again);
		assertEquals(server.baseUrl() + "articles/n3.html", link(banner));
		Activity page = open(banner);
		assertEquals(server.baseUrl() + "articles/n3.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.scr_banner_web)).getLastLoadedUrl());
	}

	// ---- module pages ----

	private static Activity tile(MainActivity main, int id, String screen, String title) throws Exception {
		waitFor(() -> main.findViewById(id) != null);
		click(main, id);
		Intent i = started(main);
		// The greedy pattern strips everything up to the last dot, so a component of
		// ".activity.DepartmentListActivity2" compares as "DepartmentListActivity2".
		assertEquals(screen, i.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
		Activity a = open(i);
		assertEquals(title, title(a));
		return a;
	}

	@Test
	public void everyTileOpensItsScreenWithItsTitleAndPayload() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // each screen must be declared
		MainActivity main = HomeTest.launch(context).get();
		ViewPager pages = main.findViewById(R.id.mui_modules);
		ViewGroup dots = main.findViewById(R.id.mui_module_indicator);
		assertEquals(R.drawable.ic_module_indicator_light, res(dots.getChildAt(0).getBackground()));
		Activity a = tile(main, R.id.mui_module_specialdep, "DepartmentListActivity2", "医院介绍");
		// The department screen receives its list in the intent's payload, so it must carry at
		// least one item.
		assertTrue(data(a.getIntent()).getJSONArray("items").length() > 0); // the 770 answer
		tile(main, R.id.mui_module_hospital, "HospitalNavigationActivity", "医院导航");
		a = tile(main, R.id.mui_module_famouse, "ShowDoctorListActivity", "名中医馆");
		// The famous-doctor tile passes the famous-doctor department's id in its payload.
		assertEquals("8a2120784add0ae3014ae13099f2005b", data(a.getIntent()).getJSONObject("dep").getString("id"));
		a = tile(main, R.id.mui_module_register, "HospitalRegisterIntroActivity", "预约须知");
		assertEquals(1, data(a.getIntent()).getInt("flag"));
		tile(main, R.id.mui_module_goodbirth, "SymptomCheckerNewActivity", "智能导诊");
		// Signed out, the sticking tile opens the sign-in screen; after signIn the same tile opens
		// its own screen.
		tile(main, R.id.mui_module_sticking, "UserSigninActivity", "用户登录"); // signed out
		signIn();
		tile(main, R.id.mui_module_sticking, "StickIntroActivity", "贴敷专区");
		// The second page of tiles is shown by moving the pager, and its indicator dot then takes
		// the light drawable.
		pages.setCurrentItem(1);
		waitFor(() -> pages.getCurrentItem() == 1);
		assertEquals(R.drawable.ic_module_indicator_light, res(dots.getChildAt(1).getBackground()));
		tile(main, R.id.mui_module_searchfree, "UnderConstructionActivity", "费用查询");
		tile(main, R.id.mui_module_linecell, "UnderConstructionActivity", "就诊叫号");
		tile(main, R.id.mui_module_report, "UnderConstructionActivity", "取报告单");
		Activity knowledge = tile(main, R.id.mui_module_healthpedia, "KnowledgeMainActivity", "健康百科");
		assertTrue(texts(knowledge.findViewById(R.id.scr_list)).contains("夏季养生要点"));
		tile(main, R.id.mui_module_survey, "SurveyMainActivity", "满意度调查");
		tile(main, R.id.mui_module_tj, "TjEnterActivity", "体检套餐");
	}

	// ---- messages ----

	@Test
	public void messagesListTheArticlesAndReadingThemClearsTheBadge() throws Exception {
		ActivityController<MainActivity> c = HomeTest.launch(context);
		MainActivity main = c.get();
		View badge = main.findViewById(R.id.mui_msg_badge);
		waitFor(() -> badge.getVisibility() == View.VISIBLE); // nothing read yet: the newest article is new
		clickAfterPause(main, R.id.mui_messages);
		Activity msgs = open(started(main));
		assertEquals("动态消息", title(msgs));
		ListView list = msgs.findViewById(R.id.scr_list);
		waitFor(() -> texts(list).contains("我院名中医馆新增周六门诊"));
		assertEquals(3, list.getAdapter().getCount());
		// Opening the newest article marks it read; the pause and resume make the home screen
		// check the badge again.
		list.performItemClick(null, 0, 0);
		assertEquals(server.baseUrl() + "articles/n3.html", link(nextStarted(msgs)));
		c.pause().resume();
		settle();
		assertEquals(View.GONE, badge.getVisibility());
		// a newer article than the one read: the badge again
		server.data.getJSONArray("articles").put(new JSONObject().put("id", "n4").put("kind", "news")
				.put("title", "新消息").put("created_time", "2030-01-01 08:00:00"));
		// The added article's creation time is later than the one read, so the badge must come
		// back on the next resume.
		c.pause().resume();
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
	}

	@Test
	public void unreadPushesShowTheBadgeOnlyWhenSignedIn() throws Exception {
		signIn();
		ActivityController<MainActivity> c = HomeTest.launch(context);
		MainActivity main = c.get();
		View badge = main.findViewById(R.id.mui_msg_badge);
		clickAfterPause(main, R.id.mui_messages);
		ListView list = open(started(main)).findViewById(R.id.scr_list);
		waitFor(() -> list.getAdapter() != null); // the articles are read
		// a push arrives for this user (the push receiver's row in DBManager's table)
		Method db = DBManager.class.getDeclaredMethod("getDatabase", android.content.Context.class);
		db.setAccessible(true);
		((SQLiteDatabase) db.invoke(DBManager.getInstance(), context)).execSQL(
				"INSERT INTO msg_push (user_id, content, created_time, is_read) VALUES (?, ?, ?, 0)",
				new Object[] {UserManager.getUserId(context), "预约成功", "2015-06-20 10:00:00"});
		// After the resume the unread push shows the badge, and after sign-out the same row no
		// longer counts, so the badge is gone.
		c.pause().resume();
		settle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		UserManager.userSignout(context);
		c.pause().resume();
		settle();
		assertEquals(View.GONE, badge.getVisibility());
	}

	// ---- drawer ----

	@Test
	public void headerButtonOpensAndClosesTheDrawerAndTheMaskGoesOnATap() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		assertEquals("掌上医院", title(main));
		DrawerLayout layout = main.findViewById(R.id.mui_drawerlayout);
		View list = main.findViewById(R.id.mui_leftdrawer);
		clickAfterPause(main, R.id.header_left_button);
		// The drawer slides only while frames are drawn, so frames runs between the click and each
		// check of its state.
		frames(main);
		assertTrue(layout.isDrawerOpen(list));
		clickAfterPause(main, R.id.header_left_button);
		frames(main);
		assertFalse(layout.isDrawerVisible(list));
		// the first start's masks over the screen: a tap shows the next, the last tap removes it
		ViewGroup root = main.findViewById(R.id.layout_super);
		// The masks are the last child of the root; n is counted before the taps so the final
		// count can be checked.
		int n = root.getChildCount();
		for (int mask : new int[] {R.drawable.mask0, R.drawable.mask1}) {
			// The same last child is read on each pass: the first tap swaps its image to the
			// second mask, the second tap removes the view.
			ImageView top = (ImageView) root.getChildAt(n - 1);
			assertEquals(mask, res(top.getDrawable()));
			top.performClick();
		}
		assertEquals(n - 1, root.getChildCount());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		drawer(main, "建议反馈");
		Activity fb = open(started(main));
		assertEquals("建议反馈", title(fb));
		click(fb, R.id.scr_feedback_submit);
		// An empty submission is refused with a toast and nothing is sent; the typed text is then
		// sent and the screen finishes.
		assertEquals("反馈内容不能为空！", toast());
		type(fb, R.id.scr_feedback_content, "挂号很方便");
		click(fb, R.id.scr_feedback_submit);
		assertEquals("感谢您的反馈！", toast());
		assertTrue(fb.isFinishing());
		// The server keeps exactly one feedback entry, the text typed second.
		JSONArray sent = server.data.getJSONArray("feedback");
		assertEquals(1, sent.length());
		assertEquals("挂号很方便", sent.getJSONObject(0).getString("content"));
	}

	@Test
	public void aboutStatementSettingsAndHotline() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		drawer(main, "关于我们");
		Activity about = open(started(main));
		assertEquals("关于我们", title(about));
		String t = texts(about.findViewById(R.id.layout_main));
		assertTrue(t, t.contains("掌上医院") && t.contains("版本：1.0") && t.contains("024-12345678"));
		drawer(main, "免责声明");
		Activity statement = open(started(main));
		assertEquals("免责声明", title(statement));
		assertTrue(texts(statement.findViewById(R.id.layout_main)).contains("仅供参考"));
		drawer(main, "设置");
		Intent settings = started(main);
		// The settings entry opens StartActivity with the SelectFragment extra naming the settings
		// page.
		assertEquals("HMC_MORE", settings.getStringExtra("SelectFragment"));
		assertEquals("设置", title(open(settings)));
		drawer(main, "热线电话");
		Dialog call = dialog();
		assertTrue(texts(call.getWindow().getDecorView()).contains("024-12345678"));
		// The call button starts ACTION_DIAL with a tel: address built from the hotline number
		// shown in the dialog.
		call.findViewById(R.id.make_call_button).performClick();
		Intent dial = nextStarted(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:024-12345678", dial.getDataString());
	}

	@Test
	public void shareShowsTheInvitationAndItsQrCodeOrTheFailure() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		drawer(main, "分享到");
		Activity friends = open(started(main));
		assertEquals("分享到", title(friends));
		String url = server.baseUrl() + "articles/app.html";
		String t = texts(friends.findViewById(R.id.layout_main));
		assertTrue(t, t.contains("推荐你也试试") && t.contains(url));
		// The QR bitmap is copied into an ARGB pixel array that ZXing's RGBLuminanceSource reads.
		Bitmap qr = ((BitmapDrawable) ((ImageView) friends.findViewById(R.id.scr_friends_qr)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// Decoding must give back the exact share link shown in the text, so the code and the text
		// cannot drift apart.
		assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
		// no invitation on the server: the answer says so
		server.data.remove("invitation");
		// With the invitation removed from the server, a second share attempt shows a failure
		// toast and starts no screen.
		drawer(main, "分享到");
		assertEquals("获取邀请二维码失败！", toast());
		assertNull(nextStarted(main));
	}

	@Test
	public void anonymousStartStaysSilentWithoutUpgradeUrlAndByHandSaysLatestOrShowsTheDialog() throws Exception {
		// A newer version with an empty url makes the start-up check stay silent, while a check by
		// hand reports the client as up to date.
		server.data.getJSONObject("upgrade").put("curUpVersion", 2).put("url", ""); // newer, but no url
		MainActivity main = HomeTest.launch(context).get();
		// With no stored account the app still gets a session cookie, so the start-up work has
		// finished before silence is checked.
		waitFor(() -> AppConfig.getCookie(context) != null); // no account: an anonymous session
		assertFalse(UserManager.isSignin(context));
		assertEquals("个人中心", profile(main));
		settle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getLatestToast());
		drawer(main, "软件升级");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("客户端已经是最新版本！"));
		// Once the server gives an upgrade url, the check by hand shows the upgrade dialog.
		server.data.getJSONObject("upgrade").put("url", "@/articles/app.html");
		drawer(main, "软件升级");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
	}

	@Test
	public void debugListSetsTheServerAndTheNextRequestGoesThere() throws Exception {
		// An installed package with this name makes the drawer add the server setting, giving
		// eight rows.
		PackageInfo debug = new PackageInfo();
		debug.packageName = "com.wellebex.hundsundebug";
		shadowOf(context.getPackageManager()).installPackage(debug);
		HospitalServer other = HospitalServer.start(0);
		try {
			other.data.getJSONObject("invitation").put("text", "另一台服务器");
			MainActivity main = HomeTest.launch(context).get();
			assertEquals(8, ((ListView) main.findViewById(R.id.mui_leftdrawer)).getAdapter().getCount());
			drawer(main, "设置服务器");
			Activity host = open(started(main));
			assertEquals("设置服务器", title(host));
			// The host field shows the server address without its trailing slash, so one is
			// appended before comparing with baseUrl.
			assertEquals(server.baseUrl(), ((EditText) host.findViewById(R.id.scr_host_text)).getText().toString() + "/");
			// A single space counts as empty and is refused.
			type(host, R.id.scr_host_text, " ");
			click(host, R.id.scr_host_save);
			assertEquals("服务器地址不能为空！", toast());
			type(host, R.id.scr_host_text, other.baseUrl());
			click(host, R.id.scr_host_save);
			assertEquals(other.baseUrl(), UrlConfig.getHospitalServerUrl(context) + "/");
			drawer(main, "分享到");
			// The next request after saving reaches the second server, whose changed invitation
			// text appears in the share payload.
			assertTrue(data(started(main)).getString("content").contains("另一台服务器"));
		} finally {
			other.stop();
		}
	}

	// ---- profile ----

	@Test
	public void signInScreenRefusesEmptyAndWrongThenSignsIn() throws Exception {
		ActivityController<MainActivity> c = HomeTest.launch(context);
		MainActivity main = c.get();
		clickAfterPause(main, R.id.mui_profile);
		Activity signin = open(started(main));
		assertEquals("用户登录", title(signin));
		// An empty form, then a wrong password, are refused with different toasts and leave the
		// user signed out.
		click(signin, R.id.scr_signin_button);
		assertEquals("账号和密码不能为空！", toast());
		type(signin, R.id.scr_signin_account, "13800000000");
		type(signin, R.id.scr_signin_password, "000000");
		click(signin, R.id.scr_signin_button);
		assertEquals("账号或密码错误", toast());
		assertFalse(UserManager.isSignin(context));
		type(signin, R.id.scr_signin_password, "123456");
		click(signin, R.id.scr_signin_button);
		assertEquals("登录成功！", toast());
		assertTrue(signin.isFinishing());
		assertTrue(UserManager.isSignin(context));
		// The home screen refreshes the profile name on resume, so the controller is paused and
		// resumed after the sign-in screen finishes.
		c.pause().resume();
		waitFor(() -> "张三".equals(profile(main)));
	}

	@Test
	public void signUpMakesTheAccountAndSignsInButNotTwice() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		clickAfterPause(main, R.id.mui_profile);
		Activity signin = open(started(main));
		click(signin, R.id.scr_signup_button);
		// An incomplete form is refused; a phone number already registered is refused next; a new
		// number creates the account.
		assertEquals("请填写昵称、手机号和密码！", toast());
		type(signin, R.id.scr_signup_name, "王五");
		type(signin, R.id.scr_signup_phone, "13800000000");
		type(signin, R.id.scr_signup_password, "abc123");
		click(signin, R.id.scr_signup_button);
		assertEquals("该手机号已注册", toast());
		type(signin, R.id.scr_signup_phone, "13700000000");
		click(signin, R.id.scr_signup_button);
		assertEquals("注册成功！", toast());
		waitFor(() -> UserManager.isSignin(context)); // signed in with the new account
		assertEquals("13700000000", UserManager.getUserAccount(context));
		JSONArray users = server.data.getJSONArray("users");
		// The new account is the last entry of the server's users, with the nickname typed as its
		// real name.
		assertEquals("王五", users.getJSONObject(users.length() - 1).getString("real_name"));
	}

	@Test
	public void personalCentreShowsSavesMyDataOpensItsRowsAndSignsOut() throws Exception {
		signIn();
		ActivityController<MainActivity> c = HomeTest.launch(context);
		MainActivity main = c.get();
		waitFor(() -> "张三".equals(profile(main)));
		clickAfterPause(main, R.id.mui_profile);
		Intent i = started(main);
		assertEquals("HMC_MY", i.getStringExtra("SelectFragment"));
		Activity start = open(i);
		assertEquals("个人中心", title(start));
		View mine = start.findViewById(R.id.layout_main);
		waitFor(() -> texts(mine).contains("张三"));
		assertTrue(texts(mine), texts(mine).contains("210102198001011232\n地址\n沈阳市和平区示例街1号\n公司\n示例公司"));
		click(start, R.id.scr_my_realname);
		i = started(start);
		Activity modify = open(i);
		assertEquals("修改真实姓名", title(modify));
		assertEquals("张三", ((EditText) modify.findViewById(R.id.modify_content_edit)).getText().toString());
		type(modify, R.id.modify_content_edit, "张三丰");
		clickAfterPause(modify, R.id.header_right_button);
		// The edit screen finishes with result code 2, and the test delivers that result to the
		// personal centre itself, since separately built activities do not pass results to each
		// other.
		assertEquals(2, shadowOf(modify).getResultCode());
		shadowOf(start).receiveResult(i, 2, shadowOf(modify).getResultIntent());
		assertEquals("保存成功！", toast());
		assertEquals("张三丰", server.data.getJSONArray("users").getJSONObject(0).getString("real_name"));
		assertTrue(texts(mine).contains("张三丰"));
		// an ID number that is not valid stays on the screen
		click(start, R.id.scr_my_identity);
		Activity id = open(started(start));
		type(id, R.id.modify_content_edit, "12345");
		clickAfterPause(id, R.id.header_right_button);
		// An ID number of five digits is refused with a toast and the edit screen stays open.
		assertEquals("请输入正确的身份证号码！", toast());
		assertFalse(id.isFinishing());
		// rows and screens are matched by index, so both arrays must keep the same length and
		// order.
		int[] rows = {R.id.scr_my_patients, R.id.scr_my_register, R.id.scr_my_orders, R.id.scr_my_coupons,
				R.id.scr_my_consultations, R.id.scr_my_reports, R.id.scr_my_queue};
		String[] screens = {"PatientListToMyActivity", "RegisterListActivity", "MyOrderListActivity", "MyCouponListActivity",
				"MyConsultationListActivity", "ReportEnterActivity", "CellSystemEnterValiCardActivity"};
		for (int r = 0; r < rows.length; r++) {
			click(start, rows[r]);
			assertTrue(screens[r], started(start).getComponent().getClassName().endsWith("." + screens[r]));
		}
		click(start, R.id.scr_my_signout);
		assertTrue(start.isFinishing());
		assertFalse(UserManager.isSignin(context));
		// Sign-out clears the stored password to an empty string, which is why the next launch
		// stays signed out.
		assertEquals("", UserManager.getPassword(context));
		c.pause().resume();
		assertEquals("个人中心", profile(main));
		// the password is gone: the next start stays signed out
		HomeTest.launch(context);
		settle();
		assertFalse(UserManager.isSignin(context));
	}

	@Test
	public void qqAccountSignedOutStaysSignedOutOnTheNextStart() throws Exception {
		// Signs in with a QQ account; sign-out must leave nothing the automatic sign-in of the
		// next start can use.
		UserManager.qqSignin(context, true, "qq-openid-1", "qq-token-1", "7776000", null);
		waitFor(() -> UserManager.isSignin(context));
		UserManager.userSignout(context);
		HomeTest.launch(context); // its automatic sign-in has no QQ account left
		settle();
		assertFalse(UserManager.isSignin(context));
	}

	// ---- back ----

	@Test
	public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows a warning.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回桌面", toast());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		// Waiting 2100 ms lets the two-second window lapse, so the next press warns again instead
		// of leaving.
		Thread.sleep(2100); // too late: warns again
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回桌面", toast());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		// This press comes within two seconds of the last warning, so the task moves to the back
		// while the activity is not finished.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}
}
