/*
 * Holds a hospital staff member's account profile. It is built from JSON or copied from another
 * instance, edited through setters, and written back with toJson under the keys the JSON
 * constructor reads. The avatar URL is read from and written to a nested "image" object, while the
 * other fields sit at the top level.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号信息类
 */
public class HospitalStaffPersonalData implements Serializable {
	private static final long serialVersionUID = 6353208571018456354L;
	private String name;			//昵称
	private String id;			//id
	private String email;			//邮箱
	private String job_no;			//工号
	private String address;			//地址
	private String mStrAvatarUrl;	// 用户头像
	private String mStrPhone;	// 电话号码
	private int mIntSex;	// 性别
	

	/**
	 * mStrAvatarUrl stays null when there is no "image" object.
	 */
	public HospitalStaffPersonalData(JSONObject jsonObject) {
		JSONObject imageJson = JsonUtils.getJson(jsonObject, "image");
		if (imageJson != null) {
			mStrAvatarUrl = JsonUtils.getStr(imageJson, "url");
		}
		mStrPhone = JsonUtils.getStr(jsonObject, "phone");//电话
		name = JsonUtils.getStr(jsonObject, "name");
		id = JsonUtils.getStr(jsonObject, "id");
		email = JsonUtils.getStr(jsonObject, "email");
		job_no = JsonUtils.getStr(jsonObject, "job_no");
		address = JsonUtils.getStr(jsonObject, "address");
		mIntSex = JsonUtils.getInt(jsonObject, "sex");
	}
	
	/**
	 * Copies all eight fields through the source's getters, so the source must not be null. The
	 * Strings are shared rather than duplicated, which is harmless because String is immutable.
	 */
	public HospitalStaffPersonalData(HospitalStaffPersonalData data) {
		mStrAvatarUrl = data.getAvatarUrl();
		mStrPhone = data.getPhone();
		mIntSex = data.getSex();
		name = data.getName();
		id =data.getId();
		email =data.getEmail();
		job_no = data.getJob_no();
		address = data.getAddress();
	}

	/**
	 * 获取用户头像
	 * 
	 * @return 用户头像
	 */
	public String getAvatarUrl() {
		return mStrAvatarUrl;
	}

	
	/**
	 * 获取用户电话号码
	 */
	public String getPhone() {
		return mStrPhone;
	}

	/**
	 * 设置用户电话号码
	 * 
	 * @param phone
	 *            用户电话号码
	 */
	public boolean setPhone(String phone) {
		// Always returns true; the value is not checked.
		this.mStrPhone = phone;
		return true;
	}
	
	/**
	 * 获取性别
	 *  mIntSex=0女 1男
	 */
	public int getSex() {
		return mIntSex;
	}

	/**
	 * 设置用户性别
	 * 
	 * @param sex
	 *            用户性别
	 */
	public boolean setSex(int sex) {
		this.mIntSex = sex;
		return true;
	}
	/**
	 * Only 0 maps to 女; any other value, not just 1, maps to 男, so 2 also gives 男.
	 */
	public String getSexString() {
		return mIntSex == 0 ? "女" : "男";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getJob_no() {
		return job_no;
	}

	public void setJob_no(String job_no) {
		this.job_no = job_no;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		
		try {
			// The image and phone keys are left out when their fields are null, while sex, name,
			// id, email, address and job_no are always put. On JSONException the trace is printed
			// and the partly built object is returned.
			if(mStrAvatarUrl != null){
				JSONObject jsonImage = new JSONObject();
				jsonImage.put("url", mStrAvatarUrl);
				json.put("image", jsonImage);
			}
			if(mStrPhone != null){
				json.put("phone", mStrPhone);
			}
			json.put("sex", mIntSex);
			json.put("name", name);
			json.put("id", id);
			json.put("email", email);
			json.put("address", address);
			json.put("job_no", job_no);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		return json;
	}
	
}
