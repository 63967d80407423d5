/*
 * Stand-in hospital server (stands in for the hospital cloud's account service): sign-in 256/257/258,
 * sign-out 259, upgrade check 260, invitation 263, sign-up 515, my data 516/517, user info 2050,
 * feedback 4097. Users live in data "users".
 */
package com.wellebex.standin;

import static com.wellebex.standin.HospitalServer.arr;
import static com.wellebex.standin.HospitalServer.find;
import static com.wellebex.standin.HospitalServer.me;
import static com.wellebex.standin.HospitalServer.obj;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
	static JSONObject handle(Ctx c) throws ApiError, JSONException {
		if (!"api".equals(c.path)) return null;
		JSONObject e = c.entity();
		switch (c.type()) {
		case 256: // 匿名登录
			return new JSONObject();
		case 257: { // 账号登录(病人 username，医生 job_no)
			String account = e.has("username") ? e.optString("username") : e.optString("job_no");
			if (account.isEmpty() || e.optString("password").isEmpty()) throw new ApiError(400, "请输入账号和密码");
			JSONObject u = find(c.data.optJSONArray("users"), "account", account);
			if (u == null || !u.optString("password").equals(e.optString("password"))) throw new ApiError(401, "账号或密码错误");
			return signin(u);
		}
		case 258: { // QQ 登录：按 openid 找用户，没有就建一个
			String openid = e.optString("openid");
			if (openid.isEmpty() || e.optString("access_token").isEmpty()) throw new ApiError(400, "QQ授权无效");
			JSONObject u = find(c.data.optJSONArray("users"), "openid", openid);
			if (u == null) {
				u = obj("user_id", HospitalServer.nextId(c.data, "u"), "openid", openid, "account", "", "password", "",
						"real_name", "", "nickname", "QQ用户", "phone", "");
				arr(c.data, "users").put(u);
			}
			return signin(u);
		}
		case 259: // 退出(会话由服务器删除)
			return new JSONObject();
		case 260: { // 升级检查：客户端版本低于 curUpVersion 才给 url
			JSONObject up = c.data.optJSONObject("upgrade");
			int cur = up.optInt("curUpVersion");
			boolean isUp = e.optInt("version") < cur;
			return obj("curUpVersion", cur, "version", up.optString("version"), "desc", up.optString("desc"),
					"url", isUp ? up.optString("url") : "", "isUp", isUp ? 1 : 0, "params", up.optJSONObject("params"));
		}
		case 263: { // 邀请好友
			JSONObject inv = c.data.optJSONObject("invitation");
			if (inv == null) return obj("result", false); // 没有邀请
			return obj("result", true, "content", inv.optString("text"), "url", inv.optString("url"));
		}
		case 515: { // 注册(昵称或真实姓名+身份证)
			String phone = e.optString("phone");
			if (phone.isEmpty() || e.optString("password").isEmpty()) throw new ApiError(400, "请输入手机号和密码");
			if (find(c.data.optJSONArray("users"), "account", phone) != null) throw new ApiError(409, "该手机号已注册");
			String name = e.has("realname") ? e.optString("realname") : e.optString("nickname");
			JSONObject u = obj("user_id", HospitalServer.nextId(c.data, "u"), "account", phone, "password", e.optString("password"),
					"real_name", name, "nickname", name, "phone", phone, "identity_card", e.optString("identity_card"),
					"address", "", "company", "", "follows", new org.json.JSONArray());
			arr(c.data, "users").put(u);
			return signin(u);
		}
		case 516: // 我的资料
			return personal(me(c));
		case 517: { // 保存我的资料(PersonalData)
			JSONObject u = me(c);
			u.put("real_name", e.optString("realname", u.optString("real_name")));
			for (String k : new String[] { "identity_card", "address", "company" }) u.put(k, e.optString(k, u.optString(k)));
			return new JSONObject();
		}
		case 2050: { // 用户信息(头像)
			JSONObject u = me(c);
			return obj("result", true, "id", u.optString("user_id"), "nickname", u.optString("nickname"),
					"image", obj("url", u.optString("avatar", "@/files/avatar.png")));
		}
		case 4097: { // 建议反馈
			String content = e.optString("content").trim();
			if (content.isEmpty()) throw new ApiError(400, "请输入反馈内容");
			arr(c.data, "feedback").put(obj("user", c.user, "content", content, "time", HospitalServer.now()));
			return new JSONObject();
		}
		default:
			return null;
		}
	}

	/** 登录回答：id 由服务器记入会话。 */
	static JSONObject signin(JSONObject u) {
		return obj("id", u.optString("user_id"), "nickname", u.optString("nickname"), "realname", u.optString("real_name"),
				"identity_card", u.optString("identity_card"), "phone", u.optString("phone"));
	}

	/** PersonalData 的 JSON。 */
	static JSONObject personal(JSONObject u) {
		return obj("realname", u.optString("real_name"), "identity_card", u.optString("identity_card"),
				"address", u.optString("address"), "company", u.optString("company"));
	}
}
