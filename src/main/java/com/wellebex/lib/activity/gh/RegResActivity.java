/*
 * Booking-result screen that keeps the data handed to fillData and routes its two buttons either
 * to the booking detail or to the main page.
 */
package com.wellebex.lib.activity.gh;

import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class RegResActivity extends BaseActivity2 {

	private JSONObject data;

	@Override
	protected void fillData(JSONObject data) {
		this.data = data;
	}

	@Override
	protected void initView() {
		addMainView(R.layout.reg_suc);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_reg_detail) {
			// Flag 2 tells the detail screen to go to the main page after a cancel, because this
			// screen finishes itself right below.
			JsonUtils.put(data, "flag", 2);
			openActivity(makeStyle(RegisterDetailActivity.class, 0, "预约详情", "back", "返回", null, "取消预约"),
					data.toString());
			finish();
		} else if (id == R.id.btn_go_main) {
			// 进入首页
			gotoMainPage();
		}
	}

}
