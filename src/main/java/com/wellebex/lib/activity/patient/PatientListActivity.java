/*
 * Abstract patient list that fillData loads from the server with request type 1029. The response
 * is parsed into datas and bound to a PatientListAdapter, and a tap hands the chosen patient to
 * the subclass's toTargetActivity. A long press asks for confirmation and sends request type 1030,
 * removing the row only after the server succeeds. The right title button opens AddPatientActivity
 * under request code 1. onActivityResult folds results from code 1 (new patient) and code 2
 * (edited patient) into datas.
 */
package com.wellebex.lib.activity.patient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public abstract class PatientListActivity extends BaseActivity2 {

	protected ListView listView;
	private PatientListAdapter patientAdapter;
	/**
	 * Stays null until the first list response is parsed; onActivityResult uses that null to
	 * choose between reloading and appending.
	 */
	private List<PatientData> datas = null;
	
	@Override
	protected void initView() {
		addMainView(R.layout.activity_patientl_list);
		listView = (ListView) findViewById(R.id.patient_name_list);
	}

	@Override
	protected void fillData(JSONObject data) {

		// The data argument is not read; the list always comes from the network, which is why
		// onActivityResult can call fillData(null).
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1029);
			CloudUtils.sendRequests(this, true, jsonReq,new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {

					datas = PatientData.parsePatientData(json);
					// An empty or null result only shows a message; the adapter is still installed
					// with that value.
					if(datas == null || (datas != null && datas.size() == 0))
						MessageUtils.showMessage(mThis, "没有就诊人数据!");

					listView.setAdapter(patientAdapter = new PatientListAdapter(PatientListActivity.this, datas));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							PatientListAdapter adapter = (PatientListAdapter) parent.getAdapter();
							final PatientData data = (PatientData)adapter.getItem(position);
							toTargetActivity(data);
						}
					});
					listView.setLongClickable(true);
					listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View v,final int position, long id) {
							final PatientListAdapter adapter = (PatientListAdapter) parent.getAdapter();
							// data and position are final so the dialog and network callbacks can
							// use them later; returning true consumes the long press, so no item
							// click follows it.
							final PatientData data = (PatientData)adapter.getItem(position);
							AlertDialog.Builder builder = new AlertDialog.Builder(PatientListActivity.this);
							builder.setMessage("是否要删除就诊人:"+data.getName()+"信息？");
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										JSONObject jsonReq = new JSONObject();
										jsonReq.put("request_type", 1030);
										jsonReq.put("request_entity", data.toJson());
										CloudUtils.sendRequests(PatientListActivity.this, true, jsonReq, new JsonResultHandler() {
											@Override
											protected void onFailure(int statusCode, JSONObject json) {
												MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
											}
											
											@Override
											protected void onSuccess(int statusCode, JSONObject json) {
												// The row is removed only after the server confirms
												// the delete, using the position captured at the
												// long press.
												adapter.delItem(position);
												adapter.notifyDataSetChanged();//更新界面
											}
											});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								
								}
							});
							builder.show();
							return true;
						}});
					// Runs after both listeners are set, giving the subclass a hook to adjust
					// long-click behaviour once the list exists.
					setListViewLongClick();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Code 1: the patient returned by AddPatientActivity is appended and the list refreshed.
		// While the list has not arrived (or failed), it is asked for again and holds the new one.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if(intent != null && datas == null){
				fillData(null);
			} else if(intent != null){
				PatientData p = (PatientData)intent.getSerializableExtra("data");
				datas.add(p);
				patientAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if(intent != null){
				PatientData p = (PatientData)intent.getSerializableExtra("data");
				// Every record whose id equals the returned one gets its card, phone and sex
				// copied from the result.
				for(PatientData data : datas){
					if(data.getId().equals(p.getId())){
						data.setCard(p.getCard());
						data.setPhone(p.getPhone());
						data.setSex(p.sex);
					}
				}
				patientAdapter.notifyDataSetChanged();
			}
			return;
		}
	
	}
	public abstract void setListViewLongClick();
	public abstract void toTargetActivity(PatientData data);
	public class PatientListAdapter extends CustomListAdapter<PatientData>{

		public PatientListAdapter(Context context, List<PatientData> data) {
			super(context, data);
		}
		/**
		 * Changes only the adapter's mData list; callers must call notifyDataSetChanged afterwards
		 * to redraw.
		 */
		public void delItem(int position){
			if(mData != null)
				mData.remove(position);
		}
		private TextView patientTextView;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a null convertView is inflated, and recycled rows are reused; the name view is
			// looked up again on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_patient_list, null);
			}
			patientTextView = (TextView) convertView.findViewById(R.id.patient_name);

			PatientData patient = (PatientData) getItem(position);
			patientTextView.setText(patient.getName());
			return convertView;
		}
	
	}
	@Override
	public void onRightClicked() {
		// Request code 1 routes the new patient into the first branch of onActivityResult.
		openActivityForResult(1, makeStyle(AddPatientActivity.class, 0,
				"添加就诊人", "back", "返回", null, "添加"), null);
	}
}
