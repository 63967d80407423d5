/*
 * Holds one doctor record read from JSON and can write it back. The JSON constructor fills the
 * fields, parseDoctorListData builds a list from an "items" array, and toJson writes the fields
 * under the keys the constructor reads, so its output can be passed back into the constructor.
 * Department and image come from nested objects, while the hospital may arrive either nested or as
 * two flat keys. Setters let callers change fields between parsing and writing, for example the
 * stored flag.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorData implements Serializable {
	private static final long serialVersionUID = -7429153587394612364L;
	private String cost;
	private String depId = null; // 科室Id 
	private String depName = null; // 科室名称 
	private String detail; // 医生描述
	private int expert; // 是否是专家
	private String hosId; 	//医院ID
	private String hosName;	//医院名称
	private String ID = null;// 医生Id
	private String image;
	private String googAt;//擅长
	private boolean isStored;// 是否被收 藏
	private String name; // 医生名称
	private String title; // 医生职称

	public DoctorData() {
		super();
	}

	public DoctorData(JSONObject jsonObject) {
		JSONObject js;

		ID = JsonUtils.getStr(jsonObject, "id");
		name = JsonUtils.getStr(jsonObject, "name");// 医生名称

		// Department fields are set only when a "department" object is present; otherwise depId
		// and depName keep their null initial values.
		js = JsonUtils.getJson(jsonObject, "department");
		if (js != null) {
			depId = JsonUtils.getStr(js, "id");
			depName = JsonUtils.getStr(js, "name");
		}

		title = JsonUtils.getStr(jsonObject, "title");
		detail = JsonUtils.getStr(jsonObject, "description");
		cost  = JsonUtils.getStr(jsonObject, "cost");
		expert = JsonUtils.getInt(jsonObject, "expert");
		// A nested "hospital" object takes priority, and the flat "hid" and "hosName" keys are
		// read only without it. toJson writes the flat form, so a round trip through toJson takes
		// this else branch.
		js = JsonUtils.getJson(jsonObject, "hospital");
		if(js != null){
			hosId = JsonUtils.getStr(js, "id");
			hosName = JsonUtils.getStr(js, "name");
		}else{
			hosId = JsonUtils.getStr(jsonObject, "hid");
			hosName = JsonUtils.getStr(jsonObject, "hosName");
		}
		// false is passed as the default for the "stored" key.
		isStored = JsonUtils.getBoolean(jsonObject, "stored",false);

		// image stays null when there is no "image" object; only its "url" string is kept.
		js = JsonUtils.getJson(jsonObject, "image");
		if(js != null){
			image = JsonUtils.getStr(js, "url");// 图片
		}
		
		googAt = JsonUtils.getStr(jsonObject, "good_at");// 擅长
	}

	/**
	 * Returns an empty list, never null, when "items" is missing. Elements are cast to JSONObject
	 * and parsed in array order.
	 */
	public static List<DoctorData> parseDoctorListData(JSONObject jsonObject) {
		List<DoctorData> listDoctor = new ArrayList<DoctorData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject js = (JSONObject)jsonArray.opt(i);
				DoctorData doctorData = new DoctorData(js);
				listDoctor.add(doctorData);
			}
			return listDoctor;
		} else {
			return listDoctor;
		}
	}
	

	public String getCost() {
		return cost;
	}

	public String getDepId() {
		return depId;
	}

	public String getDepName() {
		return depName;
	}

	public String getDetail() {
		return detail;
	}

	public int getExpert() {
		return expert;
	}

	public String getHosId() {
		return hosId;
	}

	public String getHosName() {
		return hosName;
	}

	public String getID() {
		return ID;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public boolean isStored() {
		return isStored;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setExpert(int expert) {
		this.expert = expert;
	}

	public void setHosId(String hosId) {
		this.hosId = hosId;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public void setStored(boolean isStored) {
		this.isStored = isStored;
	}
 
	/**
	 * Hospital is written flat as "hid" and "hosName", while department and image are written as
	 * nested objects, matching what the constructor reads. If a put throws JSONException, the
	 * trace is printed and the partly filled object is still returned.
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		
		try {
			json.put("id", ID);
			json.put("name", name);
			json.put("cost", cost);
			JSONObject jsonDepartment = new JSONObject();
			jsonDepartment.put("id", depId);
			jsonDepartment.put("name", depName);
			json.put("department", jsonDepartment);
			json.put("hid", hosId);
			json.put("hosName", hosName);
			json.put("title", title);
			json.put("description", detail);
			json.put("expert", expert);
			json.put("stored", isStored);
			JSONObject jsonImage = new JSONObject();
			jsonImage.put("url", image);
			json.put("image", jsonImage);
			json.put("good_at", googAt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}

	public String getGoogAt() {
		return googAt;
	}

	public void setGoogAt(String googAt) {
		this.googAt = googAt;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
}
