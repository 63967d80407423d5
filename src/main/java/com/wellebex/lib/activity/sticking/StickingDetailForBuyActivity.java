/*
 * Shows one goods item taken from the launch data, lets the user set a quantity and pick a coupon,
 * keeps the total up to date, and posts an order before opening the payment screen. The coupon
 * fields, num and isCreateOrder are shared state. onClick and onActivityResult change them,
 * showTotal reads them to redraw the total, and createOrder sends them. A coupon is picked in
 * MyCouponAvailableListActivity and comes back through onActivityResult. A successful order sets
 * isCreateOrder, so onResume resets the coupon when the user returns here.
 */
package com.wellebex.lib.activity.sticking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.coupon.MyCouponAvailableListActivity;
import com.wellebex.lib.activity.sticking.payutil.StickingPayActivity;
import com.wellebex.lib.util.Util;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.BuyerData;
import com.wellebex.medclientengine.object.GoodsData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickingDetailForBuyActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout mCouponLayout;
	private Button mSubButton;
	private TextView mGoodsName;
	private TextView mBuyerName;
	private TextView mGoodsPrice;
	private TextView mCouponValue;
	private EditText mIdNum;
	private TextView mPriceAll;
	private EditText mAmount;
	private Button mAdd;
	private Button mDesc;
	
	/**
	 * The selected coupon: couponId and couponName are reset to empty strings and faceAmount to
	 * null whenever no coupon applies.
	 */
	private String couponName;
	private String couponId;
	private String faceAmount;
	/**
	 * Set from the sale price on render and recomputed by showTotal; the screen shows mPriceAll's
	 * text rather than this value.
	 */
	private Double priceFinal;
	/**
	 * Quantity changed by the plus and minus buttons; it starts at 1, and the minus button never
	 * takes it below 1.
	 */
	private Integer num = 1;
	/**
	 * Set when an order has been created and cleared when the coupon picker opens; onResume reads
	 * it.
	 */
	private Boolean isCreateOrder = false;
	
	GoodsData goodsData;

	/**
	 * 渲染content内容
	 * 
	 * @param savedInstanceState
	 * @param data
	 */
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_module_sticking_detail_for_pay);
		mCouponLayout = (RelativeLayout) this.findViewById(R.id.sticking_detail_for_pay_coupon_text);
		mSubButton = (Button) this.findViewById(R.id.sticking_detail_for_pay_button);
		mGoodsName = (TextView) this.findViewById(R.id.sticking_detail_for_pay_name_text);
		mBuyerName = (TextView) this.findViewById(R.id.sticking_detail_for_pay_person_name_text);
		mGoodsPrice = (TextView) this.findViewById(R.id.sticking_detail_for_pay_price_text);
		mCouponValue = (TextView) this.findViewById(R.id.sticking_detail_for_pay_coupon_value);
		mIdNum = (EditText) this.findViewById(R.id.sticking_detail_for_pay_id_confirm_text);
		mPriceAll = (TextView) this.findViewById(R.id.stacking_detail_for_pay_all_fee_text);
		mAmount = (EditText) this.findViewById(R.id.sticking_detail_for_pay_num_text);
		mAdd = (Button) this.findViewById(R.id.sticking_detail_for_pay_add);
		mDesc = (Button) this.findViewById(R.id.sticking_detail_for_pay_des);
		
		mAdd.setOnClickListener(this);
		mDesc.setOnClickListener(this);
		mCouponLayout.setOnClickListener(this);
		mSubButton.setOnClickListener(this);
		
		// The goods JSON arrives as a string under the "data" key and is parsed a second time; if
		// parsing fails, obj stays null and GoodsData is built from null.
		String info = JsonUtils.getStr(data, "data");
		JSONObject obj = null;
		try {
			obj = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		goodsData = new GoodsData(obj);
		this.mGoodsName.setText(goodsData.getName());
		// priceFinal is set only when a sale price exists; the price label and the total start
		// with the raw sale-price string, not the two-decimal form that showTotal writes.
		if (goodsData.getSalePrice() != null){
			priceFinal = Double.parseDouble(goodsData.getSalePrice());			
		}
		this.mGoodsPrice.setText(goodsData.getSalePrice() + "元");
		this.mPriceAll.setText(goodsData.getSalePrice());
		this.mBuyerName.setText(UserManager.getRealname(mThis));
		this.mIdNum.setText(UserManager.getIdNum(mThis));
		UserManager.getUserId(mThis);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After an order has been created, coming back here clears the coupon and shows the
		// total for the current quantity.
		if (isCreateOrder) {
			this.couponId = "";
			this.couponName = "";
			this.faceAmount = null;
			this.mCouponValue.setText("请选择优惠券");
			showTotal();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mCouponLayout) {
			JSONObject ent = new JSONObject();
			try {
				// Cleared so that returning from the picker does not hit the onResume reset, which
				// would wipe the coupon that was just chosen.
				this.isCreateOrder = false;
				ent.put("access", "fromOrder");
				// Request code 0; onActivityResult tells the picker's answers apart by result code
				// only and never checks the request code.
				this.openActivityForResult(0, makeStyle(MyCouponAvailableListActivity.class,
						mModuleType, "可选优惠券", "back", "返回", null, null),
						ent.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (v == mSubButton) {
			// The ID number is checked for emptiness first and then for format; either failure
			// shows a message and no order is sent.
			String idNum = mIdNum.getText().toString();
			if (CommonUtils.isEmptyString(idNum)) {
				MessageUtils.showMessage(mThis, "请输入身份证号！");
				return;
			} else if (!CommonUtils.isValidIDNumber(idNum)) {
				MessageUtils.showMessage(this, "请输入正确的身份证号码！");
				return;
			}
			createOrder();
		}
		if (v == mAdd) {
			// Each step updates num, the quantity field and the total together, e.g. going from 2
			// to 3 at price 30 with no coupon shows "90.00".
			num = num +1;
			mAmount.setText(String.valueOf(num));
			showTotal();
		}
		
		if (v == mDesc) {
			// At 1 the quantity is left unchanged and a message is shown instead.
			if (num == 1) {
				MessageUtils.showMessage(mThis, "购买数量不能少于1");
			} else {
				num = num -1;
				mAmount.setText(String.valueOf(num));
				showTotal();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries the chosen coupon as JSON in the "selectItem" extra, and result
		// code 2 means no coupon; any other code changes nothing here.
		if (1 == resultCode) {
			try {
				JSONObject cpJson = new JSONObject(data.getExtras().getString(
						"selectItem"));
				String compareId = JsonUtils.getStr(cpJson, "id");
				// Picking the coupon that is already applied returns early, so the total is not
				// recomputed.
				if (compareId != null && compareId.equals(couponId)) {
					return;
				}
				couponId = compareId;
				couponName = JsonUtils.getStr(cpJson, "name");
				faceAmount = JsonUtils.getStr(cpJson, "faceAmount");
				this.mCouponValue.setText(couponName);
				showTotal();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (2 == resultCode) {
			this.couponId = "";
			this.couponName = "";
			this.faceAmount = null;
			this.mCouponValue.setText("请选择优惠券");
			showTotal();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 合计 = 单价 × 数量 − 所选优惠券面额，e.g. 30 × 3 − 5 gives "85.00".
	 */
	private void showTotal() {
		// The total always starts from unit price times num, so changing the count or the coupon
		// cannot stack discounts.
		priceFinal = Double.parseDouble(goodsData.getSalePrice()) * num;
		// A null or empty face amount means there is no discount to subtract.
		if (faceAmount != null && !"".equals(faceAmount)) {
			priceFinal = priceFinal - Double.parseDouble(faceAmount);
		}
		this.mPriceAll.setText(String.format("%.2f", priceFinal));
	}

	private void createOrder() {
		BuyerData mBuyer = new BuyerData();
		mBuyer.setId(UserManager.getUserId(mThis));
		mBuyer.setName(UserManager.getRealname(mThis));
		mBuyer.setPhone(UserManager.getUserAccount(mThis));
		mBuyer.setCard(this.mIdNum.getText().toString().trim());
		// The quantity sent is the text of the quantity field, with empty text taken as 1, and not
		// the num field.
		String number = this.mAmount.getText().toString();
		if ("".equals(number)) {
			number = "1";
		}
		goodsData.setQuantity(Integer.parseInt(number));	
		JSONObject buyerJson = mBuyer.getJson();
		JSONObject goodsJson = goodsData.getJson();
		JSONArray goodsArray = new JSONArray();
		goodsArray.put(goodsJson);
		try {
			JSONObject req = new JSONObject();
			final JSONObject jsonEntity = new JSONObject();
			// The total sent is the label's text, so it matches the figure the user saw.
			jsonEntity.put("priceFinal", this.mPriceAll.getText().toString());
			// With no coupon faceAmount is null, and org.json's put with a null value leaves the
			// key out.
			jsonEntity.put("faceAmount", this.faceAmount);
			jsonEntity.put("couponName", couponName);
			jsonEntity.put("model", "pay");
			jsonEntity.put("buyer", buyerJson);
			jsonEntity.put("goods", goodsArray);
			jsonEntity.put("coupon", this.couponId);
			jsonEntity.put("remark", "");
			req.put("request_entity", jsonEntity);
			int reqType = 0xfe;
			req.put("request_type", reqType);
			jsonEntity.toString();
			CloudUtils.sendRequests(mThis, true, req,
					new JsonResultHandler() {
						@Override
						public String serverUrl() {
							return "hospitals/" + AppConfig.getHospitalID(mThis)
									+ "/my/create/order/alipay/business/goods";
						}
						
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis, "网络请求失败！");
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							// On success the coupon selection is cleared, and the server's "id" is
							// added to the same entity as order_id before the entity is handed to
							// the payment screen.
							couponId = "";
							couponName = "";
							mCouponValue.setText("请选择优惠券");
							String str = JsonUtils.getStr(json, "id");
							try {
								jsonEntity.put("order_id", str);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Makes onResume reset the coupon and redraw the total when the user
							// comes back to this screen.
							isCreateOrder = true;
							openActivity(makeStyle(StickingPayActivity.class, mModuleType, "贴敷专区", "back", "返回", null, "首页"), jsonEntity.toString());						
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击顶部右侧button
	 * 
	 * @param v
	 */
	@Override
	protected void clickRightButton(View v) {
		// The top-right button leaves this flow for the main screen.
		Util.gotoMain(mThis);
	}	

}
