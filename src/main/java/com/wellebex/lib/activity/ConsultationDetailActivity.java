/*
 * Shows one consultation room's messages and sends new ones. fillData keeps the room object; each
 * request reads room_id from it, and the adapter reads doctor_id and doctor_name. A successful
 * send clears the input and reloads the whole list, so the new message appears through the
 * server's list and is not added locally.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.TwoLinesAdapter;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询详情：房间内的消息（请求2566），输入框发送一条消息（请求2567）。
 * data为{"patient_id","room_id","doctor_id","doctor_name","doctor_avatar_url"[,"my_avatar_url"]}
 */
public class ConsultationDetailActivity extends BaseActivity2 implements View.OnClickListener {

	private ListView mListView;
	private EditText mContent;
	/**
	 * Room data from the opener, shared by both requests and the adapter.
	 */
	private JSONObject mRoom;

	@Override
	protected void initView() {
		addMainView(R.layout.screens_consultation_detail);
		mListView = (ListView) findViewById(R.id.scr_consult_list);
		mContent = (EditText) findViewById(R.id.scr_consult_text);
		findViewById(R.id.scr_consult_send).setOnClickListener(this);
	}

	@Override
	protected void fillData(JSONObject data) {
		mRoom = data;
		requestMessages();
	}

	private void requestMessages() {
		// Request type 2566 carries only the room_id in its entity, and the reply's "items" array
		// becomes the list rows in the order received.
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 2566);
		JsonUtils.put(jsonReq, "request_entity", JsonUtils.put(new JSONObject(), "room_id", JsonUtils.getStr(mRoom, "room_id")));
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				List<JSONObject> list = new ArrayList<JSONObject>();
				JSONArray items = JsonUtils.getJsonArray(json, "items");
				// A missing items array yields an empty list and an empty adapter.
				for (int i = 0; items != null && i < items.length(); i++) {
					list.add(items.optJSONObject(i));
				}
				mListView.setAdapter(new MessageAdapter(mThis, list));
				if (list.size() > 0) {
					// 显示最新的一条
					mListView.setSelection(list.size() - 1);
				}
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The text is trimmed, so input made only of spaces counts as empty and nothing is sent.
		String content = mContent.getText().toString().trim();
		if (CommonUtils.isEmptyString(content)) {
			MessageUtils.showMessage(mThis, "消息内容不能为空！");
			return;
		}
		JSONObject jsonEntity = JsonUtils.put(new JSONObject(), "room_id", JsonUtils.getStr(mRoom, "room_id"));
		JsonUtils.put(jsonEntity, "content", content);
		// Request type 2567 carries the room_id and the trimmed text.
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 2567);
		JsonUtils.put(jsonReq, "request_entity", jsonEntity);
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// The input is cleared only after the server accepts the message, so a failed send
				// keeps the text for another try.
				mContent.setText("");
				requestMessages();
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	private class MessageAdapter extends TwoLinesAdapter<JSONObject> {

		public MessageAdapter(Context context, List<JSONObject> data) {
			super(context, data);
		}

		@Override
		protected String title(JSONObject msg) {
			return JsonUtils.getStr(msg, "content");
		}

		@Override
		protected String subtitle(JSONObject msg) {
			// 发送者为医生时显示医生姓名，否则为我
			String sender = JsonUtils.getStr(msg, "sender");
			// Example: with doctor_id "12" in the room, a message whose sender is "12" is labelled
			// with doctor_name, while any other sender, including a missing one, is labelled 我.
			String name = sender != null && sender.equals(JsonUtils.getStr(mRoom, "doctor_id")) ? JsonUtils.getStr(mRoom, "doctor_name") : "我";
			return name + "  " + JsonUtils.getStr(msg, "time");
		}
	}
}
