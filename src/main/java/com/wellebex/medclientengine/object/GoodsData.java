/*
 * Represents one goods item parsed from JSON, with a small image, a set of large images and a
 * category name. The JSON constructor reads the flat fields and wraps "imgS" in the nested Image
 * class. It fills imgT through parseGoodsUrlsData and keeps the first large image URL separately
 * in imgUrl. parseGoodsListData applies the constructor to every element of an "items" array, and
 * getJson writes back a subset of the fields.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsData implements Serializable {
	private static final long serialVersionUID = -5436000990460080511L;

	/**
	 * Wraps one image object and keeps only its "url" string; a null JSON object gives a null url.
	 */
	public static class Image implements Serializable {
		private static final long serialVersionUID = -6237852890950536743L;
		private String url;
		public Image(){}
		
		public Image(JSONObject jsonObject){
			url = jsonObject == null ? null : JsonUtils.getStr(jsonObject, "url");
		}
		public String getUrl() {
			return url;
		}
	}

	/**
	 * These empty-string defaults hold only for the no-argument constructor, since the JSON
	 * constructor overwrites every one of them with what JsonUtils returns.
	 */
	private String id = ""; // 产品编号，使用id代替
	private String name = ""; // 产品名称
	private String salePrice = ""; // 售价
	private String desc = "";
	private Integer repNum = null; // 整数 repNum表示回复数 repNum整数。表示多少条回复
	private String url = "";// 商品URL
	private Image imgS = null; // 商品小图
	private Image imgT[] = null; // 商品大图
	private String imgUrl = null; // 商品大图URL
	private String categoryName ="";
	private Integer quantity;
	
	public GoodsData() {
	}

	public GoodsData(JSONObject jsonObject) {
		id = JsonUtils.getStr(jsonObject, "id");
		name = JsonUtils.getStr(jsonObject, "name");
		salePrice = JsonUtils.getStr(jsonObject, "salePrice");
		quantity = JsonUtils.getInt(jsonObject, "quantity");
		desc = JsonUtils.getStr(jsonObject, "desc"); // 描述
		repNum = JsonUtils.getInt(jsonObject, "repNum"); // 整数 repNum表示回复数
															// repNum整数。表示多少条回复
		url = JsonUtils.getStr(jsonObject, "url"); // 商品URL

		// An Image is created even when "imgS" is absent, so after this constructor imgS is never
		// null and only its url may be.
		imgS = new Image(JsonUtils.getJson(jsonObject, "imgS"));
		imgT = parseGoodsUrlsData(jsonObject);
		salePrice = JsonUtils.getStr(jsonObject, "salePrice");
		JSONObject categoryObj = JsonUtils.getJson(jsonObject, "category");
		categoryName = JsonUtils.getStr(categoryObj, "name");
		
		// With imgT [{url:"x"},{url:"y"}], imgUrl becomes "x" while imgT holds both. On an empty
		// array, getJSONObject(0) throws JSONException, which is caught and printed, leaving
		// imgUrl null.
		JSONArray tmpArray = JsonUtils.getJsonArray(jsonObject, "imgT");
		if(tmpArray != null && !"".equals(tmpArray)){
			try {
				imgUrl = JsonUtils.getStr(tmpArray.getJSONObject(0), "url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	public String getImgUrl() {
		return imgUrl;
	}
	/**
	 * Writes id, name, salePrice, desc, repNum, url, imgS and quantity. imgT, imgUrl and
	 * categoryName are not written.
	 */
	public JSONObject getJson()
	{
		JSONObject object = new JSONObject();
		JsonUtils.put(object, "id", id);
		JsonUtils.put(object, "name", name);
		JsonUtils.put(object, "salePrice", salePrice);
		JsonUtils.put(object, "desc", desc); // 描述
		JsonUtils.put(object, "repNum", repNum); // 整数 repNum表示回复数
														// repNum整数。表示多少条回复
		JsonUtils.put(object, "url", url); // 商品URL
		JsonUtils.put(object, "imgS", imgS); 
		JsonUtils.put(object, "quantity", quantity);
		return object;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public String getDesc() {
		return desc;
	}

	public Integer getRepNum() {
		return repNum;
	}

	public String getUrl() {
		return url;
	}

	public Image getImgS() {
		return imgS;
	}

	public Image[] getImgT() {
		return imgT;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	/**
	 * Returns an empty list, never null, when "items" is missing. Each element is cast to
	 * JSONObject and parsed in order.
	 */
	public static List<GoodsData> parseGoodsListData(JSONObject jsonObject) {
		List<GoodsData> list = new ArrayList<GoodsData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject js = (JSONObject) jsonArray.opt(i);
				GoodsData goods = new GoodsData(js);
				list.add(goods);
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Returns null rather than an empty array when "imgT" is absent, unlike the list parser.
	 * Otherwise the array has one Image per element, in order.
	 */
	public static Image[] parseGoodsUrlsData(JSONObject jsonObject) {
		Image[] list = null;
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "imgT");
		if (jsonArray != null) {
			list = new Image[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject js = (JSONObject) jsonArray.opt(i);
				list[i] = new Image(js);
			}
			return list;
		} else {
			return list;
		}
	}

}
