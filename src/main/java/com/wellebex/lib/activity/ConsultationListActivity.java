/*
 * Lists the user's consultation rooms with one doctor and opens a room's detail screen on tap. The
 * opener's doctor object is kept in mDoctor. The reply to request type 2565 holds all rooms, and
 * only those whose sender user id equals doctor_id are shown. Tapping a row builds the detail
 * screen's data from the room and the signed-in user id.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.TwoLinesAdapter;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.MyConsultationListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 专家咨询：我与该医生的咨询（请求2565中发送者为该医生的房间），点击进入咨询详情。
 * data为{"doctor_id","doctor_name","doctor_avatar_url"}
 */
public class ConsultationListActivity extends BaseActivity2 {

	private ListView mListView;
	private JSONObject mDoctor;

	@Override
	protected void initView() {
		addMainView(R.layout.screens_list);
		mListView = (ListView) findViewById(R.id.scr_list);
	}

	@Override
	protected void fillData(JSONObject data) {
		mDoctor = data;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyConsultationListData room = (MyConsultationListData) parent.getItemAtPosition(position);
				// The room's sender fields become doctor_id, doctor_name and doctor_avatar_url,
				// the keys the detail screen reads from its data.
				JSONObject json = JsonUtils.put(new JSONObject(), "patient_id", UserManager.getUserId(mThis));
				JsonUtils.put(json, "room_id", room.getRoomID());
				JsonUtils.put(json, "doctor_id", room.getSenderUserID());
				JsonUtils.put(json, "doctor_name", room.getSenderUserName());
				JsonUtils.put(json, "doctor_avatar_url", room.getSenderUserAvatarUrl());
				openActivity(makeStyle(ConsultationDetailActivity.class, mModuleType, "专家咨询", "back", "返回", null, null), json.toString());
			}
		});
		requestConsultations();
	}

	private void requestConsultations() {
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 2565);
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// Read in the callback after the reply arrives; a null doctor_id matches no room,
				// so the list comes out empty.
				String doctorId = JsonUtils.getStr(mDoctor, "doctor_id");
				List<MyConsultationListData> list = new ArrayList<MyConsultationListData>();
				for (MyConsultationListData room : MyConsultationListData.parseConsultationListData(json)) {
					// Example: for doctor_id "7", rooms with sender ids "7", "9" and "7" leave two
					// rows.
					if (doctorId != null && doctorId.equals(room.getSenderUserID())) {
						list.add(room);
					}
				}
				// An empty result shows a notice naming the doctor and still sets an empty
				// adapter.
				if (list.size() == 0) {
					MessageUtils.showMessage(mThis, "暂无与" + JsonUtils.getStr(mDoctor, "doctor_name") + "医生的咨询！");
				}
				mListView.setAdapter(new RoomAdapter(mThis, list));
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	private class RoomAdapter extends TwoLinesAdapter<MyConsultationListData> {

		public RoomAdapter(Context context, List<MyConsultationListData> data) {
			super(context, data);
		}

		/**
		 * Each row shows the room's last message, with its time beneath.
		 */
		@Override
		protected String title(MyConsultationListData room) {
			return room.getLastContent();
		}

		@Override
		protected String subtitle(MyConsultationListData room) {
			return room.getLastTime();
		}
	}
}
