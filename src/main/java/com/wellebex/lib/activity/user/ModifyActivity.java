/*
 * Edits one text field of a PersonalData record and returns the whole record to the caller.
 * renderContentView reads result_type and result_data from the data extra and prefills the input
 * with the matching field. clickRightButton validates the input, writes it back into that field,
 * and finishes with resultType as the result code and the record's JSON under result_data.
 */
package com.wellebex.lib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.object.PersonalData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class ModifyActivity extends BaseActivity
{
	private ClearEditText editContent;
	
	// 0X02 真实姓名
	// 0X05 地址
	// 0X06 公司
	// 0X07 身份证号
	private int resultType = 0;
	
	private PersonalData plData = null;

	@Override
	public void clickRightButton(View v)
	{
		String strContent = editContent.getText().toString().trim();
		// Input is trimmed first, so whitespace-only text counts as empty and keeps the screen
		// open.
		if (CommonUtils.isEmptyString(strContent))
		{
			MessageUtils.showMessage(this, "内容不能为空！");
			editContent.requestFocus();
		}
		else
		{
			Intent intent = new Intent();
			switch (resultType)
			{
				case 2:
					plData.setRealname(strContent);
					break;
				case 5:
					plData.setAddress(strContent);
					break;
				case 6:
					plData.setCompany(strContent);
					break;
				case 7:
					// An invalid ID number shows a message and returns before setResult, leaving
					// the screen open with the old identity kept.
					if(CommonUtils.isValidIDNumber(strContent)){
						plData.setIdentity(strContent);
					}else{
						MessageUtils.showMessage(this, "请输入正确的身份证号码！");
						return;
					}
					break;
				default :;
			}
			// For a type other than 2, 5, 6 or 7 no field changes, yet the unchanged record is
			// still returned.
			intent.putExtra("result_data", plData.toJson().toString());
			setResult(resultType, intent);
			finish();
		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject extraJson)
	{
		addMainView(R.layout.activity_modify);
		editContent = (ClearEditText) findViewById(R.id.modify_content_edit);
		try
		{
			String strData = JsonUtils.getStr(extraJson, "data");
			JSONObject jsonData = new JSONObject(strData);
			resultType = JsonUtils.getInt(jsonData, "result_type");
			JSONObject jsonPersonal = JsonUtils.getJson(jsonData, "result_data");
			plData = new PersonalData(jsonPersonal);
			switch (resultType)
			{
				case 2:
					editContent.setText(plData.getRealname());
					break;
				case 5:
					editContent.setText(plData.getAddress());
					break;
				case 6:
					editContent.setText(plData.getCompany());
					break;
				case 7:
					editContent.setText(plData.getIdentity());
					break;
				default :;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
