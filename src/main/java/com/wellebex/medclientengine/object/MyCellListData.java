/*
 * Describes one queue entry for the current user, built from a JSON object with nested records.
 * The queue id sits at the top level, and the reminder comes from "notifyRecord". The department
 * and doctor names are read from their own objects, the number now being served from
 * "currentRecord", and the user's own status and number from "patientRecord". parseCellListData
 * builds a list of these from an "items" array, and values missing from the JSON keep the Java
 * defaults: 0 for ints and null for strings.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCellListData implements Serializable{
	private static final long serialVersionUID = 3007192544487573045L;
	private String queueId; //排队ID
	private int rmindNumber; // 提醒人数
	private int isClock; // 是否设置了提醒
	private int curNnumber; // 当前号
	private String dep; // 科室
	private String curName; // 当前号码对应姓名
	private int cellState;// 状态
	private int number; //自己当前号
	private String docName;//医生名字

	public MyCellListData(){
		
	}
	
	public MyCellListData(JSONObject jsonObject){
		queueId = JsonUtils.getStr(jsonObject, "id");
		JSONObject notifyJson = JsonUtils.getJson(jsonObject, "notifyRecord");
		// The presence of "notifyRecord" alone decides isClock. With {"notifyRecord":{"num":3}},
		// isClock is 1 and rmindNumber is 3; without it, isClock is 0 and rmindNumber stays 0.
		if(notifyJson != null){
			rmindNumber = JsonUtils.getInt(notifyJson, "num");
			isClock = 1;
		}else{
			isClock = 0;
		}
		JSONObject depJson = JsonUtils.getJson(jsonObject, "department");
		if(depJson != null){
			dep = JsonUtils.getStr(depJson, "name");
		}
		JSONObject curNnumberJson = JsonUtils.getJson(jsonObject, "currentRecord");
		if(curNnumberJson != null){
			// curNnumber stays 0 when there is no "currentRecord".
			curNnumber = JsonUtils.getInt(curNnumberJson, "num");
		}
		JSONObject patientRecordJson = JsonUtils.getJson(jsonObject, "patientRecord");
		// cellState and number are read only when "patientRecord" exists; otherwise both stay 0.
		if(patientRecordJson != null){
			cellState = JsonUtils.getInt(patientRecordJson, "queueStatus");
			number = JsonUtils.getInt(patientRecordJson, "num");
		}
		// curName is taken from the patient nested inside "patientRecord", not from
		// "currentRecord".
		JSONObject patient = JsonUtils.getJson(patientRecordJson, "patient");
		if(patient != null){
			curName = JsonUtils.getStr(patient, "name");
		}
		JSONObject docJson = JsonUtils.getJson(jsonObject, "doctor");
		docName = JsonUtils.getStr(docJson, "name");
	}

	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		return json;
	}
	
	/**
	 * Returns an empty list, never null, when "items" is missing or empty. Each element is cast to
	 * JSONObject and added in array order.
	 */
	public static List<MyCellListData> parseCellListData(JSONObject jsonObject){
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		List<MyCellListData> data = new ArrayList<MyCellListData>();
		if(jsonArray != null && jsonArray.length() != 0){
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject js = (JSONObject)jsonArray.opt(i);
				data.add(new MyCellListData(js));
			}
		}
		return data;
	}

	public String getDep() {
		return dep;
	}

	public void setDep(String dep) {
		this.dep = dep;
	}

	public String getCurName() {
		return curName;
	}

	public void setCurName(String curName) {
		this.curName = curName;
	}

	public int getCurNnumber() {
		return curNnumber;
	}

	public void setCurNnumber(int curNnumber) {
		this.curNnumber = curNnumber;
	}

	public int getRmindNumber() {
		return rmindNumber;
	}

	public void setRmindNumber(int rmindNumber) {
		this.rmindNumber = rmindNumber;
	}

	public int getIsClock() {
		return isClock;
	}

	public void setIsClock(int isClock) {
		this.isClock = isClock;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getCellState() {
		return cellState;
	}

	public void setCellState(int cellState) {
		this.cellState = cellState;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getQueueId() {
		return queueId;
	}

	public void setQueueId(String queueId) {
		this.queueId = queueId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

}
