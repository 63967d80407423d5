/*
 * Callback base for JSON requests: request code may call sendSuccessMessage or sendFailureMessage
 * from any thread, and each delivers its matching abstract callback on the main thread.
 */
package com.wellebex.medclientengine.handler;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * 后台服务接口回调（JSON应答）。回调总在主线程执行。
 */
public abstract class JsonResultHandler {

	/**
	 * 请求成功（HTTP 2xx）。
	 */
	protected abstract void onSuccess(int statusCode, JSONObject json);

	/**
	 * 请求失败；json带"msg"。
	 */
	protected abstract void onFailure(int statusCode, JSONObject json);

	/**
	 * 请求路径（相对服务器地址）；null表示默认的"api"。
	 */
	public String serverUrl() {
		// Default is null; a subclass overrides this to send its request to another path.
		return null;
	}

	/**
	 * 在主线程回调onSuccess（已在主线程时直接回调）。
	 */
	public void sendSuccessMessage(final int statusCode, final JSONObject json) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, json);
			}
		});
	}

	/**
	 * 在主线程回调onFailure（已在主线程时直接回调）。
	 */
	public void sendFailureMessage(final int statusCode, final JSONObject json) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, json);
			}
		});
	}

	private static void runOnMainThread(Runnable r) {
		// On the main thread the callback runs inline, before the send method returns; from other
		// threads it is posted and runs later, in posting order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
