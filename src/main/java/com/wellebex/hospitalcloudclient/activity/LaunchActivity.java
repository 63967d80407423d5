package com.wellebex.hospitalcloudclient.activity;

import android.app.Activity;
import android.os.Bundle;

import com.wellebex.lib.util.Util;

/** The launcher's entry: opens the home screen as the app's own screens do, with its header. */
public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.gotoMain(this);
		finish();
	}
}
