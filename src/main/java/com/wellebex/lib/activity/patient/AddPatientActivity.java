/*
 * Collects name, phone and ID-card entries from the add_patient layout. When the title bar's right
 * button is pressed it checks that none is empty, builds a PatientData and sends it as request
 * type 1041 through CloudUtils. On success the returned id is set on that object, which goes back
 * to the caller as the "data" extra with RESULT_OK before the activity finishes. On failure the
 * server's "msg" is shown and the screen stays open.
 */
package com.wellebex.lib.activity.patient;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class AddPatientActivity extends BaseActivity2{

	@Override
	protected void initView() {
		addMainView(R.layout.add_patient);
	}

	@Override
	protected void fillData(JSONObject data) {
		
	}
	/**
	 * The parameter is final so the success callback can set the server id on the same object it
	 * then returns.
	 */
	protected void addPatient(final PatientData pd){
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1041);
			jsonReq.put("request_entity", pd.toJson());
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));//fail
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// The id comes from the response's "id" field, so the caller receives the
					// record together with its server-assigned id.
					pd.setId(JsonUtils.getStr(json, "id"));
					AddPatientActivity.this.setResult(RESULT_OK, 
							getIntent().putExtra("data", pd));
					AddPatientActivity.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onRightClicked() {
		setTitleColor(0);
		// Appending "" turns the field's CharSequence into a String; the three checks run in order
		// and stop at the first empty field, so a click shows at most one toast.
		String strp = ((TextView)findViewById(R.id.p_name)).getText()+"";
		if(TextUtils.isEmpty(strp)){
			Toast.makeText(AddPatientActivity.this, "名字不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		strp = ((TextView)findViewById(R.id.p_phone)).getText()+"";
		if(TextUtils.isEmpty(strp)){
			Toast.makeText(AddPatientActivity.this, "电话不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		strp = ((TextView)findViewById(R.id.p_id)).getText()+"";
		if(TextUtils.isEmpty(strp)){
			Toast.makeText(AddPatientActivity.this, "身份证号不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		PatientData pdata = new PatientData();
		pdata.setName(((TextView)findViewById(R.id.p_name)).getText()+"");
		pdata.setPhone(((TextView)findViewById(R.id.p_phone)).getText()+"");
		pdata.setID(((TextView)findViewById(R.id.p_id)).getText()+"");
		addPatient(pdata);
	}
}
