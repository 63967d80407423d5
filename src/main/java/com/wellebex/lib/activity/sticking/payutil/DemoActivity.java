/*
 * Shows a registration order passed in as JSON. On a pay tap it asks the server to sign the order,
 * runs the Alipay PayTask on a worker thread with the returned string, and hands the result back
 * to the UI thread through mHandler. mHandler maps the payment status to an order_status code and
 * reports it, with regId, to the server. Only a "9000" result opens the success page and closes
 * this screen. The static helpers build, sign and label an order string from the constants above,
 * while pay uses the server-signed string instead. renderContentView must run first, because it
 * sets data and regId, which pay and the report read.
 */
package com.wellebex.lib.activity.sticking.payutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.RegisterPaySuccessActivity;
import com.wellebex.lib.activity.gh.payutil.Result;
import com.wellebex.lib.activity.gh.payutil.Rsa;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：订单完成后，点击支付，界面跳转，显示订单详细信息
 * 支付宝
 */
public class DemoActivity extends BaseActivity {
	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER_ID";

	// 商户收款账号
	public static final String SELLER = "alipay-test07@alipay.com";

	// 商户私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	// 支付宝公钥
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	/**
	 * Message.what tag that marks a payment result posted from the worker thread; mHandler acts
	 * only on this value.
	 */
	private static final int RQF_PAY = 1;

