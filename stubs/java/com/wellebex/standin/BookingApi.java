/*
 * Stand-in hospital server (stands in for the hospital cloud's booking service): doctor schedules
 * 776/782 (made for the coming 7 days, as the booking notice says, from each doctor's weekly shifts), booking 1024, my
 * registrations 1025/1026, cancel 1028, payment signing 1 and payment result 2.
 */
package com.wellebex.standin;

import static com.wellebex.standin.HospitalServer.arr;
import static com.wellebex.standin.HospitalServer.find;
import static com.wellebex.standin.HospitalServer.me;
import static com.wellebex.standin.HospitalServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class BookingApi {
	static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 排班：明天起 7 天(预约须知：可预约7天内的号源)，每个医生按 weekly [[星期(1=周一..7), 班次(1上午 2下午)]...] 出诊，每班 slots 个号。 */
	static void seed(JSONObject data) throws JSONException {
		JSONArray docs = data.optJSONArray("doctors"), out = arr(data, "schedules");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		for (int n = 1; n <= 7; n++) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, n);
			int wd = cal.get(Calendar.DAY_OF_WEEK) - 1; // 0=周日
			String date = f.format(cal.getTime());
			for (int i = 0; docs != null && i < docs.length(); i++) {
				JSONObject d = docs.getJSONObject(i);
				JSONArray weekly = d.optJSONArray("weekly");
				for (int k = 0; weekly != null && k < weekly.length(); k++) {
					int day = weekly.getJSONArray(k).getInt(0) % 7, shift = weekly.getJSONArray(k).getInt(1);
					if (day != wd) continue;
					JSONArray slots = new JSONArray();
					for (int s = 0; s < d.optInt("slots", 6); s++) {
						int min = (shift == 1 ? 8 * 60 : 13 * 60 + 30) + s * 30;
						slots.put(obj("index", s + 1, "time", String.format("%02d:%02d", min / 60, min % 60), "taken", false));
					}
					out.put(obj("id", d.optString("id") + "_" + date.replace("-", "") + "_" + shift, "doctor_id", d.optString("id"),
							"date", date, "day", WEEK[wd], "shift", shift, "slots", slots));
				}
			}
		}
	}

	static boolean worksOn(JSONObject data, String docId, String date) {
		JSONArray s = data.optJSONArray("schedules");
		for (int i = 0; s != null && i < s.length(); i++)
			if (docId.equals(s.optJSONObject(i).optString("doctor_id")) && date.equals(s.optJSONObject(i).optString("date"))) return true;
		return false;
	}

	static JSONObject handle(Ctx c) throws ApiError, JSONException {
		if (!"api".equals(c.path)) return null;
		JSONObject e = c.entity();
		JSONArray schedules = arr(c.data, "schedules");
		switch (c.type()) {
		case 776: { // 医生排班：每个出诊日一对(上午、下午)，不出诊的半天为 null
			JSONObject doc = find(c.data.optJSONArray("doctors"), "id", e.optString("id"));
			if (doc == null) throw new ApiError(404, "医生不存在");
			JSONArray items = new JSONArray();
			String last = null;
			for (int i = 0; i < schedules.length(); i++) {
				JSONObject s = schedules.getJSONObject(i);
				if (!doc.optString("id").equals(s.optString("doctor_id")) || s.optString("date").equals(last)) continue;
				last = s.optString("date");
				for (int shift = 1; shift <= 2; shift++) {
					JSONObject one = find(schedules, "id", doc.optString("id") + "_" + last.replace("-", "") + "_" + shift);
					items.put(one != null ? schedule(c, one) : JSONObject.NULL);
				}
			}
			return obj("items", items);
		}
		case 782: { // 一个排班
			JSONObject s = find(schedules, "id", e.optString("sid"));
			if (s == null) throw new ApiError(404, "号源不存在");
			return obj("schedule", schedule(c, s));
		}
		case 1024: { // 预约：占一个号，生成预约记录(未支付)
			JSONObject u = me(c), expect = e.optJSONObject("expect"), patient = e.optJSONObject("patient");
			JSONObject s = expect == null ? null : find(schedules, "id", expect.optString("id"));
			if (s == null) throw new ApiError(404, "号源不存在");
			if (patient == null || patient.optString("name").isEmpty()) throw new ApiError(400, "请选择就诊人");
			JSONArray slots = s.getJSONArray("slots");
			JSONObject slot = null;
			if (expect.has("index")) {
				slot = find(slots, "index", expect.optString("index"));
				if (slot == null) throw new ApiError(404, "号源不存在");
				if (slot.optBoolean("taken")) throw new ApiError(409, "该号已被预约");
			} else {
				for (int i = 0; i < slots.length() && slot == null; i++) if (!slots.getJSONObject(i).optBoolean("taken")) slot = slots.getJSONObject(i);
				if (slot == null) throw new ApiError(409, "该时段已约满");
			}
			slot.put("taken", true);
			JSONObject reg = obj("id", HospitalServer.nextId(c.data, "R"), "user_id", u.optString("user_id"), "schedule_id", s.optString("id"),
					"index", slot.optInt("index"), "password", String.format("%06d", new Random().nextInt(1000000)),
					"created", HospitalServer.now(), "status", 1, "order_status", 0,
					"patient", obj("name", patient.optString("name"), "phone", patient.optString("phone"), "identity_card", patient.optString("identity_card")));
			arr(c.data, "registrations").put(reg);
			return register(c, reg);
		}
		case 1025: { // 我的预约(新的在前)
			JSONObject u = me(c);
			JSONArray regs = arr(c.data, "registrations"), items = new JSONArray();
			for (int i = regs.length() - 1; i >= 0; i--)
				if (u.optString("user_id").equals(regs.getJSONObject(i).optString("user_id"))) items.put(register(c, regs.getJSONObject(i)));
			return obj("items", items);
		}
		case 1026: // 一条预约
			return register(c, mine(c, e));
		case 1028: { // 取消预约：退号，已付的退款，号放回
			JSONObject reg = mine(c, e);
			if (reg.optInt("status") != 1) throw new ApiError(409, "该预约不能取消");
			reg.put("status", 3);
			if (reg.optInt("order_status") == 2) reg.put("order_status", 5);
			JSONObject s = find(schedules, "id", reg.optString("schedule_id"));
			find(s.getJSONArray("slots"), "index", reg.optString("index")).put("taken", false);
			return new JSONObject();
		}
		case 1: { // 支付签名：未支付的有效预约才给
			JSONObject reg = mine(c, e);
			int os = reg.optInt("order_status");
			if (reg.optInt("status") != 1 || !(os == 0 || os == 1 || os == 3)) throw new ApiError(409, "该预约无需支付");
			JSONObject r = register(c, reg);
			String info = "partner=\"2088000000000000\"&seller_id=\"pay@example.com\"&out_trade_no=\"" + reg.optString("id")
					+ "\"&subject=\"挂号费\"&body=\"" + r.getJSONObject("department").optString("name") + " " + r.getJSONObject("doctor").optString("name")
					+ " " + r.getJSONObject("expect").optString("date") + "\"&total_fee=\"" + r.getJSONObject("expect").optString("cost") + "\"&notify_url=\"" + c.base + "api\"&service=\"mobile.securitypay.pay\""
					+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			try { // 替身签名：内容的 SHA-256
				byte[] h = MessageDigest.getInstance("SHA-256").digest(info.getBytes(StandardCharsets.UTF_8));
				// sign_type still names RSA, but the value is only a Base64 SHA-256 digest of the
				// order string, not an RSA signature, so no private key is used or needed.
				info += "&sign=\"" + URLEncoder.encode(Base64.getEncoder().encodeToString(h), "UTF-8") + "\"&sign_type=\"RSA\"";
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
			return obj("sign", info);
		}
		case 2: { // 支付结果上报：order_status "2" 已付, "1" 支付中, "3" 失败, "" 不变
			JSONObject reg = mine(c, e);
			String os = e.optString("order_status");
			if (reg.optInt("status") == 1 && os.matches("\\d+")) reg.put("order_status", Integer.parseInt(os));
			return new JSONObject();
		}
		default:
			return null;
		}
	}

	/** 当前用户的预约(按 entity.id)。 */
	static JSONObject mine(Ctx c, JSONObject e) throws ApiError {
		JSONObject u = me(c), reg = find(c.data.optJSONArray("registrations"), "id", e.optString("id"));
		if (reg == null || !u.optString("user_id").equals(reg.optString("user_id"))) throw new ApiError(404, "预约记录不存在");
		return reg;
	}

	/** ScheduleData 的 JSON：state 1 可约, 2 约满；desc 为剩余号数。 */
	static JSONObject schedule(Ctx c, JSONObject s) throws JSONException {
		JSONObject doc = find(c.data.optJSONArray("doctors"), "id", s.optString("doctor_id"));
		JSONArray slots = s.getJSONArray("slots"), indies = new JSONArray();
		int free = 0;
		for (int i = 0; i < slots.length(); i++) {
			JSONObject x = slots.getJSONObject(i);
			if (!x.optBoolean("taken")) free++;
			indies.put(obj("index", x.optInt("index"), "time", x.optString("time"), "hasTaken", x.optBoolean("taken")));
		}
		return obj("id", s.optString("id"), "date", s.optString("date"), "day", s.optString("day"), "shift", s.optInt("shift"),
				"state", free > 0 ? 1 : 2, "desc", free > 0 ? "余" + free + "号" : "约满", "cost", doc.optString("cost"),
				"serviceFee", doc.optString("serviceFee"), "indies", indies);
	}

	/** RegisterData 的 JSON(也是 1024 的回答，支付页读)。 */
	static JSONObject register(Ctx c, JSONObject reg) throws JSONException {
		JSONObject s = find(c.data.optJSONArray("schedules"), "id", reg.optString("schedule_id"));
		JSONObject doc = find(c.data.optJSONArray("doctors"), "id", s.optString("doctor_id"));
		JSONObject dep = find(c.data.optJSONArray("departments"), "id", doc.optString("dept_id"));
		JSONObject h = find(c.data.optJSONArray("hospitals"), "id", HospitalApi.HID), p = reg.getJSONObject("patient");
		String time = find(s.getJSONArray("slots"), "index", reg.optString("index")).optString("time");
		String cost = doc.optString("cost");
		return obj("id", reg.optString("id"), "password", reg.optString("password"), "created", reg.optString("created"),
				"status", reg.optInt("status"), "order_status", reg.optInt("order_status"), "hospital", obj("name", h.optString("name")),
				"department", obj("name", dep.optString("name")), "doctor", obj("name", doc.optString("name")), "patient", p,
				"expect", obj("date", s.optString("date"), "day", s.optString("day"), "shift", s.optInt("shift"), "time", time,
						"index", reg.optString("index"), "cost", cost, "serviceFee", doc.optString("serviceFee"), "regFee", cost));
	}
}
