/*
 * Keeps up to four home-screen banner images as PNG files under the app's root file path and reads
 * them back as bitmaps. setBannerImages walks a server item array and downloads each item's image
 * through CloudUtils. On success, the callback copies the downloaded file into the slot matching
 * the item's position and records the item's link with UserManager. showBannerImages only reads
 * what earlier downloads left on disk, so a new image is seen on a later read, not by the caller
 * of setBannerImages.
 */
package com.wellebex.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.FileUtils;
import com.wellebex.medutilities.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页banner图片的本地保存：槽位0..3，保存在 根目录/banner/banner<槽位>.png。
 * 服务器（3081）的新图片下载后替换本地图片，其链接记为新banner，下次启动时生效。
 */
public class BannerImageUtils {

	/**
	 * Caps both how many items are read and the slot indices, so slots run 0..3.
	 */
	private static final int BANNER_COUNT = 4;

	/**
	 * @param index 槽位0..3
	 * @return 本地保存的banner图片，没有时为null
	 */
	public Bitmap showBannerImages(int index) {
		File file = getBannerFile(index);
		// A missing root path (null file) and a missing file both give null.
		if (null == file || !file.exists()) {
			return null;
		}
		// BitmapFactory.decodeFile returns null when the file cannot be decoded, so a damaged file
		// also gives null.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * 下载服务器的banner图片（items: [{"image":{"url"}, "url"}]）保存到本地槽位
	 */
	public void setBannerImages(final Context context, JSONArray items) {
		if (null == items) {
			return;
		}
		// The slot is the item's position, so an item skipped for having no image URL leaves its
		// slot unchanged instead of shifting later items down; e.g. items [a, (no image), c] write
		// slots 0 and 2.
		for (int i = 0; i < items.length() && i < BANNER_COUNT; i++) {
			JSONObject item = items.optJSONObject(i);
			final String link = JsonUtils.getStr(item, "url");
			String imageUrl = JsonUtils.getStr(JsonUtils.getJson(item, "image"), "url");
			if (null == imageUrl || imageUrl.length() == 0) {
				continue;
			}
			// Copied into a final local so the callback, which runs later, captures this
			// iteration's slot.
			final int slot = i;
			CloudUtils.downloadImage(context, imageUrl, new TextResultHandler() {
				@Override
				protected void onSuccess(int statusCode, String filePath) {
					File file = getBannerFile(slot);
					// The link is recorded only when the copy succeeds.
					if (null != file && copyFile(new File(filePath), file)) {
						// UserManager gets a 1-based number: slot 0 is passed as 1.
						UserManager.setNewBanner(context, link, slot + 1);
					}
				}

				// A failed download is ignored; the slot keeps its earlier image.
				@Override
				protected void onFailure(int statusCode, String text) {
				}
			});
		}
	}

	private File getBannerFile(int index) {
		String root = FileUtils.getRootFilePath();
		if (null == root) {
			return null;
		}
		// E.g. index 2 gives <root>/banner/banner2.png.
		return new File(new File(root, "banner"), "banner" + index + ".png");
	}

	private boolean copyFile(File from, File to) {
		// Creates the banner directory on first use.
		to.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at end of stream, which ends the loop.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
