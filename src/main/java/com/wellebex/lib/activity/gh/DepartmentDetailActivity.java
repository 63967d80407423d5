/*
 * Shows one department's name and description, built from the JSON response handed to fillData
 * after initView has located the two text views.
 */
package com.wellebex.lib.activity.gh;

import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.object.DepartmentData;

import org.json.JSONObject;

/**
 * 科室介绍（data为771请求的应答）
 */
public class DepartmentDetailActivity extends BaseActivity2 {

	private TextView mName, mIntro;

	@Override
	protected void initView() {
		addMainView(R.layout.screens_department_detail);
		mName = (TextView) findViewById(R.id.scr_dept_name);
		mIntro = (TextView) findViewById(R.id.scr_dept_intro);
	}

	@Override
	protected void fillData(JSONObject data) {
		// DepartmentData parses the response object; its name and description go straight into the
		// two views without further checks.
		DepartmentData dept = new DepartmentData(data);
		mName.setText(dept.getName());
		mIntro.setText(dept.getDescription());
	}
}
