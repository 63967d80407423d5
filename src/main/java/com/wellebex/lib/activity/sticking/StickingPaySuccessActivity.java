/*
 * Shows the outcome of a goods payment. It reads order_status and order_id from the launch data,
 * shows the id, and sets the title through Util.parseStatus. One button opens the order's detail
 * screen with that id, and another reopens the goods list and closes this screen.
 */
package com.wellebex.lib.activity.sticking;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.util.Util;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StickingPaySuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mDetailBtn;
	private Button mMoreBtn;
	private String order_status;
	private String order_id;
	private TextView tvOrderId;

	/**
	 * 渲染content内容
	 * 
	 * @param savedInstanceState
	 * @param data
	 */
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_module_sticking_pay_success);
		mDetailBtn = (Button) this.findViewById(R.id.sticking_pay_success_detail_btn);
		mMoreBtn = (Button) this.findViewById(R.id.sticking_pay_success_more_btn);
		tvOrderId = (TextView) this.findViewById(R.id.sticking_pay_success_order_num);
		
		mDetailBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
		
		// If the data is not valid JSON, the error is only logged: the id and the title keep their
		// layout text and order_id stays null.
		String info = JsonUtils.getStr(data, "data");
		try {
			JSONObject obj = new JSONObject(info);
			order_status = JsonUtils.getStr(obj, "order_status");
			order_id = JsonUtils.getStr(obj, "order_id");
			tvOrderId.setText(order_id);
			// 支付失败(3)或支付中(1)不显示“支付成功”
			((TextView) findViewById(R.id.sticking_pay_success_title)).setText(Util.parseStatus(order_status, "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mDetailBtn) {
			try {
				JSONObject data = new JSONObject();
				// When order_id is null, put leaves the key out of the data sent to the detail
				// screen.
				data.put("order_id", order_id);
				openActivity(makeStyle(MyStickingDetailActivity.class, mModuleType, "订单详情", "back", "返回", null, null), data.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (v == mMoreBtn) {
			openActivity(makeStyle(StickingListActivity.class, mModuleType, "贴敷专区", "back", "返回", null, null), null);
			// This screen is finished so that going back from the list does not return to it.
			finish();
		}
	}
	
	/**
	 * 点击顶部右侧button
	 * 
	 * @param v
	 */
	@Override
	protected void clickRightButton(View v) {
		Util.gotoMain(mThis);
	}

}
