/*
 * Shows one patient in the shared add_patient layout, with the name and ID fields disabled.
 * fillData builds the held PatientData from the JSON it is given and copies its values into the
 * fields. It writes to views that initView looks up, so it needs initView to have run first.
 * Saving sends the edited record as request type 1042 and, on success, returns it to the caller as
 * the "data" extra with RESULT_OK.
 */
package com.wellebex.lib.activity.patient;

import android.text.TextUtils;
import android.widget.EditText;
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

public class PatientDetailActivity extends BaseActivity2{
	private PatientData pd;
	private EditText pId;
	private EditText pName;
	private TextView pPhone;
	private TextView pCard;

	@Override
	protected void fillData(JSONObject data) {
		// The object is kept in pd so that onRightClicked edits this same instance, carrying its
		// id and other loaded fields into the save request.
		pd = new PatientData(data);
		pName.setText(pd.getName());
		pPhone.setText(pd.getPhone());
		pId.setText(pd.getID());
	}
	@Override
	protected void initView() {
		addMainView(R.layout.add_patient);

		pName = (EditText) findViewById(R.id.p_name);
		pPhone = (TextView) findViewById(R.id.p_phone);
		pId = (EditText) findViewById(R.id.p_id);
		// Disabling name and ID keeps them at the loaded values, yet onRightClicked still reads
		// and validates them like the phone.
		pName.setEnabled(false);
		pId.setEnabled(false);
	}
	
	protected void savePatient(final PatientData pd){
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1042);
			jsonReq.put("request_entity", pd.toJson());
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// The caller receives the same edited pd instance; PatientListActivity matches
					// it by id under request code 2.
					PatientDetailActivity.this.setResult(RESULT_OK, 
							getIntent().putExtra("data", pd));
					PatientDetailActivity.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onRightClicked() {
		String strp = ((TextView)findViewById(R.id.p_name)).getText()+"";
		if(TextUtils.isEmpty(strp)){
			Toast.makeText(PatientDetailActivity.this, "名字不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		strp = ((TextView)findViewById(R.id.p_phone)).getText()+"";
		if(TextUtils.isEmpty(strp)){
			Toast.makeText(PatientDetailActivity.this, "电话不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		strp = ((TextView)findViewById(R.id.p_id)).getText()+"";
		if(TextUtils.isEmpty(strp)){
			Toast.makeText(PatientDetailActivity.this, "身份证号不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		// The setters change pd in place before the request is sent, so the held object already
		// carries the edits even if the save then fails.
		pd.setName(((TextView)findViewById(R.id.p_name)).getText()+"");
		pd.setPhone(((TextView)findViewById(R.id.p_phone)).getText()+"");
		pd.setID(((TextView)findViewById(R.id.p_id)).getText()+"");
		savePatient(pd);
	}
}
