/*
 * Shows invite text and a link taken from the opener's data, and draws the link as a 400 by 400 QR
 * code bitmap with zxing.
 */
package com.wellebex.lib.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 推荐给好友：邀请文字、链接和链接的二维码（data为263请求的应答）
 */
public class FriendsActivity extends BaseActivity {

	private static final int QR_SIZE = 400;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_friends);
		JSONObject data = null;
		// If data is missing or is not a JSON object, parsing fails and data stays null.
		try {
			data = new JSONObject(JsonUtils.getStr(json, "data"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = JsonUtils.getStr(data, "url");
		((TextView) findViewById(R.id.scr_friends_text)).setText(JsonUtils.getStr(data, "content"));
		((TextView) findViewById(R.id.scr_friends_url)).setText(url);
		// The QR image is set only when a url exists; makeQRCode may still return null, which
		// leaves the image view empty.
		if (url != null) {
			((ImageView) findViewById(R.id.scr_friends_qr)).setImageBitmap(makeQRCode(url));
		}
	}

	/**
	 * 用zxing把文字画成二维码，失败时返回null
	 */
	private Bitmap makeQRCode(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			// One int per pixel in row-major order: pixel (x, y) sits at y * 400 + x, so (5, 2) is
			// index 805.
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// Set modules become black pixels and all others white.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
