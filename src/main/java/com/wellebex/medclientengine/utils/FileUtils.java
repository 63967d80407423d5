/*
 * Keeps the app's files directory path in static state; setRootFilePathWithOutMkdir must run
 * before getRootFilePath returns a usable path.
 */
package com.wellebex.medclientengine.utils;

import android.content.Context;

/**
 * 本地文件根目录。
 */
public class FileUtils {

	private static String mRootFilePath = null;

	/**
	 * 记住应用的文件目录作为根目录（不创建子目录）。
	 */
	public static void setRootFilePathWithOutMkdir(Context context) {
		mRootFilePath = context.getFilesDir().getPath();
	}

	/**
	 * 根目录；setRootFilePathWithOutMkdir之前为null。
	 */
	public static String getRootFilePath() {
		return mRootFilePath;
	}
}
