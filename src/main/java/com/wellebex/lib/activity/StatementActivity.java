/*
 * Shows the fixed disclaimer layout in the main area; the opener's data and the saved state are
 * not read.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;

import org.json.JSONObject;

/**
 * 免责声明
 */
public class StatementActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_statement);
	}
}
