/*
 * Stand-in hospital server (stands in for the hospital's cloud, which can't be had here): my patients
 * (1029 list, 1030 delete, 1041 add, 1042 save), check reports (1796), my queue (1800) and my
 * consultation rooms (2565 rooms, 2566 messages, 2567 send). Seed data: stubs/resources/standin/shop.json.
 */
package com.wellebex.standin;

import static com.wellebex.standin.ShopApi.arr;
import static com.wellebex.standin.ShopApi.find;
import static com.wellebex.standin.ShopApi.items;
import static com.wellebex.standin.ShopApi.me;
import static com.wellebex.standin.ShopApi.mine;
import static com.wellebex.standin.ShopApi.nextId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientApi {

	public static JSONObject handle(Ctx c) throws ApiError {
		int t = c.type();
		if (t != 1029 && t != 1030 && t != 1041 && t != 1042 && t != 1796 && t != 1800 && (t < 2565 || t > 2567))
			return null;
		synchronized (c.data) {
			try {
				return route(c, t, c.entity());
			} catch (JSONException e) {
				throw new ApiError(500, "服务器数据错误");
			}
		}
	}

	static JSONObject route(Ctx c, int t, JSONObject e) throws JSONException, ApiError {
		switch (t) {
		case 1029:
			return items(mine(c, "patients"));
		case 1030: {
			JSONArray ps = mine(c, "patients");
			ps.remove(index(ps, patient(c, e.optString("id"))));
			return new JSONObject();
		}
		case 1041: {
			check(e);
			String id = nextId(c, "p");
			mine(c, "patients").put(fill(new JSONObject().put("id", id).put("card", "9" + nextId(c, "")), e));
			return new JSONObject().put("id", id);
		}
		case 1042:
			check(e);
			fill(patient(c, e.optString("id")), e);
			return new JSONObject();
		case 1796: {
			JSONArray all = arr(c.data, "reports"), a = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.getJSONObject(i);
				if (r.optString("n").equals(e.optString("n").trim()) && r.optString("c").equals(e.optString("c").trim()))
					a.put(r);
			}
			if (a.length() == 0)
				throw new ApiError(404, "没有找到该报告单，请核对姓名和报告单号");
			return items(a);
		}
		case 1800: {
			me(c);
			JSONArray all = arr(c.data, "queue"), a = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i).getJSONObject("patientRecord").getJSONObject("patient");
				if (p.optString("name").equals(e.optString("n").trim()) && p.optString("card").equals(e.optString("c").trim()))
					a.put(all.getJSONObject(i));
			}
			return items(a);
		}
		case 2565: {
			JSONArray rooms = mine(c, "rooms"), a = new JSONArray();
			for (int i = 0; i < rooms.length(); i++) {
				JSONObject r = rooms.getJSONObject(i);
				if (e.optString("doctor_id").isEmpty() || e.optString("doctor_id").equals(r.getString("doctor_id")))
					a.put(room(c, r));
			}
			return items(a);
		}
		case 2566:
			return items(room(c, e.optString("room_id")).getJSONArray("messages"));
		default: { // 2567
			JSONObject r = room(c, e.optString("room_id"));
			if (e.optString("content").trim().isEmpty())
				throw new ApiError(400, "内容不能为空");
			String id = nextId(c, "m");
			r.getJSONArray("messages").put(new JSONObject().put("msg_id", id).put("content", e.optString("content"))
					.put("sender", c.user).put("time", ShopApi.now()));
			return new JSONObject().put("msg_id", id);
		}
		}
	}

	/** one of my patients by id, or 404 */
	static JSONObject patient(Ctx c, String id) throws ApiError {
		JSONObject p = find(mine(c, "patients"), "id", id);
		if (null == p)
			throw new ApiError(404, "就诊人不存在");
		return p;
	}

	/** 1041/1042: name, phone and ID number must be given */
	static void check(JSONObject e) throws ApiError {
		if (e.optString("name").trim().isEmpty())
			throw new ApiError(400, "名字不能为空");
		if (e.optString("phone").trim().isEmpty())
			throw new ApiError(400, "电话不能为空");
		if (e.optString("identity_card").trim().isEmpty())
			throw new ApiError(400, "身份证号不能为空");
	}

	/** copies name, phone, ID number into p; sex from the ID number's 17th digit (odd = male) */
	static JSONObject fill(JSONObject p, JSONObject e) throws JSONException {
		String idNo = e.optString("identity_card").trim();
		int sex = idNo.length() == 18 && Character.isDigit(idNo.charAt(16)) ? (idNo.charAt(16) - '0') % 2 : e.optInt("sex");
		return p.put("name", e.optString("name").trim()).put("phone", e.optString("phone").trim())
				.put("identity_card", idNo).put("sex", sex);
	}

	/** one of my rooms by id, or 404 */
	static JSONObject room(Ctx c, String id) throws ApiError {
		JSONObject r = find(mine(c, "rooms"), "room_id", id);
		if (null == r)
			throw new ApiError(404, "咨询不存在");
		return r;
	}

	/** a room as MyConsultationListData reads it: the doctor (from "doctors") and the last message */
	static JSONObject room(Ctx c, JSONObject r) throws JSONException {
		JSONObject d = find(arr(c.data, "doctors"), "id", r.getString("doctor_id"));
		JSONArray ms = r.getJSONArray("messages");
		JSONObject last = ms.length() == 0 ? new JSONObject() : ms.getJSONObject(ms.length() - 1);
		String img = null == d ? "" : d.optString("image");
		return new JSONObject().put("room_id", r.getString("room_id")).put("user_id", r.getString("doctor_id"))
				.put("user_name", null == d ? "" : d.optString("name"))
				.put("user_avatar_url", img.startsWith("@/") ? c.base + img.substring(2) : img)
				.put("last_time", last.optString("time")).put("last_content", last.optString("content"));
	}

	static int index(JSONArray a, Object o) {
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == o)
				return i;
		return -1;
	}
}
