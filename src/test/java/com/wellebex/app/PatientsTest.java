/*
 * Exercises the signed-in personal-centre flows against the test server: managing patients,
 * finding lab reports by patient and scanned number, following a call queue, reading and sending
 * consultation messages, and opening a survey page with the session cookie. Screens are reached by
 * clicking through from the home screen that HomeTest.launch builds. Results from child screens
 * are handed back by hand with giveBack, because Robolectric does not deliver activity results
 * between separately built activities. Several tests change server.data mid-test to tell apart
 * what the app fetches again from the server and what it keeps locally. The refusal tests check
 * both the message shown and that the server data is unchanged.
 */
package com.wellebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.ConsultationDetailActivity;
import com.wellebex.lib.activity.ConsultationListActivity;
import com.wellebex.lib.activity.MyConsultationListActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.cellsystem.CellSystemEnterValiCardActivity;
import com.wellebex.lib.activity.cellsystem.MyCellListActivity;
import com.wellebex.lib.activity.gh.DoctorBriefActivity;
import com.wellebex.lib.activity.gh.ShowDoctorListActivity;
import com.wellebex.lib.activity.patient.AddPatientActivity;
import com.wellebex.lib.activity.patient.PatientDetailActivity;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.lib.activity.patient.PatientListToMyActivity;
import com.wellebex.lib.activity.report.MyCheckReportItemActivity;
import com.wellebex.lib.activity.report.MyCheckReportListActivity;
import com.wellebex.lib.activity.report.ReportEnterActivity;
import com.wellebex.lib.activity.report.ReportValiCardActivity;
import com.wellebex.lib.activity.survey.SurveyDetailActivity;
import com.wellebex.lib.activity.survey.SurveyMainActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.med.barcode.activity.CaptureActivity;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PatientsTest extends AppTestBase {

	/** 登录后从首页的“我的”进入个人中心，点击其中一行，返回个人中心 */
	private StartActivity centre(int row) throws Exception {
		signIn();
		MainActivity main = HomeTest.launch(context).get();
		clickAfterPause(main, R.id.mui_profile); // 首页按钮忽略500毫秒内的第二次点击
		StartActivity centre = open(main, StartActivity.class);
		click(centre, row);
		return centre;
	}

	/** 同上，返回点击打开的界面 */
	private <T extends Activity> T fromCentre(int row, Class<T> cls) throws Exception {
		return open(centre(row), cls);
	}

	/** child结束，把结果交回打开它的from */
	private static void giveBack(Activity from, Activity child) {
		// The child's result code and data are only final once it has finished, so they are copied
		// after this.
		waitFor(child::isFinishing);
		// The child's own intent is passed as the request, which lets the shadow find the request
		// code from used when starting it, so from's onActivityResult sees a normal reply.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// The condition holds at once; the call is made only for what waitFor does before it
		// checks, giving the result handling a chance to run.
		waitFor(() -> true);
	}

	private static ListView list(Activity a, int id) {
		ListView l = a.findViewById(id);
		// The adapter is set once data arrives, but rows can still be filling in, so callers that
		// need rows wait again on the text.
		waitFor(() -> l.getAdapter() != null);
		return l;
	}

	@Test
	public void myPatientsAddEditDelete() throws Exception {
		PatientListToMyActivity my = fromCentre(R.id.scr_my_patients, PatientListToMyActivity.class);
		ListView l = list(my, R.id.patient_name_list);
		// The server starts with two patients for this user.
		assertEquals("张三\n张小明\n", texts(l));

		clickAfterPause(my, R.id.header_right_button);
		AddPatientActivity add = open(my, AddPatientActivity.class);
		type(add, R.id.p_name, "王五");
		type(add, R.id.p_phone, "13700000000");
		type(add, R.id.p_id, "210102199001011234");
		clickAfterPause(add, R.id.header_right_button);
		// Saving finishes the add form; once its result is handed back, the list is expected to
		// show 王五 at the end.
		giveBack(my, add);
		assertEquals("张三\n张小明\n王五\n", texts(l));

		l.performItemClick(l.getChildAt(0), 0, 0);
		PatientDetailActivity detail = open(my, PatientDetailActivity.class);
		assertEquals("13800000000", text(detail, R.id.p_phone));
		// The name is locked on the detail screen, so only fields such as the phone can be edited.
		assertFalse(detail.findViewById(R.id.p_name).isEnabled());
		type(detail, R.id.p_phone, "13811112222");
		clickAfterPause(detail, R.id.header_right_button);
		giveBack(my, detail);

		// The long-click listener is called directly for position 1, the second row, 张小明.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(1), 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要删除就诊人:张小明信息？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming deletes the patient and drops the row, leaving two.
		waitFor(() -> l.getAdapter().getCount() == 2);

		// 再次进入，服务器上的就诊人已变
		PatientListToMyActivity again = Robolectric.buildActivity(PatientListToMyActivity.class, my.getIntent()).setup().get();
		ListView l2 = list(again, R.id.patient_name_list);
		assertEquals("张三\n王五\n", texts(l2));
		l2.performItemClick(l2.getChildAt(0), 0, 0);
		detail = open(again, PatientDetailActivity.class);
		assertEquals("13811112222", text(detail, R.id.p_phone));
	}

	@Test
	public void patientAddedBeforeTheListArrivesIsListed() throws Exception {
		StartActivity centre = centre(R.id.scr_my_patients);
		PatientListToMyActivity my;
		// The screen gets the add result first and the server's list second, which is the order
		// this test is about.
		synchronized (server.data) { // 服务器在此期间答不了就诊人列表
			my = open(centre, PatientListToMyActivity.class);
			clickAfterPause(my, R.id.header_right_button);
			// The add form is never built; its request intent is taken only so the result can be
			// delivered against it.
			Intent add = shadowOf(my).getNextStartedActivityForResult().intent;
			JSONObject p = new JSONObject().put("id", "p9").put("name", "王五");
			// The new patient is also written to the server data, so the list that arrives later
			// contains it as well.
			server.data.getJSONObject("patients").getJSONArray(UserManager.getUserId(context)).put(p);
			shadowOf(my).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("data", new PatientData(p)));
		}
		ListView l = list(my, R.id.patient_name_list);
		// Waiting on the exact three-row text rather than a count fails if 王五 is listed twice or
		// not at all.
		waitFor(() -> texts(l).equals("张三\n张小明\n王五\n"));
	}

	/** 在选择就诊人的界面点第row行，把该就诊人交回from */
	private static void pickPatient(Activity from, int row) {
		PatientListReturnActivity pick = open(from, PatientListReturnActivity.class);
		ListView l = list(pick, R.id.patient_name_list);
		l.performItemClick(l.getChildAt(row), row, row);
		giveBack(from, pick);
	}

	/** 相机拍到一张写有text的二维码 */
	private static Intent photo(String text) throws Exception {
		// The encoder scales the code to fill the 200 by 200 matrix, so each matrix cell maps to
		// one bitmap pixel.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		// The bitmap goes in the data extra, where a camera app returns its thumbnail for
		// ACTION_IMAGE_CAPTURE when no output file is given.
		return new Intent().putExtra("data", b);
	}

	@Test
	public void reportsByPatientAndScannedNumber() throws Exception {
		ReportEnterActivity enter = fromCentre(R.id.scr_my_reports, ReportEnterActivity.class);
		click(enter, R.id.report_sh_rela);
		ReportValiCardActivity vali = open(enter, ReportValiCardActivity.class);
		// Tapping the name field opens the patient picker.
		click(vali, R.id.user_name);
		pickPatient(vali, 0);
		assertEquals("张三", text(vali, R.id.user_name));

		click(vali, R.id.report_image);
		CaptureActivity scan = open(vali, CaptureActivity.class);
		// The scanner starts the camera itself; the test answers that request with a photo of a QR
		// code holding the report number.
		Intent camera = nextStarted(scan);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, photo("R20250001"));
		// The scanner decodes the photo and finishes, and the number it returns fills the report
		// field.
		giveBack(vali, scan);
		assertEquals("R20250001", text(vali, R.id.report_id));

		click(vali, R.id.submit_button);
		MyCheckReportListActivity reports = open(vali, MyCheckReportListActivity.class);
		ListView l = list(reports, R.id.comlist);
		waitFor(() -> true);
		// Each report reads as name, department and time on separate lines.
		assertEquals("血常规\n中医内科\n2025-07-01 10:20\n肝功能\n中医内科\n2025-07-01 10:20\n", texts(l));
		// Row 1 is 肝功能, whose items start with the 谷丙转氨酶 value and its reference range.
		l.performItemClick(l.getChildAt(1), 1, 1);
		MyCheckReportItemActivity items = open(reports, MyCheckReportItemActivity.class);
		ListView il = list(items, R.id.scr_list);
		waitFor(() -> true);
		assertTrue(texts(il), texts(il).startsWith("谷丙转氨酶\n28 U/L\n参考值：9-50\n"));

		// 再次打开时填好上次查询的姓名，退出登录后为空
		assertEquals("张三", text(reopen(vali), R.id.user_name));
		UserManager.userSignout(context);
		assertEquals("", text(reopen(vali), R.id.user_name));
	}

	@Test
	public void myQueueAndRefresh() throws Exception {
		CellSystemEnterValiCardActivity vali = fromCentre(R.id.scr_my_queue, CellSystemEnterValiCardActivity.class);
		click(vali, R.id.user_name);
		pickPatient(vali, 0);
		// Picking the first patient also fills in that patient's card number.
		assertEquals("100001", text(vali, R.id.user_card));
		click(vali, R.id.submit_button);
		MyCellListActivity cells = open(vali, MyCellListActivity.class);
		ListView l = list(cells, R.id.scr_list);
		waitFor(() -> true);
		// Two queue entries, each shown as department and doctor, then own number, current number
		// and status.
		assertEquals("中医内科  赵建国\n我的号：15    当前号：12    候诊中\n针灸推拿科  郑海涛\n我的号：7    当前号：7    已叫号\n", texts(l));

		// 叫号前进后刷新
		server.data.getJSONArray("queue").getJSONObject(0).getJSONObject("currentRecord").put("num", 13);
		// The new number only appears if the list is fetched again.
		clickAfterPause(cells, R.id.header_right_button);
		waitFor(() -> texts(l).contains("当前号：13"));

		// 再次打开时填好上次查询的就诊人，退出登录后为空
		CellSystemEnterValiCardActivity again = reopen(vali);
		assertEquals("张三 100001", text(again, R.id.user_name) + " " + text(again, R.id.user_card));
		UserManager.userSignout(context);
		again = reopen(vali);
		// With both fields empty, the joined text is just the separating space.
		assertEquals(" ", text(again, R.id.user_name) + " " + text(again, R.id.user_card));
	}

	/** 用打开a的同一个Intent再打开一次这个界面 */
	private static <T extends Activity> T reopen(T a) {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) a.getClass();
		return Robolectric.buildActivity(cls, a.getIntent()).setup().get();
	}

	@Test
	public void myConsultationsStoredAndSend() throws Exception {
		MyConsultationListActivity my = fromCentre(R.id.scr_my_consultations, MyConsultationListActivity.class);
		ListView l = list(my, R.id.my_consultation_list_view);
		waitFor(() -> true);
		// Rows show the doctor, the time and the latest message text.
		assertTrue(texts(l), texts(l).startsWith("周明远\n2025-07-05 21:02:00\n您好，建议睡前"));
		l.performItemClick(l.getChildAt(0), 0, 0);
		ConsultationDetailActivity room = open(my, ConsultationDetailActivity.class);
		ListView ml = list(room, R.id.scr_consult_list);
		type(room, R.id.scr_consult_text, "好的，谢谢周医生");
		click(room, R.id.scr_consult_send);
		// The sent message appears under the 我 label used for the user's own messages.
		waitFor(() -> texts(ml).contains("好的，谢谢周医生\n我  "));
		assertTrue(texts(ml).contains("方便时来门诊看一下舌脉。\n周明远  2025-07-05 21:02:00\n"));

		// 本地已存，再进入时不再问服务器
		server.data.put("rooms", new JSONObject());
		MyConsultationListActivity again = Robolectric.buildActivity(MyConsultationListActivity.class, my.getIntent()).setup().get();
		assertEquals(2, list(again, R.id.my_consultation_list_view).getCount());
	}

	@Test
	public void consultationsWithOneDoctorAndEmptyMessage() throws Exception {
		signIn();
		MainActivity main = HomeTest.launch(context).get();
		click(main, R.id.mui_module_famouse);
		ShowDoctorListActivity docs = open(main, ShowDoctorListActivity.class);
		ListView dl = list(docs, R.id.cate_list);
		waitFor(() -> true);
		assertTrue(texts(dl).startsWith("周明远\n"));
		dl.performItemClick(dl.getChildAt(0), 0, 0);
		DoctorBriefActivity brief = open(docs, DoctorBriefActivity.class);
		click(brief, R.id.register_consultation);
		ConsultationListActivity rooms = open(brief, ConsultationListActivity.class);
		ListView l = list(rooms, R.id.scr_list);
		waitFor(() -> true);
		// One room with this doctor, shown as its latest message and time.
		assertEquals("您好，建议睡前用温水泡脚，少喝浓茶咖啡，方便时来门诊看一下舌脉。\n2025-07-05 21:02:00\n", texts(l));
		l.performItemClick(l.getChildAt(0), 0, 0);
		ConsultationDetailActivity room = open(rooms, ConsultationDetailActivity.class);
		ListView ml = list(room, R.id.scr_consult_list);
		waitFor(() -> true);
		assertEquals(2, ml.getCount());
		// The patient's question comes first, ahead of the doctor's reply.
		assertTrue(texts(ml).startsWith("周医生您好，我最近总是失眠，入睡困难，该怎么调理？\n我  2025-07-05 20:10:00\n"));

		// 空消息不发送
		type(room, R.id.scr_consult_text, "  ");
		click(room, R.id.scr_consult_send);
		assertEquals("消息内容不能为空！", waitForToast());
		// The server's message count for the room is still two, so nothing was sent.
		assertEquals(2, server.data.getJSONObject("rooms").getJSONArray("u1001").getJSONObject(0).getJSONArray("messages").length());
	}

	@Test
	public void patientFormRefusals() throws Exception {
		PatientListToMyActivity my = fromCentre(R.id.scr_my_patients, PatientListToMyActivity.class);
		clickAfterPause(my, R.id.header_right_button);
		AddPatientActivity add = open(my, AddPatientActivity.class);
		type(add, R.id.p_name, "王五");
		type(add, R.id.p_id, "210102199001011234");
		clickAfterPause(add, R.id.header_right_button);
		// With the phone empty, the form refuses before anything is sent.
		assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
		// 只有空格的名字由服务器拒绝，界面不关
		type(add, R.id.p_name, "  ");
		type(add, R.id.p_phone, "13700000000");
		clickAfterPause(add, R.id.header_right_button);
		// A count of two means the server's refusal is the second toast, after the phone one.
		waitFor(() -> "名字不能为空".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
		assertFalse(add.isFinishing());
		// Only the two starting patients remain, so neither attempt added one.
		assertEquals(2, server.data.getJSONObject("patients").getJSONArray("u1001").length());
	}

	@Test
	public void reportRefusals() throws Exception {
		ReportEnterActivity enter = fromCentre(R.id.scr_my_reports, ReportEnterActivity.class);
		click(enter, R.id.report_yx_rela);
		ReportValiCardActivity vali = open(enter, ReportValiCardActivity.class);
		click(vali, R.id.user_name);
		pickPatient(vali, 0);
		// 没有报告单号：什么也不做
		click(vali, R.id.submit_button);
		waitFor(() -> true);
		// Submitting without a report number started no screen.
		assertEquals(null, shadowOf(vali).peekNextStartedActivity());
		// 拍到的照片里没有条码
		click(vali, R.id.report_image);
		CaptureActivity scan = open(vali, CaptureActivity.class);
		Intent camera = nextStarted(scan);
		Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		// A plain white photo holds no code to decode.
		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", white));
		assertEquals("未识别到条码，请重新扫描", ShadowToast.getTextOfLatestToast());
		// The result code stays cancelled, so no number reaches the form.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
		// 没有这张报告单
		type(vali, R.id.report_id, "Y20259999");
		click(vali, R.id.submit_button);
		// The server finds no report for this name and number; the form stays and opens nothing.
		waitFor(() -> "没有找到该报告单，请核对姓名和报告单号".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(vali).peekNextStartedActivity());
		// 退出登录后选就诊人要先登录
		UserManager.userSignout(context);
		click(vali, R.id.user_name);
		// Without a session, the name field leads to sign-in instead of the picker.
		open(vali, UserSigninActivity.class);
	}

	@Test
	public void queueRefusals() throws Exception {
		CellSystemEnterValiCardActivity vali = fromCentre(R.id.scr_my_queue, CellSystemEnterValiCardActivity.class);
		click(vali, R.id.user_name);
		// Second patient, 张小明, whose card field is then cleared.
		pickPatient(vali, 1);
		// 没有卡号不查询
		type(vali, R.id.user_card, "");
		click(vali, R.id.submit_button);
		assertEquals(null, shadowOf(vali).peekNextStartedActivity());
		// 卡号与姓名不符：没有叫号
		type(vali, R.id.user_card, "100001");
		click(vali, R.id.submit_button);
		MyCellListActivity cells = open(vali, MyCellListActivity.class);
		assertEquals("没有叫号信息！", waitForToast());
		// The list screen still opens, shows the toast and stays empty.
		assertEquals(0, list(cells, R.id.scr_list).getCount());
	}

	@Test
	public void surveyPagesWithSessionCookie() throws Exception {
		// Not signed in yet, so the first survey row below has to ask for sign-in.
		MainActivity main = HomeTest.launch(context).get();
		ViewPager pages = main.findViewById(R.id.mui_modules);
		pages.setCurrentItem(1);
		// Second-page tiles exist only once that page is built, so the click waits for the view.
		waitFor(() -> main.findViewById(R.id.mui_module_survey) != null);
		click(main, R.id.mui_module_survey);
		Intent tile = nextStarted(main);
		// The survey screen is built from the intent the tile started.
		SurveyMainActivity survey = Robolectric.buildActivity(SurveyMainActivity.class, tile).setup().get();
		click(survey, R.id.rl_first_row);
		open(survey, UserSigninActivity.class);

		signIn();
		click(survey, R.id.rl_second_row);
		SurveyDetailActivity detail = open(survey, SurveyDetailActivity.class);
		WebView web = detail.findViewById(R.id.fee_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "survey/v1/hospitals/1001/templates/8a22b37c4aeb3bf7014af0927c480353/content.html?u="
				+ UserManager.getUserId(context), url);
		// The web view's cookie store must hold the session for this URL, and the same value is
		// then sent by hand as a plain HTTP Cookie header.
		String cookie = CookieManager.getInstance().getCookie(url);
		assertTrue(cookie, cookie.startsWith("sid="));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", cookie);
		// With the cookie sent, the server returns the page, and its text names the survey and the
		// signed-in user id.
		assertEquals(200, c.getResponseCode());
		String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("住院满意度调查") && page.contains(UserManager.getUserId(context)));
	}
}
