/*
 * Edits the stored hospital server address. The box starts with the current value, and Save stores
 * the trimmed text through UrlConfig and then closes the screen.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.CommonUtils;

import org.json.JSONObject;

/**
 * 设置服务器地址（调试用）
 */
public class SetHostActivity extends BaseActivity implements View.OnClickListener {

	private EditText mHost;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_set_host);
		mHost = (EditText) findViewById(R.id.scr_host_text);
		mHost.setText(UrlConfig.getHospitalServerUrl(this));
		findViewById(R.id.scr_host_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String host = mHost.getText().toString().trim();
		// Empty or whitespace-only input is refused, and the stored address is left unchanged.
		if (CommonUtils.isEmptyString(host)) {
			MessageUtils.showMessage(mThis, "服务器地址不能为空！");
			return;
		}
		// No format check is made, so any non-empty text is saved as given.
		UrlConfig.setHospitalServerUrl(this, host);
		MessageUtils.showMessage(mThis, "服务器地址已保存");
		closeActivity();
	}
}
