/*
 * Exercises the shop side of the app: the goods list and its coupon tip, goods details, the buy
 * form's quantity and coupon arithmetic, order creation and payment, the user's orders and
 * coupons, and the exam package list. Tests walk from the home screen and read server.data
 * afterwards to check what the client sent, sometimes editing it first to set up a case. Child
 * screens are built from the intent their parent started, and results such as a picked coupon are
 * fed back by hand. PayTask.setNextResult picks the outcome of the next payment, and the order
 * status on the server follows it.
 */
package com.wellebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.hospitalcloudclient.lnzyyfsyy.R;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.coupon.CouponDetailActivity;
import com.wellebex.lib.activity.coupon.CouponListActivity;
import com.wellebex.lib.activity.coupon.MyCouponAvailableListActivity;
import com.wellebex.lib.activity.coupon.MyCouponDetailActivity;
import com.wellebex.lib.activity.coupon.MyCouponListActivity;
import com.wellebex.lib.activity.sticking.MyOrderListActivity;
import com.wellebex.lib.activity.sticking.MyStickingDetailActivity;
import com.wellebex.lib.activity.sticking.StickIntroActivity;
import com.wellebex.lib.activity.sticking.StickingDetailActivity;
import com.wellebex.lib.activity.sticking.StickingDetailForBuyActivity;
import com.wellebex.lib.activity.sticking.StickingListActivity;
import com.wellebex.lib.activity.sticking.StickingPaySuccessActivity;
import com.wellebex.lib.activity.sticking.payutil.StickingPayActivity;
import com.wellebex.lib.activity.tj.TjEnterActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestBase {

	private static String toastAfter(Runnable action) {
		// Clearing the recorded toasts first means the text returned belongs to this action, even
		// when it repeats an earlier message.
		ShadowToast.reset();
		action.run();
		return waitForToast();
	}

	/** Signed in: 贴敷专区 tile → intro → goods list. */
	private StickingListActivity goodsList() throws Exception {
		signIn();
		MainActivity main = HomeTest.launch(context).get();
		click(main, R.id.mui_module_sticking);
		StickIntroActivity intro = open(main, StickIntroActivity.class);
		click(intro, R.id.hospitalregister_button);
		return open(intro, StickingListActivity.class);
	}

	/** Goods list → first goods (三伏贴 68.00) → 购买. */
	private StickingDetailForBuyActivity buyForm() throws Exception {
		StickingListActivity list = goodsList();
		// Six rows are five goods plus the load-more footer; the click handler works without a row
		// view, so null is passed.
		listWithRows(list, R.id.sticking_list, 6).performItemClick(null, 0, 0);
		StickingDetailActivity detail = open(list, StickingDetailActivity.class);
		// Details load after the screen opens, so the buy click waits until the loaded name is
		// shown.
		waitFor(() -> text(detail, R.id.sticking_detail_name_text).length() > 0);
		clickAfterPause(detail, R.id.sticking_detail_buy_button);
		return open(detail, StickingDetailForBuyActivity.class);
	}

	/** Opens the coupon picker from the buy form, taps row i (or 不使用优惠券 when i < 0), returns the result. */
	private static void pickCoupon(StickingDetailForBuyActivity buy, int i, int rows) {
		click(buy, R.id.sticking_detail_for_pay_coupon_text);
		// The picker is built from this very intent, so it gets whatever the form put in it.
		Intent request = nextStarted(buy);
		MyCouponAvailableListActivity picker = Robolectric.buildActivity(MyCouponAvailableListActivity.class, request)
				.setup().get();
		// rows is the number of list rows to wait for before tapping.
		ListView list = listWithRows(picker, R.id.coupon_list, rows);
		if (i < 0) {
			click(picker, R.id.mysticking_cancel_btn);
		} else {
			list.performItemClick(null, i, i);
		}
		// Either choice must close the picker straight away.
		assertTrue(picker.isFinishing());
		ShadowActivity p = shadowOf(picker);
		// The picker's result code and data reach the form's onActivityResult as a normal reply
		// would.
		shadowOf(buy).receiveResult(request, p.getResultCode(), p.getResultIntent());
	}

	private JSONObject lastOrder() throws Exception {
		JSONArray orders = server.data.getJSONObject("orders").getJSONArray("u1001");
		// The latest order is taken to be the last one in this user's list.
		return orders.getJSONObject(orders.length() - 1);
	}

	private JSONObject goods(String id) throws Exception {
		JSONArray all = server.data.getJSONArray("goods");
		for (int i = 0; i < all.length(); i++) {
			if (id.equals(all.getJSONObject(i).getString("id"))) {
				return all.getJSONObject(i);
			}
		}
		// null when no goods has this id.
		return null;
	}

	/** Personal centre (profile button) → the given row. */
	private Activity personalCentre(int rowId) throws Exception {
		// Unlike the patient tests' centre, this does not sign in; callers that need a user sign
		// in first.
		MainActivity main = HomeTest.launch(context).get();
		clickAfterPause(main, R.id.mui_profile);
		StartActivity start = open(main, StartActivity.class);
		click(start, rowId);
		return start;
	}

	@Test
	public void stickingTileListsGoodsPagedWithCouponTip() throws Exception {
		StickingListActivity list = goodsList();
		ListView goods = listWithRows(list, R.id.sticking_list, 6);
		// Exactly one footer: position 5 is the load-more row, not a sixth goods.
		assertEquals(1, goods.getFooterViewsCount());
		assertTrue(row(goods, 0).contains("三伏贴（成人型）\n68.00"));
		TextView more = goods.getAdapter().getView(5, null, goods).findViewById(R.id.loadMoreButton);
		more.performClick();
		assertEquals("正在加载中...", more.getText().toString());
		// Idling the main looper for 150 ms runs what the click posted within that time, after
		// which the list grows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		// Nine rows: eight goods and the footer.
		waitFor(() -> goods.getAdapter().getCount() == 9);
		assertTrue(row(goods, 7).contains("穴位贴敷体验装"));
		// After the second page the footer is hidden rather than removed, so it still counts as a
		// row.
		assertEquals(View.GONE, goods.getAdapter().getView(8, null, goods).getVisibility());

		View tip = list.findViewById(R.id.sticking_list_tip_layout);
		assertEquals(View.VISIBLE, tip.getVisibility());
		click(list, R.id.sticking_list_getcoupon);
		assertEquals(CouponListActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		click(list, R.id.sticking_list_tip_close);
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void couponTipHiddenWhenHospitalHasNoCoupons() throws Exception {
		// No hospital coupons on the server, so the tip hides once the list has loaded.
		server.data.put("coupons", new JSONArray());
		StickingListActivity list = goodsList();
		listWithRows(list, R.id.sticking_list, 6);
		waitFor(() -> list.findViewById(R.id.sticking_list_tip_layout).getVisibility() == View.GONE);
	}

	@Test
	public void goodsDetailShowsPagerAndBuyOpensForm() throws Exception {
		// g3 gets six images, borrowing other goods' image names, so the pager and its indicator
		// must grow to six.
		goods("g3").put("imgs", new JSONArray().put("goods_g3_1").put("goods_g3_2").put("goods_g1_1")
				.put("goods_g1_2").put("goods_g2_1").put("goods_g2_2")); // 六张图
		StickingListActivity list = goodsList();
		listWithRows(list, R.id.sticking_list, 6).performItemClick(null, 2, 2);
		StickingDetailActivity detail = open(list, StickingDetailActivity.class);
		waitFor(() -> text(detail, R.id.sticking_detail_name_text).equals("三伏贴（儿童型）"));
		assertEquals("￥48.00", text(detail, R.id.sticking_detail_price_text));
		assertTrue(text(detail, R.id.sticking_detail_description).startsWith("适用于3岁以上儿童"));
		ViewPager pager = detail.findViewById(R.id.mui_banner_imageswitcher);
		// Pages 0 and 5 both showing a bitmap means the first and last images loaded.
		waitFor(() -> pager.getAdapter() != null && pageShowsImage(pager, 0) && pageShowsImage(pager, 5));
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, ((ViewGroup) detail.findViewById(R.id.mui_banner_indicator)).getChildCount());

		clickAfterPause(detail, R.id.sticking_detail_buy_button);
		StickingDetailForBuyActivity buy = open(detail, StickingDetailForBuyActivity.class);
		assertEquals("三伏贴（儿童型）", text(buy, R.id.sticking_detail_for_pay_name_text));
		// Quantity starts at one, so the total is the unit price of 48.00.
		assertEquals("48.00", text(buy, R.id.stacking_detail_for_pay_all_fee_text));
	}

	private boolean pageShowsImage(ViewPager pager, int page) {
		// Instantiating into a throwaway parent builds the page view without showing it; each page
		// is expected to be an ImageView.
		Object v = pager.getAdapter().instantiateItem(new FrameLayout(context), page);
		return ((ImageView) v).getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void signedOutTileAndBuyAskForSignIn() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		click(main, R.id.mui_module_sticking);
		// Signed out, the sticking tile goes straight to sign-in, while the exam list below opens
		// without a user.
		assertEquals(UserSigninActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		TjEnterActivity tj = examList(main);
		listWithRows(tj, R.id.scr_list, 3).performItemClick(null, 0, 0);
		StickingDetailActivity detail = open(tj, StickingDetailActivity.class);
		waitFor(() -> text(detail, R.id.sticking_detail_name_text).equals("入职体检套餐"));
		clickAfterPause(detail, R.id.sticking_detail_buy_button);
		// Buying an exam package still needs sign-in.
		assertEquals(UserSigninActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void buyFormCreatesOrderForQuantityLessCoupon() throws Exception {
		StickingDetailForBuyActivity buy = buyForm();
		assertEquals("68.00", text(buy, R.id.stacking_detail_for_pay_all_fee_text));
		assertEquals("张三", text(buy, R.id.sticking_detail_for_pay_person_name_text));
		// Decreasing at quantity 1 is refused with a toast and leaves the quantity at 1.
		assertEquals("购买数量不能少于1", toastAfter(() -> click(buy, R.id.sticking_detail_for_pay_des)));
		click(buy, R.id.sticking_detail_for_pay_add);
		click(buy, R.id.sticking_detail_for_pay_add);
		click(buy, R.id.sticking_detail_for_pay_des);
		assertEquals("2", text(buy, R.id.sticking_detail_for_pay_num_text));
		// Quantity 1 + 1 + 1 − 1 = 2, so 2 × 68.00 = 136.00.
		assertEquals("136.00", text(buy, R.id.stacking_detail_for_pay_all_fee_text));
		pickCoupon(buy, 0, 1);
		assertEquals("新用户立减10元", text(buy, R.id.sticking_detail_for_pay_coupon_value));
		// The picked coupon takes 10 off: 136.00 − 10 = 126.00.
		assertEquals("126.00", text(buy, R.id.stacking_detail_for_pay_all_fee_text));

		click(buy, R.id.sticking_detail_for_pay_button);
		StickingPayActivity pay = open(buy, StickingPayActivity.class);
		JSONObject order = lastOrder();
		// The order records the discounted amount, the coupon and the quantity, and g1's stock on
		// the server drops by two to 198.
		assertEquals("126.00", order.getString("amount"));
		assertEquals("CP1", order.getString("coupon_id"));
		assertEquals(2, order.getJSONArray("goods").getJSONObject(0).getInt("quantity"));
		assertEquals(198, goods("g1").getInt("quantity"));
		assertEquals("126.00", text(pay, R.id.stacking_pay_all_fee_text));
		assertEquals("2", text(pay, R.id.sticking_pay_num_text));
		assertEquals("优惠券减免￥10.00", text(pay, R.id.sticking_pay_coupon_text));
		// 从支付页回来：数量不变，优惠券已用掉
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(buy);
		assertEquals("请选择优惠券", text(buy, R.id.sticking_detail_for_pay_coupon_value));
		assertEquals("2", text(buy, R.id.sticking_detail_for_pay_num_text));
		assertEquals("136.00", text(buy, R.id.stacking_detail_for_pay_all_fee_text));
	}

	@Test
	public void secondCouponReplacesFirstAndNoCouponRestoresTotal() throws Exception {
		// CP9 joins the user's coupons, so the picker shows two rows, the existing coupon first.
		server.data.getJSONObject("my_coupons").getJSONArray("u1001")
				.put(new JSONObject().put("id", "CP9").put("cpBatchId", "cb3"));
		StickingDetailForBuyActivity buy = buyForm();
		click(buy, R.id.sticking_detail_for_pay_add);
		pickCoupon(buy, 0, 2);
		// Quantity 2 with the first coupon: 136.00 − 10 = 126.00.
		assertEquals("126.00", text(buy, R.id.stacking_detail_for_pay_all_fee_text));
		pickCoupon(buy, 1, 2);
		// The second coupon replaces the first rather than adding to it: 136.00 − 30 = 106.00.
		assertEquals("106.00", text(buy, R.id.stacking_detail_for_pay_all_fee_text));
		click(buy, R.id.sticking_detail_for_pay_des);
		// Down to quantity 1 with the same coupon: 68.00 − 30 = 38.00.
		assertEquals("38.00", text(buy, R.id.stacking_detail_for_pay_all_fee_text));
		pickCoupon(buy, -1, 2);
		assertEquals("请选择优惠券", text(buy, R.id.sticking_detail_for_pay_coupon_value));
		// Dropping the coupon restores the plain total for quantity 1.
		assertEquals("68.00", text(buy, R.id.stacking_detail_for_pay_all_fee_text));
	}

	@Test
	public void buyRefusesEmptyOrInvalidIdAndMissingStock() throws Exception {
		StickingDetailForBuyActivity buy = buyForm();
		EditText id = buy.findViewById(R.id.sticking_detail_for_pay_id_confirm_text);
		id.setText("");
		assertEquals("请输入身份证号！", toastAfter(() -> click(buy, R.id.sticking_detail_for_pay_button)));
		// The two numbers differ only in the last digit; the form rejects this one and accepts the
		// next.
		id.setText("210102198001011231");
		assertEquals("请输入正确的身份证号码！", toastAfter(() -> click(buy, R.id.sticking_detail_for_pay_button)));
		id.setText("210102198001011232");
		// With g1 out of stock the server refuses the order, which the form reports as a network
		// failure.
		goods("g1").put("quantity", 0);
		assertEquals("网络请求失败！", toastAfter(() -> click(buy, R.id.sticking_detail_for_pay_button)));
		assertNull(nextStarted(buy));
		// Only the one order already on the server remains, so none of the three attempts created
		// an order.
		assertEquals(1, server.data.getJSONObject("orders").getJSONArray("u1001").length());
	}

	private StickingPayActivity payScreen() throws Exception {
		StickingDetailForBuyActivity buy = buyForm();
		click(buy, R.id.sticking_detail_for_pay_button);
		return open(buy, StickingPayActivity.class);
	}

	@Test
	public void payUnpaidStaysThenPaidOpensSuccess() throws Exception {
		StickingPayActivity pay = payScreen();
		assertEquals("三伏贴（成人型）", text(pay, R.id.sticking_pay_name_text));
		assertEquals("未使用", text(pay, R.id.sticking_pay_coupon_text));
		assertEquals("210102198001011232", text(pay, R.id.sticking_pay_id_confirm_text));
		// No payment result has been set yet and the payment ends as cancelled: the screen stays
		// and the order keeps status 0.
		assertEquals("用户取消", toastAfter(() -> click(pay, R.id.sticking_pay_button)));
		assertNull(nextStarted(pay));
		assertFalse(pay.isFinishing());
		assertEquals("0", lastOrder().getString("order_status"));

		// With this result the next payment succeeds: the pay screen finishes, the order moves to
		// status 2 and the success screen shows its id.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		click(pay, R.id.sticking_pay_button);
		waitFor(pay::isFinishing);
		StickingPaySuccessActivity ok = open(pay, StickingPaySuccessActivity.class);
		String id = lastOrder().getString("order_id");
		assertEquals("2", lastOrder().getString("order_status"));
		assertEquals(id, text(ok, R.id.sticking_pay_success_order_num));
		assertEquals("支付完成", text(ok, R.id.sticking_pay_success_title));
		click(ok, R.id.sticking_pay_success_detail_btn);
		MyStickingDetailActivity detail = open(ok, MyStickingDetailActivity.class);
		waitFor(() -> text(detail, R.id.mysticking_detail_goods_id_text).equals(id));
		// The more button reopens the goods list and closes the success screen.
		click(ok, R.id.sticking_pay_success_more_btn);
		assertEquals(StickingListActivity.class.getName(), nextStarted(ok).getComponent().getClassName());
		assertTrue(ok.isFinishing());
	}

	@Test
	public void failedPaymentIsReportedAndNotShownAsSuccess() throws Exception {
		StickingPayActivity pay = payScreen();
		// With this result and a failure memo, the same result screen opens, titled 支付失败, and the
		// order moves to status 3.
		PayTask.setNextResult("resultStatus={4000};memo={支付失败};result={}");
		click(pay, R.id.sticking_pay_button);
		waitFor(pay::isFinishing);
		StickingPaySuccessActivity done = open(pay, StickingPaySuccessActivity.class);
		assertEquals("支付失败", text(done, R.id.sticking_pay_success_title));
		assertEquals("3", lastOrder().getString("order_status"));
	}

	@Test
	public void myOrdersShowBarCodeCancelAndPay() throws Exception {
		// Creates an unpaid order for one item; the server already holds one paid order for this
		// user.
		payScreen();
		MyOrderListActivity orders = open(personalCentre(R.id.scr_my_orders), MyOrderListActivity.class);
		ListView list = listWithRows(orders, R.id.coupon_list, 2);
		assertTrue(row(list, 0).contains("（未支付）"));
		// The paid order: 2 × 68.00 = 136.00 less the 5.00 coupon shown in its detail gives
		// 131.00.
		assertTrue(row(list, 1).contains("（支付完成）\n购买类型：三伏贴\n131.00\nx2"));

		list.performItemClick(null, 1, 1);
		MyStickingDetailActivity paid = open(orders, MyStickingDetailActivity.class);
		waitFor(() -> text(paid, R.id.mysticking_detail_state).equals("（支付完成）"));
		// A paid order shows a generated code image and no cancel button.
		assertTrue(paid.<ImageView>findViewById(R.id.mysticking_detail_id_code).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, paid.findViewById(R.id.mysticking_detail_cancel_btn).getVisibility());
		assertEquals("优惠券减免￥5.00", text(paid, R.id.mysticking_detail_coupon_text));

		list.performItemClick(null, 0, 0);
		MyStickingDetailActivity unpaid = open(orders, MyStickingDetailActivity.class);
		waitFor(() -> text(unpaid, R.id.mysticking_detail_state).equals("（未支付）"));
		// Paying again opens the pay screen for the unpaid order's 68.00.
		click(unpaid, R.id.mysticking_detail_operate_btn);
		StickingPayActivity pay = open(unpaid, StickingPayActivity.class);
		assertEquals("68.00", text(pay, R.id.stacking_pay_all_fee_text));
		// Cancelling closes the detail and returns the one reserved item: g1 went from 200 to 199
		// when the order was made and is back to 200.
		assertEquals("订单已取消", toastAfter(() -> click(unpaid, R.id.mysticking_detail_cancel_btn)));
		assertTrue(unpaid.isFinishing());
		assertEquals(200, goods("g1").getInt("quantity"));

		list.performItemClick(null, 0, 0);
		MyStickingDetailActivity closed = open(orders, MyStickingDetailActivity.class);
		// The cancelled order now reads 交易关闭 and offers no operate button.
		waitFor(() -> text(closed, R.id.mysticking_detail_state).equals("（交易关闭）"));
		assertEquals(View.GONE, closed.findViewById(R.id.mysticking_detail_operate_btn).getVisibility());
	}

	@Test
	public void myOrdersShowOnceThereAreSome() throws Exception {
		JSONArray seeded = server.data.getJSONObject("orders").getJSONArray("u1001");
		// Setting the real orders aside makes the screen first show its no-data image.
		server.data.getJSONObject("orders").put("u1001", new JSONArray());
		signIn();
		Activity start = personalCentre(R.id.scr_my_orders);
		ActivityController<MyOrderListActivity> c = Robolectric.buildActivity(MyOrderListActivity.class, nextStarted(start)).setup();
		View none = c.get().findViewById(R.id.img_no_data);
		// 创建和恢复各发一次请求：两次都答完再放回订单，免得迟到的空答复盖过后来的
		waitFor(() -> none.getVisibility() == View.VISIBLE && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.stream(t.getStackTrace())
						.anyMatch(f -> f.getClassName().startsWith(CloudUtils.class.getName()))));
		// Once no thread has a CloudUtils frame on its stack, both replies are taken as done;
		// restoring the orders and then pausing and resuming makes the next request see them.
		server.data.getJSONObject("orders").put("u1001", seeded);
		c.pause().resume();
		// One row now: the list shows and the empty image is hidden.
		ListView list = listWithRows(c.get(), R.id.coupon_list, 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void takeCouponOnceThenSeeItInMyCoupons() throws Exception {
		StickingListActivity goods = goodsList();
		click(goods, R.id.sticking_list_getcoupon);
		CouponListActivity coupons = open(goods, CouponListActivity.class);
		listWithRows(coupons, R.id.coupon_list, 3).performItemClick(null, 2, 2);
		// The detail intent is kept so the same coupon detail can be built again after taking it.
		Intent detailIntent = shadowOf(coupons).peekNextStartedActivity();
		CouponDetailActivity take = open(coupons, CouponDetailActivity.class);
		assertEquals("体检满300减30", text(take, R.id.coupon_detail_name));
		// Taking it succeeds and closes the detail.
		assertEquals("领取成功！", toastAfter(() -> click(take, R.id.coupon_detail_btn)));
		assertTrue(take.isFinishing());

		CouponDetailActivity again = Robolectric.buildActivity(CouponDetailActivity.class, detailIntent).setup().get();
		// A second take from a fresh detail is refused and the screen stays open.
		assertEquals("您已领取过该优惠券", toastAfter(() -> click(again, R.id.coupon_detail_btn)));
		assertFalse(again.isFinishing());

		UserManager.onSignout(context);
		// After sign-out, the take button leads to sign-in.
		click(again, R.id.coupon_detail_btn);
		assertEquals(UserSigninActivity.class.getName(), nextStarted(again).getComponent().getClassName());

		signIn();
		MyCouponListActivity mine = open(personalCentre(R.id.scr_my_coupons), MyCouponListActivity.class);
		ListView list = listWithRows(mine, R.id.coupon_list, 2);
		// The new coupon is the second of the user's coupons, after the one already held.
		assertTrue(row(list, 1).contains("体检满300减30\n有效期：只限当天有效"));
		list.performItemClick(null, 1, 1);
		MyCouponDetailActivity detail = open(mine, MyCouponDetailActivity.class);
		assertEquals("有效期2025-01-01至2030-12-31", text(detail, R.id.coupon_detail_tip));
		// Details of an owned coupon show the validity range and hide the take button.
		assertEquals(View.GONE, detail.findViewById(R.id.coupon_detail_btn).getVisibility());
	}

	private TjEnterActivity examList(MainActivity main) {
		ViewPager pages = main.findViewById(R.id.mui_modules);
		pages.setCurrentItem(1);
		// Second-page tiles exist only after that page is built, so the click waits for the view.
		waitFor(() -> main.findViewById(R.id.mui_module_tj) != null);
		click(main, R.id.mui_module_tj);
		return open(main, TjEnterActivity.class);
	}

	@Test
	public void examTileListsOnlyExamPackages() throws Exception {
		TjEnterActivity tj = examList(HomeTest.launch(context).get());
		// Only the three exam packages appear, none of the sticking goods.
		ListView list = listWithRows(tj, R.id.scr_list, 3);
		assertTrue(row(list, 0).contains("入职体检套餐"));
		assertTrue(row(list, 1).contains("中老年体检套餐\n¥599.00"));
		assertTrue(row(list, 2).contains("女性健康体检套餐"));
		list.performItemClick(null, 1, 1);
		StickingDetailActivity detail = open(tj, StickingDetailActivity.class);
		waitFor(() -> text(detail, R.id.sticking_detail_name_text).equals("中老年体检套餐"));
	}
}
