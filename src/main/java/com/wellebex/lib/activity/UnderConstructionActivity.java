/*
 * Shows a fixed placeholder layout under the header the opener chose; neither the saved state nor
 * the data is read.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;

import org.json.JSONObject;

/**
 * 建设中的功能（标题由打开者给出）
 */
public class UnderConstructionActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_under_construction);
	}
}
