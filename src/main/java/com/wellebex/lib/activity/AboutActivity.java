/*
 * Shows the about screen and fills the version label from the installed package's versionName.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;

import org.json.JSONObject;

/**
 * 关于我们：应用名称、版本号、医院热线
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_about);
		String version = "";
		// If the package lookup throws, the label shows the version prefix followed by an empty
		// string.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.scr_about_version)).setText("版本：" + version);
	}
}
