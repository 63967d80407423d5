/*
 * Shows the booking notes and decides from the data whether to offer a button that opens
 * booking-type selection.
 */
package com.wellebex.lib.activity.registration;

import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.registration.v2.RegisterChooseTypeActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 预约须知；data为{"flag":1}时（首页预约挂号）显示进入预约的按钮
 */
public class HospitalRegisterIntroActivity extends BaseActivity2 {

	private View mGoButton;

	@Override
	protected void initView() {
		addMainView(R.layout.screens_register_intro);
		mGoButton = findViewById(R.id.scr_register_intro_go);
		// The listener is set once in initView; fillData only toggles visibility, so a hidden
		// button keeps its listener.
		mGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mModuleType is passed on so the next screen stays in the same module.
				openActivity(makeStyle(RegisterChooseTypeActivity.class, mModuleType, "预约挂号", "back", "返回", null, null), null);
			}
		});
	}

	@Override
	protected void fillData(JSONObject data) {
		// Only a flag equal to 1 shows the button; any other value hides it with GONE, which also
		// frees its layout space.
		mGoButton.setVisibility(JsonUtils.getInt(data, "flag") == 1 ? View.VISIBLE : View.GONE);
	}
}
