/*
 * Concrete list that opens PatientDetailActivity for a tapped patient under request code 2,
 * passing that patient's JSON, and keeps long clicks enabled.
 */
package com.wellebex.lib.activity.patient;

import com.wellebex.medclientengine.object.PatientData;

public class PatientListToMyActivity extends PatientListActivity{

	@Override
	public void toTargetActivity(PatientData data) {
		openActivityForResult(2, makeStyle(PatientDetailActivity.class,mModuleType,
				"就诊人信息", "back", "返回", null, "保存"),
				data.toJson().toString());
	}

	@Override
	public void setListViewLongClick() {
		listView.setLongClickable(true);
	}
	
}
