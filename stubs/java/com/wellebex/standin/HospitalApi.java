/*
 * Stand-in hospital server (stands in for the hospital cloud's hospital guide service): hospital 769,
 * departments 770/771, doctors 773/774/802, booking phone 778, follow 1035/1036, articles 1280/3074,
 * banners 3081, hospitals by city 3328/3329.
 */
package com.wellebex.standin;

import static com.wellebex.standin.HospitalServer.find;
import static com.wellebex.standin.HospitalServer.me;
import static com.wellebex.standin.HospitalServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalApi {
	/** 本院编号(R.string.hospital_id)。 */
	static final String HID = "1001";

	static JSONObject handle(Ctx c) throws ApiError, JSONException {
		if (!"api".equals(c.path)) return null;
		JSONObject e = c.entity();
		JSONArray deps = c.data.optJSONArray("departments"), docs = c.data.optJSONArray("doctors");
		switch (c.type()) {
		case 769: // 本院信息
			return hospital(find(c.data.optJSONArray("hospitals"), "id", HID));
		case 770: { // 科室列表；operation_type 3 为科室楼层表(只列有楼层的)，带平面图
			boolean floors = c.req.optInt("operation_type") == 3;
			JSONArray items = new JSONArray();
			for (int i = 0; i < deps.length(); i++) {
				JSONObject d = deps.getJSONObject(i);
				if (!floors || !d.optString("address").isEmpty()) items.put(department(d));
			}
			JSONObject ans = obj("items", items);
			if (floors) ans.put("planegraph", find(c.data.optJSONArray("hospitals"), "id", HID).optJSONObject("planegraph"));
			return ans;
		}
		case 771: { // 科室介绍
			JSONObject d = find(deps, "id", e.optString("id"));
			if (d == null) throw new ApiError(404, "科室不存在");
			return department(d);
		}
		case 773: { // 医生详情
			JSONObject d = find(docs, "id", e.optString("id"));
			if (d == null) throw new ApiError(404, "医生不存在");
			return doctor(c, d).put("hid", HID);
		}
		case 774: { // 科室的医生
			JSONArray items = new JSONArray();
			for (int i = 0; i < docs.length(); i++)
				if (docs.getJSONObject(i).optString("dept_id").equals(e.optString("id"))) items.put(doctor(c, docs.getJSONObject(i)));
			return obj("items", items, "hid", HID);
		}
		case 778: // 预约电话
			return obj("type", 1, "tel", find(c.data.optJSONArray("hospitals"), "id", HID).optString("hotline"));
		case 802: { // 医生列表：按科室 deptId、出诊日 schDate、姓名 name 过滤(顶层字段)
			String dept = c.req.optString("deptId"), date = c.req.optString("schDate"), name = c.req.optString("name");
			JSONArray items = new JSONArray();
			for (int i = 0; i < docs.length(); i++) {
				JSONObject d = docs.getJSONObject(i);
				if ((dept.isEmpty() || dept.equals(d.optString("dept_id"))) && d.optString("name").contains(name)
						&& (date.isEmpty() || BookingApi.worksOn(c.data, d.optString("id"), date)))
					items.put(doctorNew(c, d));
			}
			return obj("items", items);
		}
		case 1035: // 关注医生
		case 1036: { // 取消关注
			JSONObject u = me(c);
			String id = e.optString("id");
			if (find(docs, "id", id) == null) throw new ApiError(404, "医生不存在");
			JSONArray f = u.optJSONArray("follows"), nf = new JSONArray();
			for (int i = 0; f != null && i < f.length(); i++) if (!id.equals(f.optString(i))) nf.put(f.optString(i));
			if (c.type() == 1035) nf.put(id);
			u.put("follows", nf);
			return new JSONObject();
		}
		case 1280: // 健康百科
			return articles(c, "health");
		case 3074: // 医院动态(新的在前)
			return articles(c, "news");
		case 3081: { // 首页 4 张横幅
			JSONArray b = c.data.optJSONArray("banners"), items = new JSONArray();
			for (int i = 0; i < b.length(); i++)
				items.put(obj("image", obj("url", b.getJSONObject(i).optString("image")), "url", b.getJSONObject(i).optString("link")));
			return obj("items", items);
		}
		case 3328: { // 城市的医院(没给城市时为本院所在城市)
			String city = e.optString("city");
			if (city.isEmpty()) city = find(c.data.optJSONArray("hospitals"), "id", HID).optString("city");
			JSONArray hs = c.data.optJSONArray("hospitals"), items = new JSONArray();
			for (int i = 0; i < hs.length(); i++) {
				JSONObject h = hs.getJSONObject(i);
				if (city.equals(h.optString("city")))
					items.put(obj("id", h.optString("id"), "name", h.optString("name"), "logo", h.optJSONObject("logo"),
							"app_url", h.optString("app_url").isEmpty() ? null : h.optString("app_url")));
			}
			return obj("items", items);
		}
		case 3329: { // 一家医院
			JSONObject h = find(c.data.optJSONArray("hospitals"), "id", e.optString("id"));
			if (h == null) throw new ApiError(404, "医院不存在");
			return hospital(h);
		}
		default:
			return null;
		}
	}

	static JSONObject hospital(JSONObject h) {
		return obj("id", h.optString("id"), "name", h.optString("name"), "nature", h.optString("nature"), "logo", h.optJSONObject("logo"),
				"address", h.optString("address"), "traffic", h.optString("traffic"), "phone", h.optString("phone"),
				"url", h.optString("url"), "email", h.optString("email"), "description", h.optString("description"),
				"location", h.optJSONObject("location"), "planegraph", h.optJSONObject("planegraph"));
	}

	/** DepartmentData 的 JSON。 */
	static JSONObject department(JSONObject d) {
		return obj("id", d.optString("id"), "name", d.optString("name"), "address", d.optString("address"),
				"cost", d.optString("cost"), "description", d.optString("description"));
	}

	static boolean follows(Ctx c, String docId) {
		JSONObject u = c.user == null ? null : find(c.data.optJSONArray("users"), "user_id", c.user);
		JSONArray f = u == null ? null : u.optJSONArray("follows");
		for (int i = 0; f != null && i < f.length(); i++) if (docId.equals(f.optString(i))) return true;
		return false;
	}

	/** DoctorData 的 JSON(stored 为当前用户是否关注)。 */
	static JSONObject doctor(Ctx c, JSONObject d) {
		JSONObject dep = find(c.data.optJSONArray("departments"), "id", d.optString("dept_id"));
		JSONObject h = find(c.data.optJSONArray("hospitals"), "id", HID);
		return obj("id", d.optString("id"), "name", d.optString("name"), "department", obj("id", dep.optString("id"), "name", dep.optString("name")),
				"title", d.optString("title"), "description", d.optString("description"), "cost", d.optString("cost"),
				"expert", d.optInt("expert"), "hospital", obj("id", h.optString("id"), "name", h.optString("name")),
				"stored", follows(c, d.optString("id")), "image", obj("url", d.optString("image")), "good_at", d.optString("good_at"));
	}

	/** DoctorDataNew 的 JSON(802)。 */
	static JSONObject doctorNew(Ctx c, JSONObject d) {
		JSONObject dep = find(c.data.optJSONArray("departments"), "id", d.optString("dept_id"));
		return obj("docId", d.optString("id"), "name", d.optString("name"), "mediLevel", d.optString("mediLevel"),
				"goodAt", d.optString("good_at"), "resume", d.optString("description"), "sectId", dep.optString("id"),
				"headPhoto", d.optString("image"), "bodyPhoto", d.optString("image"), "title", d.optString("title"),
				"eduLevel", d.optString("eduLevel"), "titleShown", d.optString("title"), "isExpert", d.optInt("expert"),
				"usStoreupFlag", follows(c, d.optString("id")) ? "Y" : "N", "sectName", dep.optString("name"));
	}

	/** MediaArticleListData 的列表：某类文章，按时间新的在前。 */
	static JSONObject articles(Ctx c, String kind) throws JSONException {
		JSONArray a = c.data.optJSONArray("articles");
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) if (kind.equals(a.getJSONObject(i).optString("kind"))) list.add(a.getJSONObject(i));
		list.sort((x, y) -> y.optString("created_time").compareTo(x.optString("created_time")));
		JSONArray items = new JSONArray();
		for (JSONObject x : list)
			items.put(obj("id", x.optString("id"), "title", x.optString("title"), "created_time", x.optString("created_time"),
					"url", "@/articles/" + x.optString("id") + ".html"));
		return obj("items", items);
	}
}
