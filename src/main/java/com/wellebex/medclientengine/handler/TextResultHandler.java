/*
 * Delivers text results, such as a downloaded file's local path, to abstract callbacks on the main
 * thread, whichever thread calls a send method.
 */
package com.wellebex.medclientengine.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台服务接口回调（文本应答，如下载文件的本地路径）。回调总在主线程执行。
 */
public abstract class TextResultHandler {

	/**
	 * 成功；text为结果（下载时为本地文件路径）。
	 */
	protected abstract void onSuccess(int statusCode, String text);

	/**
	 * 失败；text为出错信息。
	 */
	protected abstract void onFailure(int statusCode, String text);

	public void sendSuccessMessage(final int statusCode, final String text) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, text);
			}
		});
	}

	public void sendFailureMessage(final int statusCode, final String text) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, text);
			}
		});
	}

	private static void runOnMainThread(Runnable r) {
		// On the main thread the callback runs before the send method returns; from a worker
		// thread it is queued on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
