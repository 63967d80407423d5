/*
 * Shows a message either as a short Toast or as a titled dialog whose "确定" button only closes it,
 * since its click listener is null. Both need a Context able to show UI.
 */
package com.wellebex.medclientengine.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息。
 */
public class MessageUtils {

	/**
	 * 以Toast显示。
	 */
	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 以带标题和“确定”按钮的对话框显示。
	 */
	public static void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}
}
