/*
 * Maps a doctor record with flat keys to fields and back. The JSON constructor reads fourteen keys
 * named like the fields, parseToList builds one instance per element of an "items" array, and
 * toJson writes the same keys again. Nothing is nested, so no field depends on another object
 * being present. Every field has a getter and a setter, so an instance built with the empty
 * constructor can be filled by hand and then written with toJson.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorDataNew implements Serializable{
	private static final long serialVersionUID = -2709992479757640395L;
	private String docId;
	private String name;
	private String mediLevel;
	private String goodAt;
	private String resume;
	private String sectId;
	private String headPhoto;
	private String bodyPhoto;
	private String title;
	private String eduLevel;
	private String titleShown;
	private int isExpert;
	private String usStoreupFlag;
	private String sectName;
	
	/**
	 * Leaves every String field null and isExpert at 0 until setters are called.
	 */
	public DoctorDataNew(){
		
	}

	public DoctorDataNew(JSONObject jsonObject) {
		docId = JsonUtils.getStr(jsonObject, "docId");
		name = JsonUtils.getStr(jsonObject, "name");// 医生名称
		mediLevel = JsonUtils.getStr(jsonObject, "mediLevel");
		goodAt = JsonUtils.getStr(jsonObject, "goodAt");
		resume = JsonUtils.getStr(jsonObject, "resume");
		sectId = JsonUtils.getStr(jsonObject, "sectId");
		headPhoto = JsonUtils.getStr(jsonObject, "headPhoto");
		bodyPhoto = JsonUtils.getStr(jsonObject, "bodyPhoto");
		title = JsonUtils.getStr(jsonObject, "title");
		eduLevel = JsonUtils.getStr(jsonObject, "eduLevel");
		titleShown = JsonUtils.getStr(jsonObject, "titleShown");
		// isExpert is the only field read as an int; all the others, usStoreupFlag included, are
		// kept as strings.
		isExpert = JsonUtils.getInt(jsonObject, "isExpert");
		usStoreupFlag = JsonUtils.getStr(jsonObject, "usStoreupFlag");
		sectName = JsonUtils.getStr(jsonObject, "sectName");
	}
	/**
	 * Writes every field under the key that the JSON constructor reads.
	 */
	public JSONObject toJson(){
		// JsonUtils.put declares no checked JSONException, which is why no try block is needed
		// here, unlike the toJson methods that call JSONObject.put directly.
		JSONObject json = new JSONObject();
		
		JsonUtils.put(json, "docId", docId);
		JsonUtils.put(json, "name", name);
		JsonUtils.put(json, "mediLevel", mediLevel);
		JsonUtils.put(json, "goodAt", goodAt);
		JsonUtils.put(json, "resume", resume);
		JsonUtils.put(json, "sectId", sectId);
		JsonUtils.put(json, "headPhoto", headPhoto);
		JsonUtils.put(json, "bodyPhoto", bodyPhoto);
		JsonUtils.put(json, "title", title);
		JsonUtils.put(json, "eduLevel", eduLevel);
		JsonUtils.put(json, "titleShown", titleShown);
		JsonUtils.put(json, "isExpert", isExpert);
		JsonUtils.put(json, "usStoreupFlag", usStoreupFlag);
		JsonUtils.put(json, "sectName", sectName);

		return json;
	}
	
	/**
	 * Always returns a list, which is empty when "items" is absent. Elements are cast to
	 * JSONObject and parsed in array order, so list index i matches array index i.
	 */
	public static List<DoctorDataNew> parseToList(JSONObject jsonObject){
		List<DoctorDataNew> list = new ArrayList<DoctorDataNew>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject js = (JSONObject)jsonArray.opt(i);
				DoctorDataNew doctorDataNew = new DoctorDataNew(js);
				list.add(doctorDataNew);
			}
			return list;
		} else {
			return list;
		}
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMediLevel() {
		return mediLevel;
	}

	public void setMediLevel(String mediLevel) {
		this.mediLevel = mediLevel;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getSectId() {
		return sectId;
	}

	public void setSectId(String sectId) {
		this.sectId = sectId;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getBodyPhoto() {
		return bodyPhoto;
	}

	public void setBodyPhoto(String bodyPhoto) {
		this.bodyPhoto = bodyPhoto;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEduLevel() {
		return eduLevel;
	}

	public void setEduLevel(String eduLevel) {
		this.eduLevel = eduLevel;
	}

	public String getTitleShown() {
		return titleShown;
	}

	public void setTitleShown(String titleShown) {
		this.titleShown = titleShown;
	}

	public int getIsExpert() {
		return isExpert;
	}

	/**
	 * Any int is accepted, and toJson writes it unchanged as "isExpert".
	 */
	public void setIsExpert(int isExpert) {
		this.isExpert = isExpert;
	}

	public String getUsStoreupFlag() {
		return usStoreupFlag;
	}

	public void setUsStoreupFlag(String usStoreupFlag) {
		this.usStoreupFlag = usStoreupFlag;
	}

	public String getSectName() {
		return sectName;
	}

	public void setSectName(String sectName) {
		this.sectName = sectName;
	}
	
	
}
