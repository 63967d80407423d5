/*
 * Sends the text the user typed as feedback with request type 4097, and closes the screen once the
 * server accepts it.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 建议反馈：提交一段文字（请求4097）
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText mContent;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_feedback);
		mContent = (EditText) findViewById(R.id.scr_feedback_content);
		findViewById(R.id.scr_feedback_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The text is trimmed first, so whitespace-only input is refused with a notice and no
		// request is sent.
		String content = mContent.getText().toString().trim();
		if (CommonUtils.isEmptyString(content)) {
			MessageUtils.showMessage(mThis, "反馈内容不能为空！");
			return;
		}
		// The entity holds a single content field with the trimmed text.
		JSONObject jsonEntity = JsonUtils.put(new JSONObject(), "content", content);
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 4097);
		JsonUtils.put(jsonReq, "request_entity", jsonEntity);
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, "感谢您的反馈！");
				// The screen closes only on success; on failure the text stays in the box and the
				// server's msg is shown.
				closeActivity();
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}
}
