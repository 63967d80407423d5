/*
 * Shows a registration order read from the "data" string in the screen config and pays for it. pay
 * asks the server (request type 1) for a signed order string, then runs PayTask on a new thread
 * and hands the result string to mHandler. The handler maps the payment status to an order_status
 * and reports it with request type 2. It opens the success screen with jsonpay only when payment
 * succeeded. renderContentView must run first, because pay sends data and the handler uses regId,
 * data and jsonpay, all of which it fills. The static helpers build, number and sign an order
 * string locally.
 */
package com.wellebex.lib.activity.gh.payutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.RegisterPaySuccessActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：Demo例子
 */
public class DemoActivity extends BaseActivity {

    /** 商户私钥 */
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

    /**
     * 支付宝支付业务：商户PID
     */
    public static final String PARTNER = "YOUR_PARTNER_ID";
    /**
     * 支付宝支付业务：商户收款账号
     */
    public static final String SELLER = "alipay-test07@alipay.com";

    /**
     * The parsed registration: pay sends it as the request entity, and its "flag" is set to 2 once
     * a successful payment has been reported.
     */
    private JSONObject data;

    /**
     * Summary fields shown by RegisterPaySuccessActivity, filled in renderContentView with the
     * same values the screen displays.
     */
    private JSONObject jsonpay;
    /**
     * Stays empty until renderContentView reads "id"; it is the id sent when reporting the order
     * status.
     */
    private String regId = "";

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject cfgObj) {
        addMainView(R.layout.activity_register_pay_main);

        final TextView certificate = (TextView) findViewById(R.id.zhifu_register_id_text);
        final TextView department = (TextView) findViewById(R.id.zhifu_register_department_text);
        final TextView doctor = (TextView) findViewById(R.id.zhifu_register_zj_text);
        final TextView time = (TextView) findViewById(R.id.zhifu_register_time_text);
        final TextView num = (TextView) findViewById(R.id.zhifu_register_num_text);
        final TextView patient = (TextView) findViewById(R.id.zhifu_register_name_text);
        final TextView createTime = (TextView) findViewById(R.id.zhifu_register_buy_time_text);
        final TextView money = (TextView) findViewById(R.id.all_money_text);
        final TextView extraFee = (TextView) findViewById(R.id.zhifu_register_buy_extra_fee_text);
        final TextView fee = (TextView) findViewById(R.id.zhifu_register_buy_fee_text);


        try {
            jsonpay = new JSONObject();
            // The order arrives as a JSON string under "data" and is parsed again here. A
            // malformed string throws JSONException, caught below, which leaves data null, regId
            // empty and the views unset.
            final String str = JsonUtils.getStr(cfgObj, "data");
            data = new JSONObject(str);
            regId = JsonUtils.getStr(data, "id");

            JSONObject dep = JsonUtils.getJson(data, "department");
            JSONObject doc = JsonUtils.getJson(data, "doctor");
            JSONObject expect = JsonUtils.getJson(data, "expect");
            JSONObject pat = JsonUtils.getJson(data, "patient");

            String password = JsonUtils.getStr(data, "password");
            certificate.setText(password);

            String depname = JsonUtils.getStr(dep, "name");
            department.setText(depname);

            String docname = JsonUtils.getStr(doc, "name");
            doctor.setText(docname);

            String expectDate = JsonUtils.getStr(expect, "date");
            String expectTime = JsonUtils.getStr(expect, "time");
            time.setText(expectDate + " " + expectTime);

            String index = JsonUtils.getStr(expect, "index");
            num.setText("第" + index + "号");

            String pname = JsonUtils.getStr(pat, "name");
            patient.setText(pname);

            String createtime = JsonUtils.getStr(data, "created");
            createTime.setText(createtime);

            // Fees are shown with two decimals: "12.5" becomes "12.50" and "3" becomes "3.00". A
            // missing, empty or non-numeric value falls back to "0.00".
            DecimalFormat df = new DecimalFormat("0.00");
            String serviceFeeStr;
            String serviceFee = JsonUtils.getStr(expect, "serviceFee");
            // 没有、为空或不是数字的费用按0.00计
            try {
                serviceFeeStr = df.format(Double.parseDouble(serviceFee));
            } catch (NullPointerException | NumberFormatException e) {
                serviceFeeStr = "0.00";
            }
            extraFee.setText(serviceFeeStr + "元");

            // On fallback, cost is still set to "0.00" so that both money views and the regFee
            // sent to the success screen agree.
            String cost;
            try {
                cost = df.format(Double.parseDouble(JsonUtils.getStr(expect, "cost")));
                money.setText(cost + "元");
            } catch (NullPointerException | NumberFormatException e) {
                cost = "0.00";
                money.setText("0.00" + "元");
            }
            fee.setText(cost + "元");

            jsonpay.put("password", password);
            jsonpay.put("depname", depname);
            jsonpay.put("docname", docname);
            // Date and time are joined without the space used in the displayed text.
            jsonpay.put("time", expectDate + expectTime);
            jsonpay.put("index", index);
            jsonpay.put("pname", pname);
            jsonpay.put("xdtime", createtime);
            jsonpay.put("serviceFee", serviceFeeStr);
            jsonpay.put("regFee", cost);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 调用支付
    public void pay(View v) {
        try {
            JSONObject jsonReq = new JSONObject();
            // 订单签名请求
            jsonReq.put("request_type", 1);
            jsonReq.put("request_entity", data);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                        @Override
                        protected void onFailure(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(DemoActivity.this, JsonUtils.getStr(json, "msg"));
                        }

                        @Override
                        protected void onSuccess(int statusCode, JSONObject jsonData) {
                        	
                        	// 订单
                            final String orderInfo = JsonUtils.getStr(jsonData, "sign");
                            // PayTask.pay blocks until the payment flow returns, so it runs on its
                            // own thread. The result string is posted to mHandler, which was
                            // created with the activity, so the status handling and UI work happen
                            // on that thread rather than the worker.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(DemoActivity.this);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(orderInfo);

                                    Message msg = new Message();
                                    // what = 1 equals RQF_PAY, so the handler's payment branch
                                    // processes this message.
                                    msg.what = 1;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    }
            );
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // 获取sdk版本号
    public void getSDKVersion() {
        // Shows the payment SDK's version string in a short Toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    private static final int RQF_PAY = 1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Result is built before the switch, so every message's obj is read as a payment
            // result string.
            Result result = new Result((String) msg.obj);
            switch (msg.what) {
                case RQF_PAY:
                {

                    // resultStatus 为“9000”代表支付成功
                    String order_status = "";
                    // Status mapping: "9000" gives order_status "2", "8000" gives "1" and "4000"
                    // gives "3". Any other non-null status is reported with an empty order_status.
                    // A null status sends nothing.
                    if(result.resultStatus != null){
                        if(result.resultStatus.equals("9000")){
                            order_status = "2";
                        }else if(result.resultStatus.equals("8000")){
                            // 支付结果确认中
                            order_status = "1";
                        }else if(result.resultStatus.equals("4000")){
                            // 支付结果失败
                            order_status = "3";
                        }else if("6001".equals(result.resultStatus)){
                            // 用户取消
                            MessageUtils.showMessage(DemoActivity.this, "支付已取消");
                            // Cancelling leaves the switch here, so no status report is sent.
                            break;
                        }
                        // 只有支付成功才进入成功页，其余结果上报后留在本页
                        final boolean paid = "2".equals(order_status);
                        
                        // paid is final so the anonymous callbacks can read it; only order_status
                        // "2" counts as paid.
                        try {
                            JSONObject jsonReq = new JSONObject();
                            JSONObject jsonEntity = new JSONObject();
                            jsonEntity.put("id", regId);
                            jsonEntity.put("order_status", order_status);
                            // 订单状态上报请求
                            jsonReq.put("request_type", 2);
                            jsonReq.put("request_entity", jsonEntity);
                            // Both callbacks act alike. When not paid, they show "支付未完成" and stay
                            // on this screen. When paid, they set the local flag, open the success
                            // screen with jsonpay and finish this one, even if the report failed.
                            // The two differ only in the module type passed to makeStyle: 0 on
                            // success, mModuleType on failure.
                            CloudUtils.sendRequests(DemoActivity.this, true, jsonReq, new JsonResultHandler(){
                                @Override
                                protected void onSuccess(int statusCode, JSONObject json) {
                                    if (!paid) {
                                        MessageUtils.showMessage(DemoActivity.this, "支付未完成");
                                        return;
                                    }
                                    // 修改本地的order status
                                    JsonUtils.put(data, "flag", 2);
                                    openActivity(makeStyle(RegisterPaySuccessActivity.class, 0, "预约详情", "back", "返回", null, null), jsonpay.toString());
                                    finish();
                                }

                                @Override
                                protected void onFailure(int statusCode, JSONObject json) {
                                    if (!paid) {
                                        MessageUtils.showMessage(DemoActivity.this, "支付未完成");
                                        return;
                                    }
                                    // 修改本地的order status
                                    JsonUtils.put(data, "flag", 2);
                                    openActivity(makeStyle(RegisterPaySuccessActivity.class, mModuleType, "预约详情", "back", "返回", null, null), jsonpay.toString());
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                default:
                break;
            }
        };
    };

    /**
     * create the order info. 创建订单信息
     */
    public static String getOrderInfo(String subject, String body, String price) {
        // Builds key="value" pairs joined by "&". It starts with the partner and seller constants,
        // a fresh out_trade_no and the given subject, body and price, then adds fixed service,
        // payment type, charset, a 30m timeout and the notify and show addresses. For example,
        // price "0.01" adds total_fee="0.01".
        String orderInfo = "partner=\"" + PARTNER + "\"";
        orderInfo += "&";
        orderInfo += "seller_id=\"" + SELLER + "\"";
        orderInfo += "&";
        orderInfo += "out_trade_no=\"" + getOutTradeNo() + "\"";
        orderInfo += "&";
        orderInfo += "subject=\"" + subject + "\"";
        orderInfo += "&";
        orderInfo += "body=\"" + body + "\"";
        orderInfo += "&";
        orderInfo += "total_fee=\"" + price + "\"";
        orderInfo += "&";
        orderInfo += "notify_url=\"http://notify.msp.hk/notify.htm\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&show_url=\"m.alipay.com\"";
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
     */
    public static String getOutTradeNo() {
        // The order number is ten timestamp digits in the default locale, followed by
        // Random.nextInt(), cut to 15 characters. An int of 1234567890 adds "12345". A negative
        // int adds "-" and four digits.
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
     * @param content 待签名订单信息
     */
    public static String sign(String content) {
        // Delegates to Rsa.sign with the RSA_PRIVATE constant as the key.
        return Rsa.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public static String getSignType() {
        // Returns a fixed fragment in the same key="value" form that getOrderInfo produces.
        return "sign_type=\"RSA\"";
    }

}
