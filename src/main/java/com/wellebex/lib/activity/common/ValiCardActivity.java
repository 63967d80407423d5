/*
 * Abstract base for a two-field patient name and card screen. initView inflates the layout, binds
 * the fields, hooks the name field to onClick and then calls coustomView. Tapping the name sends a
 * signed-out user to sign-in, or else opens a patient picker with request code 1000. The chosen
 * patient comes back through onActivityResult and fills both fields. Subclasses decide what submit
 * does in loadData.
 */
package com.wellebex.lib.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;

import org.json.JSONObject;

public abstract class ValiCardActivity extends BaseActivity2 implements
		View.OnClickListener {
	protected TextView userName, userCard;
	protected Button submit;

	@Override
	protected void initView() {
		addMainView(R.layout.activity_valicard);
		userName = (TextView) this.findViewById(R.id.user_name);
		userCard = (TextView) this.findViewById(R.id.user_card);
		submit = (Button) this.findViewById(R.id.submit_button);
		userName.setOnClickListener(this);
		// This is called last, after userName and userCard are bound, so subclasses can change
		// them safely.
		coustomView();
	}

	/**
	 * The default does nothing; subclasses override it to pre-fill the fields.
	 */
	@Override
	protected void fillData(JSONObject jsonEntity) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_name) {
			if (!UserManager.isSignin(this)) {
				CloudUtils.gotoSignin(this);
			} else {
				// The request code 1000 here must match the one checked in onActivityResult.
				openActivityForResult(1000, makeStyle(
						PatientListReturnActivity.class, 2, "就诊人信息列表", "back",
						"返回", null, "新增"), null);
			}
		}
		// This is checked separately from the name branch; it runs loadData for any view with the
		// submit id that reaches this listener.
		if (v.getId() == R.id.submit_button) {
			loadData();
		}
	}

	protected abstract void coustomView();

	protected abstract void loadData();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results carrying request code 1000, RESULT_OK and an intent are used. The patient
		// is read from the "data" extra and copied into both fields.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK
				&& data != null) {
			PatientData patientData = (PatientData) data.getSerializableExtra("data");
			System.out.println(patientData.getName());
			userName.setText(patientData.getName());
			userCard.setText(patientData.getCard());
		}
	}

}
