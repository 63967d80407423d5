/*
 * Stand-in hospital server (stands in for the hospital's cloud shop, which can't be had here): goods,
 * coupons and Alipay goods orders, the request_type 255 (read) / 254 (create, submit) / 253 (cancel)
 * requests routed on the path "hospitals/<hid>/...". Seed data: stubs/resources/standin/shop.json.
 */
package com.wellebex.standin;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopApi {
	/** goods per page of hospitals/<hid>/goods */
	static final int PAGE = 5;

	public static JSONObject handle(Ctx c) throws ApiError {
		int t = c.type();
		if ((t != 253 && t != 254 && t != 255) || null == c.path || !c.path.startsWith("hospitals/"))
			return null;
		synchronized (c.data) {
			try {
				return route(c, t);
			} catch (JSONException e) {
				throw new ApiError(500, "服务器数据错误");
			}
		}
	}

	static JSONObject route(Ctx c, int t) throws JSONException, ApiError {
		String path = c.path, query = "";
		int qi = path.indexOf('?');
		if (qi >= 0) {
			query = path.substring(qi + 1);
			path = path.substring(0, qi);
		}
		// 去掉 "hospitals/<hid>/" 和末尾的 "/"
		path = path.replaceFirst("^hospitals/[^/]+/", "").replaceFirst("/+$", "");
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : query.split("&"))
			if (kv.contains("="))
				q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		String[] m;
		if (t == 255 && path.equals("goods"))
			return goodsPage(c, q.get("p"));
		if (t == 255 && null != (m = match("goods/([^/]+)", path)))
			return goods(c, goodsById(c, m[0]));
		if (t == 255 && path.equals("coupons")) {
			JSONArray a = new JSONArray();
			JSONArray all = arr(c.data, "coupons");
			for (int i = 0; i < all.length(); i++)
				a.put(coupon(c, all.getJSONObject(i), null));
			return items(a);
		}
		if (t == 255 && null != (m = match("coupons/([^/]+)/takecoupon", path)))
			return takeCoupon(c, m[0]);
		if (t == 255 && path.equals("my/coupons"))
			return myCoupons(c);
		if (t == 254 && path.equals("my/create/order/alipay/business/goods"))
			return createOrder(c);
		if (t == 255 && null != (m = match("my/orders/([^/]+)/sign/alipay", path)))
			return sign(c, order(c, m[0]));
		if (t == 254 && path.equals("my/submit/order/alipay"))
			return submit(c);
		if (t == 255 && null != (m = match("my/orders/([^/]+)", path)))
			return orderJson(c, order(c, m[0]));
		if (t == 253 && null != (m = match("my/orders/([^/]+)", path)))
			return cancel(c, order(c, m[0]));
		if (t == 255 && path.equals("my/orders")) {
			JSONArray a = new JSONArray(), mine = mine(c, "orders");
			for (int i = mine.length() - 1; i >= 0; i--)
				a.put(orderJson(c, mine.getJSONObject(i)));
			return items(a);
		}
		return null;
	}

	// ---- goods ----

	/** one page of goods; nextPageToken is the index of the next page's first item, left out after the last */
	static JSONObject goodsPage(Ctx c, String token) throws JSONException {
		JSONArray all = arr(c.data, "goods"), a = new JSONArray();
		int from = 0;
		try {
			from = Integer.parseInt(token);
		} catch (NumberFormatException e) {
		}
		int to = Math.min(all.length(), from + PAGE);
		for (int i = from; i < to; i++)
			a.put(goods(c, all.getJSONObject(i)));
		return items(a).putOpt("nextPageToken", to < all.length() ? String.valueOf(to) : null);
	}

	static JSONObject goodsById(Ctx c, String id) throws ApiError {
		JSONObject g = find(arr(c.data, "goods"), "id", id);
		if (null == g)
			throw new ApiError(404, "商品不存在");
		return g;
	}

	/** a goods item as GoodsData reads it: the seed item's "img"/"imgs" (file names) turned into imgS/imgT/url */
	static JSONObject goods(Ctx c, JSONObject g) throws JSONException {
		JSONObject o = new JSONObject(g.toString());
		JSONArray imgs = (JSONArray) o.remove("imgs"), imgT = new JSONArray();
		for (int i = 0; i < imgs.length(); i++)
			imgT.put(new JSONObject().put("url", file(c, imgs.getString(i))));
		return o.put("imgS", new JSONObject().put("url", file(c, (String) o.remove("img"))))
				.put("imgT", imgT).put("url", file(c, imgs.getString(0)));
	}

	// ---- coupons ----

	/** a coupon as CouponData reads it: the batch's fields, plus "id" (my coupon's id) when taken */
	static JSONObject coupon(Ctx c, JSONObject batch, String crtId) throws JSONException {
		JSONObject o = new JSONObject(batch.toString());
		o.put("cpIcoonUrl", file(c, (String) o.remove("icon")));
		return null == crtId ? o : o.put("id", crtId);
	}

	static JSONObject takeCoupon(Ctx c, String batchId) throws JSONException, ApiError {
		JSONArray mine = mine(c, "my_coupons");
		JSONObject batch = find(arr(c.data, "coupons"), "cpBatchId", batchId);
		if (null == batch)
			throw new ApiError(404, "优惠券不存在");
		if (null != find(mine, "cpBatchId", batchId))
			throw new ApiError(409, "您已领取过该优惠券");
		String id = nextId(c, "CP");
		mine.put(new JSONObject().put("id", id).put("cpBatchId", batchId));
		return new JSONObject().put("id", id).put("msg", "领取成功");
	}

	/** my coupons not yet used by an order (?t=1) */
	static JSONObject myCoupons(Ctx c) throws JSONException, ApiError {
		JSONArray mine = mine(c, "my_coupons"), a = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			JSONObject my = mine.getJSONObject(i);
			JSONObject batch = find(arr(c.data, "coupons"), "cpBatchId", my.getString("cpBatchId"));
			if (!my.has("order_id") && null != batch)
				a.put(coupon(c, batch, my.getString("id")));
		}
		return items(a);
	}

	// ---- orders ----

	static JSONObject order(Ctx c, String id) throws ApiError {
		JSONObject o = find(mine(c, "orders"), "order_id", id);
		if (null == o)
			throw new ApiError(404, "订单不存在");
		return o;
	}

	/** creates an unpaid order (status 0) for goods[0] x quantity, takes the stock and uses the coupon */
	static JSONObject createOrder(Ctx c) throws JSONException, ApiError {
		JSONObject e = c.entity();
		JSONArray orders = mine(c, "orders");
		JSONObject item = null == e.optJSONArray("goods") ? null : e.optJSONArray("goods").optJSONObject(0);
		if (null == item)
			throw new ApiError(400, "请选择商品");
		JSONObject g = goodsById(c, item.optString("id"));
		int num = Math.max(1, item.optInt("quantity", 1));
		if (g.optInt("quantity") < num)
			throw new ApiError(400, "库存不足");
		double face = 0;
		JSONObject my = null;
		if (!e.optString("coupon").isEmpty()) {
			my = find(mine(c, "my_coupons"), "id", e.optString("coupon"));
			JSONObject batch = null == my ? null : find(arr(c.data, "coupons"), "cpBatchId", my.getString("cpBatchId"));
			if (null == batch || my.has("order_id"))
				throw new ApiError(400, "优惠券不可用");
			face = Double.parseDouble(batch.getString("faceAmount"));
		}
		JSONObject buyer = e.optJSONObject("buyer");
		String id = nextId(c, "O");
		g.put("quantity", g.getInt("quantity") - num);
		if (null != my)
			my.put("order_id", id);
		JSONObject o = new JSONObject().put("order_id", id).put("pay_no", nextId(c, "P")).put("acc_pay_no", "")
				.put("subject", g.getString("name")).put("order_status", "0").put("goods_status", "0")
				.put("coupon", face > 0 ? money(face) : "0.0").put("coupon_id", null == my ? "" : my.getString("id"))
				.put("amount", money(Math.max(0.01, Double.parseDouble(g.getString("salePrice")) * num - face)))
				.put("create_time", now()).put("identity_card", null == buyer ? "" : buyer.optString("identity_card"))
				.put("buyer_name", null == buyer ? "" : buyer.optString("name"))
				.put("goods", new JSONArray().put(new JSONObject().put("id", g.getString("id")).put("quantity", num)));
		orders.put(o);
		return new JSONObject().put("id", id);
	}

	/** the Alipay order-info string for PayTask.pay; no merchant key here, so the sign is the info's SHA-256 */
	static JSONObject sign(Ctx c, JSONObject o) throws JSONException, ApiError {
		String st = o.getString("order_status");
		if (!"0".equals(st) && !"3".equals(st))
			throw new ApiError(400, "订单当前状态不能支付");
		String info = "partner=\"standin\"&seller_id=\"standin\"&out_trade_no=\"" + o.getString("pay_no")
				+ "\"&subject=\"" + o.getString("subject") + "\"&body=\"" + o.getString("subject") + "\"&total_fee=\""
				+ o.getString("amount") + "\"&notify_url=\"" + c.base + "api\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		String sign;
		try {
			sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(info.getBytes("UTF-8")));
		} catch (Exception ex) {
			throw new ApiError(500, "签名失败");
		}
		return new JSONObject().put("payNo", o.getString("pay_no"))
				.put("sign", info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
	}

	/** the Alipay result the client reports: 2 paid, 1 paying, 3 failed */
	static JSONObject submit(Ctx c) throws JSONException, ApiError {
		JSONObject e = c.entity();
		JSONObject o = find(mine(c, "orders"), "pay_no", e.optString("out_trade_no"));
		if (null == o)
			throw new ApiError(404, "订单不存在");
		String st = e.optString("order_status");
		if (!st.matches("[123]"))
			throw new ApiError(400, "支付结果无效");
		o.put("order_status", st);
		if ("2".equals(st))
			o.put("acc_pay_no", "AP" + o.getString("pay_no"));
		return new JSONObject().put("order_status", st).put("order_id", o.getString("order_id"));
	}

	/** closes an unpaid/failed order (status 9), gives back its stock and its coupon */
	static JSONObject cancel(Ctx c, JSONObject o) throws JSONException, ApiError {
		String st = o.getString("order_status");
		if (!"0".equals(st) && !"3".equals(st))
			throw new ApiError(400, "订单当前状态不能取消");
		o.put("order_status", "9");
		JSONObject item = o.getJSONArray("goods").getJSONObject(0), g = find(arr(c.data, "goods"), "id", item.getString("id"));
		if (null != g)
			g.put("quantity", g.getInt("quantity") + item.getInt("quantity"));
		JSONObject my = find(mine(c, "my_coupons"), "id", o.optString("coupon_id"));
		if (null != my)
			my.remove("order_id");
		return new JSONObject().put("msg", "订单已取消");
	}

	/** an order as OrderData reads it: the stored order with its goods filled in from the catalogue */
	static JSONObject orderJson(Ctx c, JSONObject o) throws JSONException, ApiError {
		JSONObject r = new JSONObject(o.toString());
		JSONArray gs = new JSONArray(), items = o.getJSONArray("goods");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			gs.put(goods(c, goodsById(c, item.getString("id"))).put("quantity", item.getInt("quantity")));
		}
		return r.put("goods", gs);
	}

	// ---- helpers, also used by PatientApi ----

	/** the signed-in user's id, or 401 */
	static String me(Ctx c) throws ApiError {
		if (null == c.user)
			throw new ApiError(401, "请先登录");
		return c.user;
	}

	/** the signed-in user's array under data[key][user] (made when missing) */
	static JSONArray mine(Ctx c, String key) throws ApiError {
		String u = me(c);
		try {
			JSONObject byUser = c.data.optJSONObject(key);
			if (null == byUser)
				c.data.put(key, byUser = new JSONObject());
			if (null == byUser.optJSONArray(u))
				byUser.put(u, new JSONArray());
			return byUser.optJSONArray(u);
		} catch (JSONException e) {
			throw new ApiError(500, "服务器数据错误");
		}
	}

	static JSONArray arr(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		return null == a ? new JSONArray() : a;
	}

	/** the first object of a whose key k is v */
	static JSONObject find(JSONArray a, String k, String v) {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (null != o && null != v && v.equals(o.optString(k, null)))
				return o;
		}
		return null;
	}

	static JSONObject items(JSONArray a) throws JSONException {
		return new JSONObject().put("items", a);
	}

	/** the groups of regex when it matches the whole s, else null */
	static String[] match(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		if (!m.matches())
			return null;
		String[] g = new String[m.groupCount()];
		for (int i = 0; i < g.length; i++)
			g[i] = m.group(i + 1);
		return g;
	}

	/** a new id "<prefix><n>", n from the store's counter "shop_seq" */
	static String nextId(Ctx c, String prefix) throws JSONException {
		int n = c.data.optInt("shop_seq", 1000) + 1;
		c.data.put("shop_seq", n);
		return prefix + n;
	}

	/** the URL of the PNG stubs/resources/files/<name>.png */
	static String file(Ctx c, String name) {
		return c.base + "files/" + name + ".png";
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
