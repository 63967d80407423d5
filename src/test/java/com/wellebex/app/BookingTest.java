/*
 * Walks the app's booking features through Robolectric against the server that AppTestBase starts.
 * The flow runs from the home tile through the notice, the booking type, doctor or department
 * search, the schedule, confirmation, the patient pick and payment. It also covers following
 * doctors, the my-bookings list with cancel, and the symptom search. Each private helper performs
 * one step and returns the next activity, so home, chooseType, doctor, slot and book chain in that
 * order, and main holds the home screen for later clicks. Assertions check screen text and also
 * the server's in-memory data, which the app's requests change.
 */
package com.wellebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.AbsTabFragment;
import com.wellebex.lib.activity.ConsultationListActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.gh.DoctorBriefActivity;
import com.wellebex.lib.activity.gh.RegDoctorBaseActivity;
import com.wellebex.lib.activity.gh.RegisterDetailActivity;
import com.wellebex.lib.activity.gh.RegisterListActivity;
import com.wellebex.lib.activity.gh.RegisterPaySuccessActivity;
import com.wellebex.lib.activity.gh.RegistrationActivity;
import com.wellebex.lib.activity.gh.payutil.DemoActivity;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.activity.registration.symptom.SymptomCheckerNewActivity;
import com.wellebex.lib.activity.registration.v2.RegisterChooseDeptActivity;
import com.wellebex.lib.activity.registration.v2.RegisterChooseTypeActivity;
import com.wellebex.lib.activity.registration.v2.RegisterDeptDateActivity;
import com.wellebex.lib.activity.registration.v2.RegisterDocListActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTestBase {

	/**
	 * home sets this field; every test reaches home, directly or through the helpers, before using
	 * it.
	 */
	private MainActivity main;

	// ---- 小工具 ----

	private MainActivity home(boolean signin) throws Exception {
		// HomeTest.launch builds the home screen, which is kept in main because later steps open
		// activities from it.
		main = HomeTest.launch(context).get();
		if (signin) {
			// A one-element array lets the callback flip the flag that waitFor polls. If sign-in
			// fails, onFailure leaves the flag false and waitFor times out after 10 seconds.
			boolean[] done = { false };
			UserManager.patientSignin(main, true, "13800000000", "123456", new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					done[0] = true;
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
				}
			});
			waitFor(() -> done[0]);
		}
		return main;
	}

	private static void clickRow(ListView l, int pos) {
		// Passes a freshly built row view with its position and adapter id, so the list's item
		// click listener runs as it would for a tap.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getAdapter().getItemId(pos));
	}

	private static void clickLink(TextView t) {
		Spanned s = (Spanned) t.getText();
		// Only the first clickable span is fired. The text must be Spanned and hold at least one
		// link, or this throws.
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(t);
	}

	/** 首页预约挂号 → 须知 → 选择方式 */
	private RegisterChooseTypeActivity chooseType(boolean signin) throws Exception {
		home(signin).findViewById(R.id.mui_module_register).performClick();
		HospitalRegisterIntroActivity intro = open(main, HospitalRegisterIntroActivity.class);
		clickHandled(intro, R.id.scr_register_intro_go);
		return open(intro, RegisterChooseTypeActivity.class);
	}

	/** 按医生：搜姓名，进医生介绍 */
	private DoctorBriefActivity doctor(boolean signin, String name) throws Exception {
		RegisterChooseTypeActivity type = chooseType(signin);
		clickHandled(type, R.id.reg_type_doc);
		RegisterDocListActivity docs = open(type, RegisterDocListActivity.class);
		// Waiting first for the full seed list of 8 rows stops the later wait for 1 row from
		// matching the initial load instead of the search result.
		ListView l = listWithRows(docs, R.id.search_list, 8);
		type(docs, R.id.search_text, name);
		clickHandled(docs, R.id.search_btn);
		l = listWithRows(docs, R.id.search_list, 1);
		clickRow(l, 0);
		return open(docs, DoctorBriefActivity.class);
	}

	/** 医生介绍 → 预约挂号(776) → 排班表，点第一个可约的格子 → 确认预约 */
	private RegistrationActivity slot(DoctorBriefActivity doc) throws Exception {
		// The pause gets past ToolUtils.isFastDoubleClick, whose timestamp is shared by every
		// guarded view. A guarded click made shortly before would make this one be ignored.
		clickHandledAfterPause(doc, R.id.header_right_button);
		RegDoctorBaseActivity reg = open(doc, RegDoctorBaseActivity.class);
		ViewGroup table = (ViewGroup) reg.findViewById(R.id.date_frag);
		// The search is depth-first in child order, so the first enabled TextView with a click
		// listener is the first bookable cell. A null result means nothing is bookable, and the
		// assertion reports it.
		View cell = firstEnabled(table);
		assertNotNull(cell);
		cell.performClick();
		return open(reg, RegistrationActivity.class);
	}

	private static View firstEnabled(View v) {
		if (v instanceof TextView && v.isEnabled() && v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = firstEnabled(((ViewGroup) v).getChildAt(i));
				if (c != null) return c;
			}
		return null;
	}

	/** 选就诊人(张三)并确认预约 → 支付页 */
	private DemoActivity book(RegistrationActivity reg) throws Exception {
		clickHandled(reg, R.id.go_reg_patient_layout);
		// The picker is started for a result. Its intent is read from the for-result record, and
		// nextStarted drops it from the started queue so that the open call at the end finds the
		// payment page instead.
		Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
		nextStarted(reg);
		assertEquals(PatientListReturnActivity.class.getName(), pick.getComponent().getClassName());
		PatientListReturnActivity patients = Robolectric.buildActivity(PatientListReturnActivity.class, pick).setup().get();
		// The seed account has two patients. Picking row 0 makes the picker finish, and
		// receiveResult hands its result code and intent to the confirm screen as the system
		// would.
		clickRow(listWithRows(patients, R.id.patient_name_list, 2), 0);
		assertTrue(patients.isFinishing());
		shadowOf(reg).receiveResult(pick, shadowOf(patients).getResultCode(), shadowOf(patients).getResultIntent());
		assertEquals("张三", text(reg, R.id.go_reg_patient));
		clickHandled(reg, R.id.btn_ensure_reg);
		return open(reg, DemoActivity.class);
	}

	/** Gives the seeded doctor his own registration and service fees. */
	private void seedFees(String doctor, String cost, String serviceFee) throws Exception {
		// Edits server.data in place before the flow starts, so later responses carry these fees.
		// Every doctor with that name is changed.
		JSONArray docs = server.data.getJSONArray("doctors");
		for (int i = 0; i < docs.length(); i++) {
			if (doctor.equals(docs.getJSONObject(i).optString("name"))) {
				docs.getJSONObject(i).put("cost", cost).put("serviceFee", serviceFee);
			}
		}
	}

	private JSONObject registration() {
		JSONArray regs = server.data.optJSONArray("registrations");
		// Each test books at most once, so exactly one stored registration is expected.
		assertEquals(1, regs.length());
		return regs.optJSONObject(0);
	}

	// ---- 各项工作 ----

	@Test
	public void bookingTileShowsNoticeAndGoesOnToChooseType() throws Exception {
		home(false).findViewById(R.id.mui_module_register).performClick();
		HospitalRegisterIntroActivity intro = open(main, HospitalRegisterIntroActivity.class);
		// texts gathers all visible TextView text under the decor view, so these checks do not
		// depend on which view holds the words.
		assertTrue(texts(intro.getWindow().getDecorView()).contains("预约须知"));
		clickHandled(intro, R.id.scr_register_intro_go);
		RegisterChooseTypeActivity type = open(intro, RegisterChooseTypeActivity.class);
		String t = texts(type.getWindow().getDecorView());
		assertTrue(t, t.contains("按医生预约") && t.contains("按科室预约"));
	}

	@Test
	public void byDepartmentChoosesDeptDateAndDoctor() throws Exception {
		RegisterChooseTypeActivity type = chooseType(false);
		clickHandled(type, R.id.reg_type_dept);
		RegisterChooseDeptActivity depts = open(type, RegisterChooseDeptActivity.class);
		// Seven departments appear unfiltered. The first search shows the empty view and hides the
		// list, and the next search brings the list back with two rows.
		ListView l = listWithRows(depts, R.id.search_list, 7);
		type(depts, R.id.search_text, "眼科");
		clickHandled(depts, R.id.search_btn);
		assertEquals(View.VISIBLE, depts.findViewById(R.id.list_nodata).getVisibility());
		assertEquals(View.GONE, l.getVisibility());
		type(depts, R.id.search_text, "中医");
		clickHandled(depts, R.id.search_btn);
		l = listWithRows(depts, R.id.search_list, 2);
		assertEquals("名中医馆\n", row(l, 0));
		assertEquals("中医内科\n", row(l, 1));
		clickRow(l, 1);
		RegisterDeptDateActivity date = open(depts, RegisterDeptDateActivity.class);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1, and the header puts two spaces after the
		// year.
		assertEquals(now.get(Calendar.YEAR) + "年  " + (now.get(Calendar.MONTH) + 1) + "月", text(date, R.id.calendarCenter));

		// 中医内科的赵建国每周一全天出诊：选下一个周一
		Calendar day = Calendar.getInstance();
		// The do-while moves at least one day, so on a Monday the following Monday is chosen. When
		// that Monday falls in the next month, the calendar is paged forward once before the day
		// is clicked.
		do day.add(Calendar.DAY_OF_MONTH, 1); while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		if (day.get(Calendar.MONTH) != now.get(Calendar.MONTH)) clickHandled(date, R.id.calendarRight);
		clickDay((ViewGroup) date.findViewById(R.id.calendar), day.get(Calendar.DAY_OF_MONTH));
		clickHandled(date, R.id.date_btn);
		RegisterDocListActivity docs = open(date, RegisterDocListActivity.class);
		l = listWithRows(docs, R.id.search_list, 1);
		assertTrue(row(l, 0).startsWith("赵建国\n"));
		clickRow(l, 0);
		DoctorBriefActivity doc = open(docs, DoctorBriefActivity.class);
		assertEquals("赵建国", text(doc, R.id.cate_name));
	}

	private static void clickDay(ViewGroup calendar, int day) {
		// Child 0 is skipped. Day cells are matched by exact text, so 2 does not match 12, and the
		// first match in row order is clicked.
		for (int r = 1; r < calendar.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) calendar.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView t = (TextView) row.getChildAt(c);
				if (String.valueOf(day).equals(t.getText().toString())) {
					t.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no day " + day);
	}

	@Test
	public void byDoctorSearchesByName() throws Exception {
		DoctorBriefActivity doc = doctor(false, "孙");
		assertEquals("孙丽", text(doc, R.id.cate_name));
		assertEquals("中医内科", text(doc, R.id.cate_doc_name));
	}

	@Test
	public void doctorProfileTabsFollowConsultAndSchedule() throws Exception {
		DoctorBriefActivity doc = doctor(true, "周明远");
		// The profile has two tabs. Clicking child 1 of the tab bar switches to the second tab,
		// whose text is then checked.
		AbsTabFragment tabs = (AbsTabFragment) doc.getSupportFragmentManager().findFragmentById(R.id.tab_doc_brief);
		assertEquals(2, tabs.getTabCount());
		String all = texts(tabs.getView());
		assertTrue(all, all.contains("医生简介") && all.contains("省级名中医"));
		((ViewGroup) ((ViewGroup) tabs.getView()).getChildAt(0)).getChildAt(1).performClick();
		assertTrue(texts(tabs.getView()).contains("内科疑难杂症"));
		// 已关注 → 取消关注 → 关注
		assertEquals("取消关注", text(doc, R.id.doc_detail_care_text));
		clickHandled(doc, R.id.btn_reg_doc);
		assertEquals("取消关注成功！", waitForToast());
		assertEquals("关注", text(doc, R.id.doc_detail_care_text));
		ShadowToast.reset();
		clickHandled(doc, R.id.btn_reg_doc);
		assertEquals("添加关注成功！", waitForToast());
		assertEquals("取消关注", text(doc, R.id.doc_detail_care_text));
		// 专家咨询
		clickHandled(doc, R.id.register_consultation);
		ConsultationListActivity rooms = open(doc, ConsultationListActivity.class);
		ListView l = listWithRows(rooms, R.id.scr_list, 1);
		assertTrue(row(l, 0).contains("温水泡脚"));
		// 排班
		clickHandledAfterPause(doc, R.id.header_right_button);
		RegDoctorBaseActivity reg = open(doc, RegDoctorBaseActivity.class);
		String table = texts(reg.findViewById(R.id.date_frag));
		assertTrue(table, table.contains("余6号"));
		// 一天上午下午都没有排班：这一行空着，其余照常
		Intent i = reg.getIntent();
		// The json extra is a JSON string whose data field is itself a string of JSON, so it is
		// parsed twice and rebuilt twice. Two JSONObject.NULL entries are put before the real
		// items, and the screen is rebuilt from the changed intent.
		JSONObject style = new JSONObject(i.getStringExtra("json"));
		JSONObject data = new JSONObject(style.getString("data"));
		JSONArray items = new JSONArray().put(JSONObject.NULL).put(JSONObject.NULL);
		for (int k = 0; k < data.getJSONArray("items").length(); k++) items.put(data.getJSONArray("items").get(k));
		i.putExtra("json", style.put("data", data.put("items", items).toString()).toString());
		reg = Robolectric.buildActivity(RegDoctorBaseActivity.class, i).setup().get();
		assertTrue(texts(reg.findViewById(R.id.date_frag)).contains("余6号"));
	}

	@Test
	public void followSignedOutAsksForSignin() throws Exception {
		DoctorBriefActivity doc = doctor(false, "孙丽");
		clickHandled(doc, R.id.btn_reg_doc);
		assertEquals(UserSigninActivity.class.getName(), nextStarted(doc).getComponent().getClassName());
	}

	@Test
	public void bookAndPay() throws Exception {
		// Fees are stored as strings. The payment page shows them as stored with 元 appended, while
		// the success page shows 23.5元 and 2.5元.
		seedFees("赵建国", "23.50", "2.50");
		DoctorBriefActivity doc = doctor(true, "赵建国");
		RegistrationActivity confirm = slot(doc);
		// 《预约须知》链接：只看须知，没有开始预约的按钮
		clickLink((TextView) confirm.findViewById(R.id.register_need_to_know_detail));
		// The notice opened from the confirm screen's link has its go button hidden.
		HospitalRegisterIntroActivity notice = open(confirm, HospitalRegisterIntroActivity.class);
		assertEquals(View.GONE, notice.findViewById(R.id.scr_register_intro_go).getVisibility());
		DemoActivity pay = book(confirm);
		JSONObject reg = registration();
		// The payment page shows the stored registration's password field in its booking number
		// view.
		assertEquals(reg.optString("password"), text(pay, R.id.zhifu_register_id_text));
		assertEquals("中医内科", text(pay, R.id.zhifu_register_department_text));
		assertEquals("赵建国", text(pay, R.id.zhifu_register_zj_text));
		assertEquals("第1号", text(pay, R.id.zhifu_register_num_text));
		assertEquals("张三", text(pay, R.id.zhifu_register_name_text));
		assertEquals("23.50元", text(pay, R.id.zhifu_register_buy_fee_text));
		assertEquals("2.50元", text(pay, R.id.zhifu_register_buy_extra_fee_text));
		// Sets the result string for the next pay click. With this string the success page opens
		// and the stored order_status becomes 2; a test that sets no result sees a cancel toast
		// instead.
		PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
		clickHandled(pay, R.id.pay);
		RegisterPaySuccessActivity ok = open(pay, RegisterPaySuccessActivity.class);
		assertEquals(reg.optString("password"), text(ok, R.id.reg_detail_credence_text));
		assertEquals("23.5元", text(ok, R.id.reg_pay_text));
		assertEquals("2.5元", text(ok, R.id.reg_service_pay_text));
		assertEquals(2, registration().optInt("order_status"));
		// 号已被占：该时段少了一个号
		clickHandledAfterPause(doc, R.id.header_right_button);
		RegDoctorBaseActivity again = open(doc, RegDoctorBaseActivity.class);
		assertTrue(texts(again.findViewById(R.id.date_frag)).contains("余7号"));
	}

	@Test
	public void confirmNeedsSigninAndPatient() throws Exception {
		// While signed out, the patient picker sends the user to sign in. Confirming without a
		// patient shows a toast, starts nothing and leaves the server with no registrations array.
		RegistrationActivity reg = slot(doctor(false, "赵建国"));
		clickHandled(reg, R.id.go_reg_patient_layout);
		assertEquals(UserSigninActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
		clickHandled(reg, R.id.btn_ensure_reg);
		assertEquals("请选择就诊人", waitForToast());
		assertNull(nextStarted(reg));
		assertNull(server.data.optJSONArray("registrations"));
	}

	@Test
	public void unpaidOrFailedPaymentShowsNoSuccess() throws Exception {
		// The booking is made while signed in and then paid twice. With no result set, the pay
		// click reports cancel and order_status stays 0. With the second result string it reports
		// not completed and order_status becomes 3. Neither attempt opens the success page.
		DemoActivity pay = book(slot(doctor(true, "赵建国")));
		ShadowToast.reset();
		clickHandled(pay, R.id.pay);
		assertEquals("支付已取消", waitForToast());
		assertNull(nextStarted(pay));
		assertEquals(0, registration().optInt("order_status"));
		ShadowToast.reset();
		PayTask.setNextResult("resultStatus={4000};memo={};result={}");
		clickHandled(pay, R.id.pay);
		assertEquals("支付未完成", waitForToast());
		assertNull(nextStarted(pay));
		assertEquals(3, registration().optInt("order_status"));
	}

	@Test
	public void myBookingsListDetailAndCancel() throws Exception {
		// An empty cost string shows as 0.00元 on both the payment page and the detail page.
		seedFees("赵建国", "", "1.20"); // 没有挂号费
		assertEquals("0.00元", text(book(slot(doctor(true, "赵建国"))), R.id.zhifu_register_buy_fee_text));
		// mui_profile belongs to the app flavour's R rather than the library's, hence the full
		// name.
		clickAfterPause(main, com.wellebex.hospitalcloudclient.lnzyyfsyy.R.id.mui_profile); // the home screen ignores a second click within 500 ms
		StartActivity start = open(main, StartActivity.class);
		clickHandled(start, R.id.scr_my_register);
		// The controller is kept so the list can be paused and resumed after the cancel; the test
		// relies on resume reloading the rows.
		org.robolectric.android.controller.ActivityController<RegisterListActivity> lc = Robolectric
				.buildActivity(RegisterListActivity.class, nextStarted(start)).setup();
		ListView l = listWithRows(lc.get(), R.id.reg_list_listview, 1);
		assertTrue(row(l, 0), row(l, 0).contains("预约状态：预约") && row(l, 0).contains("支付状态：未支付"));
		clickRow(l, 0);
		RegisterDetailActivity detail = open(lc.get(), RegisterDetailActivity.class);
		assertEquals("赵建国", text(detail, R.id.reg_detail_dr_name_text));
		assertEquals("男", text(detail, R.id.reg_detail_sex_text));
		assertEquals("0.00元", text(detail, R.id.reg_pay_text));
		assertEquals("1.20元", text(detail, R.id.reg_service_pay_text));
		// Cancelling asks through an AlertDialog. Its positive button confirms, the detail screen
		// finishes, and the stored status becomes 3.
		clickHandledAfterPause(detail, R.id.header_right_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("取消预约成功！", waitForToast());
		assertTrue(detail.isFinishing());
		assertEquals(3, registration().optInt("status"));
		lc.pause().resume();
		waitFor(() -> row(l, 0).contains("预约状态：退号"));
	}

	@Test
	public void symptomFindsDepartments() throws Exception {
		// The tile with id mui_module_goodbirth opens the symptom search.
		home(false).findViewById(com.wellebex.hospitalcloudclient.lnzyyfsyy.R.id.mui_module_goodbirth).performClick();
		SymptomCheckerNewActivity s = open(main, SymptomCheckerNewActivity.class);
		// An empty search only shows a toast. The first symptom matches two departments. A search
		// with no match shows a toast and empties the same adapter, and searching again fills it
		// back up.
		clickHandled(s, R.id.scr_symptom_search);
		assertEquals("请输入症状！", waitForToast());
		type(s, R.id.scr_symptom_text, "脾胃");
		clickHandled(s, R.id.scr_symptom_search);
		ListView l = listWithRows(s, R.id.scr_symptom_list, 2);
		ShadowToast.reset();
		type(s, R.id.scr_symptom_text, "牙痛");
		clickHandled(s, R.id.scr_symptom_search);
		assertEquals("没有找到相关科室！", waitForToast());
		assertEquals(0, l.getAdapter().getCount());
		type(s, R.id.scr_symptom_text, "脾胃");
		clickHandled(s, R.id.scr_symptom_search);
		l = listWithRows(s, R.id.scr_symptom_list, 2);
		assertTrue(row(l, 0).contains("名中医馆"));
		assertTrue(row(l, 1).contains("中医内科"));
		clickRow(l, 1);
		RegisterDeptDateActivity date = open(s, RegisterDeptDateActivity.class);
		// date_btn is clicked without picking a day, and the started intent's json still carries
		// data whose id is the chosen department's, dep_nk.
		clickHandled(date, R.id.date_btn);
		String data = new JSONObject(nextStarted(date).getStringExtra("json")).getString("data");
		assertEquals("dep_nk", new JSONObject(data).getString("id"));
	}
}
