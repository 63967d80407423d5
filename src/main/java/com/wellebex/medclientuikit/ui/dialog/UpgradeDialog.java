/*
 * Shows an update prompt built from the JSON passed at construction: onCreate fills the title and
 * description from its version and desc keys, and the OK button reads url only when clicked. OK
 * asks Android to open that address with ACTION_VIEW and then closes the dialog; cancel only
 * closes it. mJson is read again on each click, so changes to the object after it is passed in
 * still affect the address used.
 */
package com.wellebex.medclientuikit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellebex.medclientuikit.R;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 升级提示：显示新版本说明，"立即升级"用浏览器打开升级地址
 */
public class UpgradeDialog extends Dialog {

	private JSONObject mJson;

	public UpgradeDialog(Context context, JSONObject json) {
		super(context);
		mJson = json;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because Android refuses the
		// request once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_upgrade);

		// With no usable version (missing, JSON null or empty), the title keeps the text from the
		// layout.
		String version = JsonUtils.getStr(mJson, "version");
		if (null != version && version.length() > 0) {
			((TextView) findViewById(R.id.upgrade_title_text)).setText("发现新版本 " + version);
		}
		// The description view always gets text, because an absent or empty desc falls back to the
		// default prompt.
		String desc = JsonUtils.getStr(mJson, "desc");
		((TextView) findViewById(R.id.upgrade_desc_text)).setText(
				(null == desc || desc.length() == 0) ? "有新版本可以升级，是否现在升级？" : desc);

		findViewById(R.id.upgrade_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = JsonUtils.getStr(mJson, "url");
				// Any exception from building or starting the intent, such as no app being able to
				// show the address, is printed and ignored.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs whether or not an activity started, so the dialog closes after OK
				// either way.
				dismiss();
			}
		});
		findViewById(R.id.upgrade_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
