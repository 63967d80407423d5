/*
 * Shows the signed-in user's consultation rooms in a list. It reads them from the local
 * consultation store first and only asks the server when the store returns nothing. Rooms fetched
 * from the server are shown and also written back through ConsultationDBManager, so later resumes
 * can load them locally. Tapping a row builds a JSON payload for that room and sends one more
 * request that may add the user's own avatar URL. The detail screen then opens whether that
 * request succeeds, fails or throws. renderContentView has to set mListView before onResume or any
 * callback uses it.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.ConsultationDBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.MyConsultationListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultationListActivity extends BaseActivity {
    /**
     * Bound in renderContentView; onResume and the request callback each replace its adapter.
     */
    private ListView mListView;
    
	@Override
	public void renderContentView(Bundle inState, JSONObject jsonParameters) {
		addMainView(R.layout.activity_my_consultationlist);
		
		//List view
    	mListView = (ListView)this.findViewById(R.id.my_consultation_list_view);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
    		//listener
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The adapter comes from the clicked AdapterView rather than a field, so the click
				// always reads whichever adapter was set last, whether it came from the store or
				// from the server response.
				MyConsultationListAdapter listAdapter = (MyConsultationListAdapter)adapterView.getAdapter();
				MyConsultationListData myconsultationData = (MyConsultationListData)listAdapter.getItem(position);
				openMyConsultationDetail(myconsultationData);
			}
		});
	}

	@Override
	protected void onResume() {
		// When nobody is signed in, nothing is queried and the list keeps whatever adapter it
		// already had.
		if(UserManager.isSignin(this)) {	//has logged-in
			ArrayList<MyConsultationListData> aryListData = ConsultationDBManager.getInstance().queryMyConsultationList(this);
			// A non-empty local result is shown at once and the server is not asked. An empty
			// result falls through to the network, and the list is only filled when that response
			// arrives.
			if(!aryListData.isEmpty()) {
				mListView.setAdapter(new MyConsultationListAdapter(this, aryListData));
			} else {
				requestMyConsultationList();
			}
		}
		super.onResume();
	}
	
	private void requestMyConsultationList() {
		try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("request_type", 2565);
            CloudUtils.sendRequests(this, true, jsonRequest,
            	new JsonResultHandler() {
		            @Override
		            protected void onSuccess(int state, JSONObject jsonResponse) {
		            	// The parsed rooms are shown immediately, before they are stored.
		            	List<MyConsultationListData> mConsultationList = MyConsultationListData.parseConsultationListData(jsonResponse);
		            	mListView.setAdapter(new MyConsultationListAdapter(MyConsultationListActivity.this, mConsultationList));
		            	
		            	// Each room becomes a record keyed by the current user as patient_id plus
		            	// the room and sender fields. A JSONException on one room is printed and
		            	// the loop moves on to the next room.
		            	for(MyConsultationListData m : mConsultationList) {
		            		JSONObject jsonData = new JSONObject();
            				try {
            					jsonData.put("patient_id", UserManager.getUserId(MyConsultationListActivity.this));
								jsonData.put("room_id", m.getRoomID());
								jsonData.put("user_id", m.getSenderUserID());
								jsonData.put("user_name", m.getSenderUserName());
								jsonData.put("user_avatar_url", m.getSenderUserAvatarUrl());
								jsonData.put("last_time", m.getLastTime());
								jsonData.put("last_content", m.getLastContent());
								
		    					ConsultationDBManager.getInstance().addRoomToMyConsultationListIfNeeded(MyConsultationListActivity.this, jsonData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		            	}
		            }
		
					@Override
					protected void onFailure(int state, JSONObject jsonResponse) {
						// On failure, the server's "msg" text is shown and the list is left
						// unchanged.
						MessageUtils.showMessage(MyConsultationListActivity.this, JsonUtils.getStr(jsonResponse, "msg"));
					}
            	});
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	// open detail
	private void openMyConsultationDetail(final MyConsultationListData data) {
		// This is final so both request callbacks can add to it later. The room's sender fields
		// are stored under doctor_* keys here, where the store record above uses user_* keys.
		final JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("patient_id", UserManager.getUserId(this));
			jsonData.put("room_id", data.getRoomID());
			jsonData.put("doctor_id", data.getSenderUserID());
			jsonData.put("doctor_name", data.getSenderUserName());
			jsonData.put("doctor_avatar_url", data.getSenderUserAvatarUrl());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			JSONObject jsonEntity = new JSONObject();
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("request_type", 2050);
            jsonRequest.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, true, jsonRequest,
            	new JsonResultHandler() {
					@Override
					protected void onSuccess(int state, JSONObject jsonResponse) {
						// my_avatar_url is added only when the response exists, "result" is true,
						// an "image" object is present and it has a non-null "url". In every other
						// case the detail opens without that key.
						if(jsonResponse != null) {
							boolean result = JsonUtils.getBoolean(jsonResponse, "result", false);
							if(result == true) {
								JSONObject jsonImage = JsonUtils.getJson(jsonResponse, "image");
								if(jsonImage != null) {
									String url = JsonUtils.getStr(jsonImage, "url");
									if(url != null) {
										try {
											jsonData.put("my_avatar_url", url);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}								
						}
						
						//open
						openActivity(
							makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null),
							jsonData.toString());
					}

					@Override
					protected void onFailure(int arg0, JSONObject jsonResponse) {
						//open
						openActivity(
							makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null),
							jsonData.toString());
					}
            	});
        } catch (Exception e) {
            // A request that throws while being sent still opens the detail screen, so every tap
            // ends on the detail screen.
            e.printStackTrace();
            //open
			openActivity(
				makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null),
				jsonData.toString());
        }
	}
	
	//Adapter
	private class MyConsultationListAdapter extends CustomListAdapter<MyConsultationListData> {

		public MyConsultationListAdapter(Context context, List<MyConsultationListData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is. Only a missing view is inflated.
			if (convertView == null) 
				convertView = this.mInflater.inflate(R.layout.consultation_list_item, null);

			MyConsultationListData consultationData = (MyConsultationListData)getItem(position);
			// For a null item the view is returned untouched, so a recycled row would keep its
			// previous contents.
			if (consultationData != null) {
				ImageView viewAvatar = (ImageView) convertView.findViewById(R.id.consult_list_item_avatar);
				float cornerRadius = MyConsultationListActivity.this.getResources().getDimension(R.dimen.uikit_corner_radius);
				// The dimension is truncated toward zero, so 6.7 px becomes 6.
				int cornerRadiusValue = new Float(cornerRadius).intValue();
				ImageUtils.loadImage(getApplicationContext(),consultationData.getSenderUserAvatarUrl(),cornerRadiusValue,viewAvatar);
				
				TextView viewPatientName = (TextView) convertView.findViewById(R.id.consult_list_item_patientname);
				viewPatientName.setText(consultationData.getSenderUserName());
				
				TextView viewCreatedTime = (TextView) convertView.findViewById(R.id.consult_list_item_createdtime);
				viewCreatedTime.setText(consultationData.getLastTime());
				
				TextView viewContent = (TextView) convertView.findViewById(R.id.consult_list_item_content);
				viewContent.setText(consultationData.getLastContent());
			}
			return convertView;
		}
	}
}