	/**
	 * Registration entity parsed in renderContentView; it is sent as request_entity when paying.
	 */
	private JSONObject data;
	/**
	 * Registration id taken from the "id" field of data and echoed back in the status report; it
	 * stays "" until renderContentView sets it.
	 */
	private String regId = "";
	/**
	 * Sends a request_type 1 request carrying data; the server's reply supplies the signed order
	 * string in its "sign" field, which goes straight to PayTask.
	 */
	public void pay(View v) {
		try {
			JSONObject jsonReq = new JSONObject();

			jsonReq.put("request_type", 1);
			jsonReq.put("request_entity", data);
			CloudUtils.sendRequests(this, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							// On failure the server's "msg" text is shown and no payment is
							// attempted.
							MessageUtils.showMessage(DemoActivity.this,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject jsonData) {
							final String orderInfo = JsonUtils.getStr(jsonData, "sign");// 订单信息
        				    // PayTask.pay blocks until the Alipay flow returns, so it runs on its
        				    // own thread rather than the UI thread.
        				    Runnable payRunnable = new Runnable() {
        				        
        				        @Override
        				        public void run() {
        				            // 构造PayTask 对象
        				            PayTask alipay = new PayTask(DemoActivity.this);
        				            // 调用支付接口，获取支付结果
        				            String result = alipay.pay(orderInfo);
        				            
        				            // The raw result string travels in msg.obj; mHandler was
        				            // created on the main thread, so it parses the result there,
        				            // where UI calls are allowed.
        				            Message msg = new Message();
        				            msg.what = RQF_PAY;
        				            msg.obj = result;
        				            mHandler.sendMessage(msg);
        				        }
        				    };

        				    // 必须异步调用
        				    Thread payThread = new Thread(payRunnable);
        				    payThread.start();
						}
					});
        

		} catch (Exception e) {
			// A JSON error while building the request is only logged, so the tap does nothing
			// visible.
			e.printStackTrace();
		}
	}

	/**
	 * 获取SDK版本号
	 */
	public void getSDKVersion() {

		// Builds a PayTask only to read the SDK version, which is then shown as a toast.
		PayTask payTask = new PayTask(this);

		String version = payTask.getVersion();

		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();

	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public static String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&show_url=\"m.alipay.com\"";

		// The result is key="value" pairs joined by "&", starting
		// partner="…"&seller_id="…"&out_trade_no="…"; subject, body and price are inserted as
		// given, with no escaping.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	public static String getOutTradeNo() {
		// Order number is the 10-digit MMddHHmmss time plus the decimal text of a random int, cut
		// to 15 characters; e.g. 0315142530 and 123456789 give "031514253012345".
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public static String sign(String content) {
		// Delegates to Rsa.sign with the RSA_PRIVATE key constant.
		return Rsa.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public static String getSignType() {
		// Fixed pair naming RSA as the signature type, in the same key="value" form that
		// getOrderInfo uses.
		return "sign_type=\"RSA\"";
	}


	/**
	 * 处理支付结果，并将订单状态提交到服务器
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Result parses the raw string that PayTask returned; if its resultStatus is null,
			// nothing is reported.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				String order_status = "";
				if(result.resultStatus != null){
					// Status mapping sent to the server: "9000" → "2", "8000" → "1", "4000" → "3";
					// any other non-null status except "6001" is reported with order_status left
					// as "".
					if(result.resultStatus.equals("9000")){
						order_status = "2";
					}else if(result.resultStatus.equals("8000")){
						order_status = "1";
					}else if(result.resultStatus.equals("4000")){
						order_status = "3";
					}else if("6001".equals(result.resultStatus)){
						// 用户取消
						MessageUtils.showMessage(DemoActivity.this, "支付已取消");
						// break leaves the switch, so a cancelled payment sends no status report.
						break;
					}
					// 只有支付成功才进入成功页，其余结果上报后留在本页
					final boolean paid = "2".equals(order_status);
				
					try {
						JSONObject jsonReq = new JSONObject();
						
						JSONObject jsonEntity = new JSONObject();		

						// regId identifies the registration, and order_status is the code mapped
						// above.
						jsonEntity.put("id", regId);
						jsonEntity.put("order_status", order_status);
						
					
						jsonReq.put("request_type", 2);
						jsonReq.put("request_entity", jsonEntity);
		 				
						CloudUtils.sendRequests(DemoActivity.this, true, jsonReq,
								new JsonResultHandler() {

									@Override
									protected void onSuccess(int statusCode, JSONObject json) {
										// The report is sent for every outcome that reaches it,
										// but only a paid ("9000") result moves on; the others
										// show a notice and stay on this page.
										if (!paid) {
											MessageUtils.showMessage(DemoActivity.this, "支付未完成");
											return;
										}
										openActivity(
												makeStyle(
														RegisterPaySuccessActivity.class,
														0,
														"预约挂号", "back", "返回",
														null, null), null);
										
										// finish closes the payment screen after the success page
										// is started, so back does not return to it.
										finish();
									}

					
									@Override
									protected void onFailure(int statusCode, JSONObject json) {
										// When the report fails, a fixed message is shown and the
										// page stays open.
										MessageUtils.showMessage(DemoActivity.this,"发送失败");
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
	
	@Override
	public void renderContentView(Bundle savedInstanceState,JSONObject json) {
		// Inflates the pay layout before the findViewById calls below, which need the views to
		// exist.
		addMainView(R.layout.pay_main);
		try {
			// The "data" value is a JSON string parsed here; if getString or the parse throws, the
			// catch leaves data null, regId "" and none of the views filled.
			data = new JSONObject(json.getString("data"));
		
			regId = JsonUtils.getStr(data, "id");
			JSONObject dep = JsonUtils.getJson(data, "department");
			JSONObject doc = JsonUtils.getJson(data, "doctor");
			// The "expect" object supplies the date, time, index and cost shown below.
			JSONObject expect = JsonUtils.getJson(data, "expect");
			JSONObject pat = JsonUtils.getJson(data, "patient");
			
			TextView certificate = (TextView) findViewById(R.id.zhifu_register_id_text);
			TextView department =  (TextView) findViewById(R.id.zhifu_register_department_text);
			TextView doctor = (TextView) findViewById(R.id.zhifu_register_zj_text);
			TextView time =  (TextView) findViewById(R.id.zhifu_register_time_text);
			TextView num =  (TextView) findViewById(R.id.zhifu_register_num_text);
			TextView patient = (TextView) findViewById(R.id.zhifu_register_name_text);
			TextView createTime = (TextView) findViewById(R.id.zhifu_register_buy_time_text);
			TextView money = (TextView) findViewById(R.id.all_money_text);
			
			certificate.setText(JsonUtils.getStr(data, "password"));
			department.setText(JsonUtils.getStr(dep, "name"));
			doctor.setText(JsonUtils.getStr(doc, "name"));
			time.setText(JsonUtils.getStr(expect, "date")+" "+JsonUtils.getStr(expect, "time"));
			num.setText(JsonUtils.getStr(expect, "index"));
			patient.setText(JsonUtils.getStr(pat, "name"));
			createTime.setText(JsonUtils.getStr(data, "created"));
			// The amount shown is the "cost" of expect as given, with no formatting.
			money.setText(JsonUtils.getStr(expect, "cost"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
