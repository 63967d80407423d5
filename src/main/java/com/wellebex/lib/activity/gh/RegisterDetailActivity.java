/*
 * Shows one booking's details, its booking and payment states and its fees, and lets the user pay
 * for it or cancel it. renderContentView parses the incoming "data" string into registerData and
 * flag. onClick and clickRightButton read those fields later, so they work on the default empty
 * RegisterData if parsing failed. The pay button opens a payment screen with JSON built from the
 * booking. The right button asks for confirmation before sending a cancel request; after a
 * successful cancel, flag 2 leads to the main page and any other value just closes this screen.
 */
package com.wellebex.lib.activity.gh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.payutil.DemoActivity;
import com.wellebex.lib.util.Util;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂号详情界面
 */
public class RegisterDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Starts as an empty RegisterData and is replaced only once the incoming JSON parses, so it
	 * stays empty if a JSONException is thrown.
	 */
	private RegisterData registerData = new RegisterData();

	private TextView reg_detail_credence_text; // 凭证号
	private TextView reg_hospital_text;

	private TextView reg_detail_time_text;
	private TextView reg_xd_time_text; // 挂号时间

	private ImageView reg_detail_image_view;
	private TextView reg_detail_name_text;

	private TextView reg_detail_phone_text;
	private TextView reg_detail_sex_text;
	private TextView reg_detail_card_text;

	private TextView reg_detail_dep_name_text; // 科室
	private TextView reg_detail_dr_name_text; // 医生

	private TextView reg_detail_status_text; // 预约状态

	private TextView reg_pay_status_text; // 支付状态

	private TextView reg_pay_text; // 金额

	private TextView reg_service_pay_text; // 服务费

	private Button reg_detail_gopay; // 去支付按钮

	/**
	 * Only while this is true does renderContentView set the pay button's visibility.
	 */
	boolean isPay = true;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_reg_detail);

		reg_detail_credence_text = (TextView) findViewById(R.id.reg_detail_credence_text);

		reg_hospital_text = (TextView) findViewById(R.id.reg_hospital_text);
		reg_detail_time_text = (TextView) findViewById(R.id.reg_detail_time_text);

		reg_xd_time_text = (TextView) findViewById(R.id.reg_xd_time_text);

		reg_detail_image_view = (ImageView) findViewById(R.id.reg_detail_image_view);

		reg_detail_name_text = (TextView) findViewById(R.id.reg_detail_name_text);

		reg_detail_phone_text = (TextView) findViewById(R.id.reg_detail_phone_text);

		reg_detail_sex_text = (TextView) findViewById(R.id.reg_detail_sex_text);
		reg_detail_card_text = (TextView) findViewById(R.id.reg_detail_card_text);

		reg_detail_dep_name_text = (TextView) findViewById(R.id.reg_detail_dep_name_text);
		reg_detail_dr_name_text = (TextView) findViewById(R.id.reg_detail_dr_name_text);

		reg_detail_status_text = (TextView) findViewById(R.id.reg_detail_status_text);

		reg_pay_status_text = (TextView) findViewById(R.id.reg_pay_status_text);

		reg_pay_text = (TextView) findViewById(R.id.reg_pay_text);
		reg_service_pay_text = (TextView) findViewById(R.id.reg_service_pay_text);

		reg_detail_gopay = (Button) findViewById(R.id.reg_detail_gopay);
		reg_detail_gopay.setOnClickListener(this);
		int order_status = -1;
		int status = -1;
		// The booking arrives as a JSON string under the data key and is parsed again here. A
		// parse failure jumps to the catch, so none of the views below get filled.
		String str = JsonUtils.getStr(data, "data");
		try {
			data = new JSONObject(str);
			registerData = new RegisterData(data);
			flag = JsonUtils.getInt(data, "flag");
			// Order status 2 is the one shown as payment complete; only for it is the right button
			// set with nulls.
			if (registerData.getorder_status() == 2) {
				setRightButton(null, null);
			}
			order_status = registerData.getorder_status();
			status = Integer.parseInt(registerData.getStatus() + "");
			reg_detail_image_view.setVisibility(View.GONE);
			reg_detail_credence_text.setText(registerData.getPassword() == null ? "" : registerData.getPassword());
			reg_hospital_text.setText(registerData.getHospName());
			// Without a time, the text is the date, a space, the day, and then a morning or
			// afternoon word with a newline for shift 1 or 2; other shifts add nothing. With a
			// time, the time is appended straight after the date with no separator.
			String timeStr = registerData.getTime();// 如果time不存在，使用date和day
			if (TextUtils.isEmpty(timeStr)) {
				timeStr = registerData.getDate() + " " + registerData.getDay();
				int shift = registerData.getShift();
				switch (shift) {
				case 1:
					timeStr += "上午\n";
					break;
				case 2:
					timeStr += "下午\n";
					break;
				}
			} else {
				timeStr = registerData.getDate() + timeStr;
			}

			reg_detail_time_text.setText(timeStr + "  ");

			reg_xd_time_text.setText(registerData.getXdTime());

			reg_detail_name_text.setText(registerData.getName());

			reg_detail_phone_text.setText(registerData.getPhone());

			reg_detail_sex_text.setText(Util.vaildSexStr(registerData.getCard()));
			reg_detail_card_text.setText(registerData.getCard());

			reg_detail_dep_name_text.setText(registerData.getDepName());
			reg_detail_dr_name_text.setText(registerData.getDrName());

			String statusStr = "";
			// Any status not listed here, such as 5, leaves the label empty.
			switch (status) {
			case -1:
				statusStr = "无效";
				break;
			case 1:

				statusStr = "预约";
				break;
			case 2:
				statusStr = "超时未支付取消订单";
				break;
			case 3:
				statusStr = "退号";

				break;
			case 4:
				statusStr = "违约";
				break;
			case 7:
				statusStr = "已取号";
				break;
			case 9:
				statusStr = "已就诊";
				break;
			}

			String order_statusStr = "";
			// Order statuses 4 and 6 show the same refund-in-progress text, and unlisted values
			// leave the label empty.
			switch (order_status) {
			case 0:
				order_statusStr = "未支付";
				break;
			case 1:
				order_statusStr = "支付中";
				break;
			case 2:
				order_statusStr = "支付完成";
				break;
			case 3:
				order_statusStr = "支付失败";
				break;
			case 4:
				order_statusStr = "退款中";
				break;
			case 5:
				order_statusStr = "退款成功";
				break;
			case 6:
				order_statusStr = "退款中";
				break;
			case 9:
				order_statusStr = "超时未支付，订单取消";
				break;
			}

			reg_detail_status_text.setText(statusStr);
			reg_pay_status_text.setText(order_statusStr);

			// "15" becomes "15.00" and "7.5" becomes "7.50"; a null, empty or non-numeric fee
			// shows "0.00元".
			DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
			try {
				String cost = df.format(Double.parseDouble(registerData.getCost()));// 返回的是String类型的
				reg_pay_text.setText(cost + "元");
			} catch (NullPointerException | NumberFormatException e) {
				reg_pay_text.setText("0.00元");
			}

			try {
				String s_cost = df.format(Double.parseDouble(registerData.getService_fee()));// 返回的是String类型的
				reg_service_pay_text.setText(s_cost + "元");
			} catch (NullPointerException | NumberFormatException e) {
				reg_service_pay_text.setText("0.00元");
			}

			// The pay button shows only for a status-1 booking whose order is unpaid (0), paying
			// (1) or failed (3). Order statuses 2, 4, 5, 6 and 9 hide it, and any other order
			// status leaves its layout visibility as it is. Every booking status other than 1
			// hides it.
			if (isPay) {
				if (status == 1) {
					switch (order_status) {
					case 0:// 未支付
						reg_detail_gopay.setVisibility(View.VISIBLE);
						break;
					case 1:
						reg_detail_gopay.setVisibility(View.VISIBLE);
						break;
					case 2:// 支付完成不显示任何按钮
						reg_detail_gopay.setVisibility(View.GONE);
						break;
					case 3:
						reg_detail_gopay.setVisibility(View.VISIBLE);
						break;
					case 4:
						reg_detail_gopay.setVisibility(View.GONE);
						break;
					case 5:
						reg_detail_gopay.setVisibility(View.GONE);
						break;
					case 6:
						reg_detail_gopay.setVisibility(View.GONE);
						break;
					case 9:
						reg_detail_gopay.setVisibility(View.GONE);
						break;
					}
				} else {
					reg_detail_gopay.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Repackages the booking into nested department, doctor, expect and patient objects, plus
		// id, password and creation time, and passes the result as a string to the payment screen.
		if (v == reg_detail_gopay) {
			// 支付
			JSONObject data = new JSONObject();
			JSONObject departMent = new JSONObject();
			JSONObject docJson = new JSONObject();
			JSONObject patientJson = new JSONObject();
			JSONObject expect = new JSONObject();
			JsonUtils.put(departMent, "name", registerData.getDepName());
			JsonUtils.put(docJson, "name", registerData.getDrName());
			JsonUtils.put(expect, "date", registerData.getDate());
			JsonUtils.put(expect, "time", registerData.getTime());
			JsonUtils.put(expect, "index", registerData.getIndex());
			JsonUtils.put(expect, "serviceFee", registerData.getService_fee());
			JsonUtils.put(expect, "regFee", registerData.getReg_fee());
			JsonUtils.put(expect, "cost", registerData.getCost());
			JsonUtils.put(patientJson, "name", registerData.getName());
			JsonUtils.put(data, "department", departMent);
			JsonUtils.put(data, "doctor", docJson);
			JsonUtils.put(data, "expect", expect);
			JsonUtils.put(data, "patient", patientJson);
			JsonUtils.put(data, "id", registerData.getID());
			JsonUtils.put(data, "password", registerData.getPassword());
			JsonUtils.put(data, "created", registerData.getXdTime());
			openActivity(makeStyle(DemoActivity.class, 0, "支付信息", "back", "返回", null, null), data.toString());
		}
	}

	@Override
	protected void clickRightButton(View v) {
		// Asks for confirmation first. Only the positive button sends request 1028 with the
		// booking's JSON, and a failure shows the server's msg.
		AlertDialog.Builder builder = new AlertDialog.Builder(mThis);
		builder.setMessage("是否取消预约？");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				JSONObject jsonReq = new JSONObject();
				JsonUtils.put(jsonReq, "request_type", 1028);
				JsonUtils.put(jsonReq, "request_entity", registerData.toJson());
				CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mThis, "取消预约成功！");
						// Flag 2 is the value RegResActivity puts in its data before opening this
						// screen and finishing itself. A cancel made straight after booking
						// therefore returns to the main page instead of closing this screen.
						if (flag == 2) {
							Util.gotoMain(mThis);

						} else {
							finish();
						}
					}

					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
					}
				});
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing else is needed here, since an AlertDialog closes itself when one of its
				// buttons is clicked.
				return;
			}
		});
		builder.show();
		return;
	}

	/**
	 * Set in renderContentView from the parsed JSON. It stays -1 if parsing fails, and then a
	 * successful cancel only finishes this screen.
	 */
	private int flag = -1;

}
