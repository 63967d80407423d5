/*
 * Holds one consultation room with the other party and that room's last message, read from and
 * written to JSON. The JSON constructor and toJson use the same six keys, so toJson output fed
 * back through the constructor restores every field. parseConsultationListData turns the "items"
 * array into a list, one entry per element in array order.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的咨询：一个咨询室（对方即医生）及其最后一条消息。
 * 键与ConsultationDBManager保存的一行相同。
 */
public class MyConsultationListData implements Serializable {
	private static final long serialVersionUID = -6118964204398553621L;
	private String roomID;				// 咨询室ID
	private String senderUserID;		// 对方用户ID（医生）
	private String senderUserName;		// 对方姓名
	private String senderUserAvatarUrl;	// 对方头像
	private String lastTime;			// 最后消息时间
	private String lastContent;			// 最后消息内容

	public MyConsultationListData() {
	}

	public MyConsultationListData(JSONObject jsonObject) {
		roomID = JsonUtils.getStr(jsonObject, "room_id");
		// The sender fields map to keys with a "user_" prefix, not "sender_"; renaming either side
		// breaks the round trip through toJson.
		senderUserID = JsonUtils.getStr(jsonObject, "user_id");
		senderUserName = JsonUtils.getStr(jsonObject, "user_name");
		senderUserAvatarUrl = JsonUtils.getStr(jsonObject, "user_avatar_url");
		lastTime = JsonUtils.getStr(jsonObject, "last_time");
		lastContent = JsonUtils.getStr(jsonObject, "last_content");
	}

	/**
	 * 读取"items"，没有时返回空列表。
	 */
	public static List<MyConsultationListData> parseConsultationListData(JSONObject jsonObject) {
		List<MyConsultationListData> list = new ArrayList<MyConsultationListData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-object element yields null from optJSONObject and is still handed to the
				// constructor, so every array element adds one entry to the list.
				list.add(new MyConsultationListData(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "room_id", roomID);
		JsonUtils.put(json, "user_id", senderUserID);
		JsonUtils.put(json, "user_name", senderUserName);
		JsonUtils.put(json, "user_avatar_url", senderUserAvatarUrl);
		JsonUtils.put(json, "last_time", lastTime);
		JsonUtils.put(json, "last_content", lastContent);
		return json;
	}

	public String getRoomID() {
		return roomID;
	}

	public String getSenderUserID() {
		return senderUserID;
	}

	public String getSenderUserName() {
		return senderUserName;
	}

	public String getSenderUserAvatarUrl() {
		return senderUserAvatarUrl;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String getLastContent() {
		return lastContent;
	}
}
