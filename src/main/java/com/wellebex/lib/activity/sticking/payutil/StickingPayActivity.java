/*
 * Shows the first goods line of an order for checkout and pays it through Alipay in server-bound
 * steps. initData reads order_id, goods, buyer and coupon from one of two JSON shapes. The pay
 * button then requests a signed Alipay order string for that order_id, stores the returned payNo
 * and sign, and toAliPay runs PayTask on a worker thread. mHandler receives the result on the main
 * thread, maps its status, reports it with payNo as out_trade_no, and on success opens the success
 * page with the server's order_status and the order_id. order_id, pay_no and sign are shared
 * fields filled step by step, so this order of calls is required.
 */
package com.wellebex.lib.activity.sticking.payutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.sticking.StickingPaySuccessActivity;
import com.wellebex.lib.util.Util;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.OrderData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickingPayActivity extends BaseActivity{//支付页面

	private TextView mGoodsName;//商品名称
	private TextView mQuantity;//商品数量
	private TextView mBuyerName;//购买人
	private TextView mGoodsPrice;//商品价格
	private TextView mCouponValue;//优惠券
	private TextView mIdNum;//身份证号
	private TextView mPriceFinal;//实际支付价格
	
	private Button mPayButton;//支付按钮

	/**
	 * Message.what tag for payment results posted by the thread in toAliPay; mHandler acts only on
	 * this value.
	 */
	private static final int RQF_PAY = 1;
	
	/**
	 * Order payload parsed from the "data" string in renderContentView; it stays null if parsing
	 * fails.
	 */
	JSONObject jsonData = null;
	/**
	 * Set by initData from either JSON shape; used in the sign URL and passed to the success page.
	 */
	String order_id;
	/**
	 * Payment number from the sign response; it is sent back as out_trade_no when the result is
	 * reported.
	 */
	String pay_no;
	/**
	 * Signed order string from the server, passed unchanged to PayTask.pay.
	 */
	String sign;
	
	
	@Override
	public void renderContentView(Bundle savedInstanceState,JSONObject json) {
		addMainView(R.layout.activity_module_sticking_pay);
		// 全局部件声明
		mPayButton = (Button) findViewById(R.id.sticking_pay_button);
		mGoodsName = (TextView) findViewById(R.id.sticking_pay_name_text);
		mQuantity = (TextView) findViewById(R.id.sticking_pay_num_text);
		mBuyerName = (TextView) findViewById(R.id.sticking_pay_person_name_text);
		mGoodsPrice = (TextView) findViewById(R.id.sticking_pay_price_text);
		mCouponValue = (TextView) findViewById(R.id.sticking_pay_coupon_text);
		mIdNum = (TextView) findViewById(R.id.sticking_pay_id_confirm_text);
		mPriceFinal = (TextView) findViewById(R.id.stacking_pay_all_fee_text);
		String data = JsonUtils.getStr(json, "data");
		try {
			jsonData = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// initData must run after jsonData is set and the views are found, since it fills those
		// views and sets order_id.
		initData();
		//支付按钮监听器
		mPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject jsonReq = new JSONObject();
					JSONObject jsonEntity = new JSONObject();
					jsonEntity.put("model", "pay");
					jsonReq.put("request_entity", jsonEntity);
					// request_type 255 with model "pay"; serverUrl below routes it to the
					// per-order sign endpoint, e.g. hospital 12 and order A1 give
					// "hospitals/12/my/orders/A1/sign/alipay".
					jsonReq.put("request_type", 255);

					CloudUtils.sendRequests(mThis, true, jsonReq,
							new JsonResultHandler() {
								@Override
								public String serverUrl() {
									return "hospitals/" + AppConfig.getHospitalID(mThis) + "/my/orders/" + order_id + "/sign/alipay";
								}
								@Override
								protected void onFailure(int statusCode, JSONObject json) {
									MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
								}

								@Override
								protected void onSuccess(int statusCode, JSONObject json) {
									// Both values are kept in fields because the pay thread and
									// the later status report read them.
									pay_no = JsonUtils.getStr(json, "payNo");
									sign = JsonUtils.getStr(json, "sign");
									toAliPay();
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 初始化界面
	 */
	private void initData(){
		// There are two payload shapes: "fromOrderDetail" is read through OrderData, and anything
		// else is read as raw JSON with buyer and goods keys.
		if("fromOrderDetail".equals(JsonUtils.getStr(jsonData, "access"))){
			OrderData order = new OrderData(jsonData);
			order_id = order.getOrder_id();
			mGoodsName.setText(order.getSubject());
			// Only the first goods entry is shown; the list must be non-empty or get(0) throws.
			mQuantity.setText(order.getListGoods().get(0).getQuantity().toString());
			mGoodsPrice.setText("￥"+(order.getListGoods().get(0).getSalePrice()));
			String userName = UserManager.getRealname(mThis);
			// Falls back to the nickname when the real name is null or empty.
			if (userName == null || "".equals(userName)) {
				userName = UserManager.getNickname(mThis);
			}
			mBuyerName.setText(userName);
			// The coupon counts as unused when it is null, "0.0" or "0"; any other text, e.g. "5",
			// is shown as a ￥5 reduction.
			if(order.getCoupon() == null || "0.0".equals(order.getCoupon()) || "0".equals(order.getCoupon())){
				mCouponValue.setText("未使用");
			}else{
				mCouponValue.setText("优惠券减免￥" + order.getCoupon());
			}
			mIdNum.setText(order.getIdentity_card());
			// getAmount must return numeric text; it is shown with two decimals, e.g. "25" becomes
			// "25.00".
			Double finalMoney = Double.parseDouble(order.getAmount());
			mPriceFinal.setText(String.format("%.2f", finalMoney));
		}else{
			order_id = JsonUtils.getStr(jsonData, "order_id");
			JSONObject buyer = JsonUtils.getJson(jsonData, "buyer");
			String buyerName = JsonUtils.getStr(buyer, "name");
			String buyerCard = JsonUtils.getStr(buyer, "identity_card");
			JSONArray jsonArray = JsonUtils.getJsonArray(jsonData, "goods");
			try {
				// getJSONObject(0) throws JSONException on an empty array; the catch below logs it
				// and leaves every view in this branch unset.
				JSONObject goods = jsonArray.getJSONObject(0);
				String salePrice = JsonUtils.getStr(goods, "salePrice");
				String quantity = JsonUtils.getStr(goods, "quantity");
				String goodsName = JsonUtils.getStr(goods, "name");
				String faceAmount = JsonUtils.getStr(jsonData, "faceAmount");
				mGoodsName.setText(goodsName);
				mQuantity.setText(quantity);
				mGoodsPrice.setText(salePrice);
				mBuyerName.setText(buyerName);
				// Same unused-coupon rule as the other branch, applied to "faceAmount".
				if(faceAmount == null || "0.0".equals(faceAmount) || "0".equals(faceAmount)){
					mCouponValue.setText("未使用");
				}else{
					mCouponValue.setText("优惠券减免￥"+faceAmount);
				}
				mIdNum.setText(buyerCard);
				Double finalMoney = null;
				Double.valueOf(finalMoney = Double.parseDouble(salePrice));
				if(!(faceAmount == null || "".equals(faceAmount))){
					finalMoney = Double.parseDouble(salePrice) - Double.parseDouble(faceAmount);
				}
				// The final price shown is the "priceFinal" text of the payload as given.
				mPriceFinal.setText(JsonUtils.getStr(jsonData, "priceFinal"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 点击后自动回到首页
	 */
	@Override
	protected void clickRightButton(View v) {
		Util.gotoMain(mThis);
	}
	
	private void toAliPay(){
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and the result
		// returns through mHandler.
		Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(StickingPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(sign);

                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                // msg.obj carries the raw result string; sending it to mHandler moves the handling
                // to the main thread, where the Handler was created.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
	}
	
	/**
     * 处理支付结果，并将订单状态提交到服务器
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Parses the raw result from PayTask; if resultStatus is null, all handling is
            // skipped.
            com.wellebex.lib.activity.gh.payutil.Result result = new com.wellebex.lib.activity.gh.payutil.Result((String) msg.obj);
            switch (msg.what) {
            case RQF_PAY:
                String order_status = "";
                if(result.resultStatus != null){
                    // Reported codes are "9000" → "2", "8000" → "1" and "4000" → "3"; any other
                    // status shows the Alipay memo and is not reported.
                    if(result.resultStatus.equals("9000")){
                        order_status = "2";
                    }else if(result.resultStatus.equals("8000")){
                        order_status = "1";
                    }else if(result.resultStatus.equals("4000")){
                        order_status = "3";
                    }else{
                    	MessageUtils.showMessage(mThis, result.memo);
                    	// return exits handleMessage, so nothing is sent to the server for those
                    	// statuses.
                    	return;
                    }
                
                    try {
                        JSONObject jsonReq = new JSONObject();
                        
                        JSONObject jsonEntity = new JSONObject();       

                        // The report identifies the payment by pay_no from the sign step, not by
                        // order_id.
                        jsonEntity.put("model", "pay");
                        jsonEntity.put("order_status", order_status);
                        jsonEntity.put("out_trade_no", pay_no);
                        
                        jsonReq.put("request_entity", jsonEntity);
                        // request_type 254; serverUrl routes it to the hospital's Alipay submit
                        // endpoint.
                        jsonReq.put("request_type", 254);
         				
                        CloudUtils.sendRequests(mThis, true, jsonReq,
                                new JsonResultHandler() {
                        	
                        			@Override
									public String serverUrl() {
										return "hospitals/" + AppConfig.getHospitalID(mThis) + "/my/submit/order/alipay";
									}

        	
                                    @Override
                                    protected void onSuccess(int statusCode, JSONObject json) {
                                    	
                                    	JSONObject payResult = new JSONObject();
                                    	
                                    	try {
											// The success page gets the server's order_status from
											// the reply, not the locally mapped code, together
											// with order_id.
											payResult.put("order_status",JsonUtils.getStr(json, "order_status"));
											payResult.put("order_id", order_id);
											 
											openActivity(
		                                                makeStyle(
		                                                        StickingPaySuccessActivity.class,
		                                                        mModuleType,
		                                                        "贴敷专区",
		                                                        "back", "返回",
		                                                        null, "首页"), payResult.toString());
											// finish removes the payment screen, so back from the
											// success page does not return here.
											finish();
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
                                       
                                    }

                    
                                    @Override
                                    protected void onFailure(int statusCode, JSONObject json) {
                                        // When the report fails, the server's "msg" is shown and
                                        // the screen stays open.
                                        MessageUtils.showMessage(mThis,JsonUtils.getStr(json, "msg"));
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
            }
        };
    };
	
}
