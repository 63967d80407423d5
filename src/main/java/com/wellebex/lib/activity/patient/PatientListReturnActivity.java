/*
 * Turns the patient list into a picker that returns the chosen patient to its caller instead of
 * opening another screen.
 */
package com.wellebex.lib.activity.patient;

import android.content.Intent;

import com.wellebex.medclientengine.object.PatientData;

/**
 * 选择就诊人：点击的就诊人以RESULT_OK返回，附加数据"data"为该PatientData
 */
public class PatientListReturnActivity extends PatientListActivity {

	@Override
	public void toTargetActivity(PatientData data) {
		// 调用方以getSerializableExtra("data")取回PatientData
		setResult(RESULT_OK, new Intent().putExtra("data", data));
		// Finishing right after setResult sends RESULT_OK and the extra back to the caller.
		finish();
	}

	@Override
	public void setListViewLongClick() {
		// Only long-click is enabled here; no long-click listener is set in this class.
		listView.setLongClickable(true);
	}
}
