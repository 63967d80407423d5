/*
 * Scans a barcode by asking the camera app for one photo and decoding it with ZXing. onCreate
 * launches the camera only on a fresh start, and onActivityResult decodes the returned bitmap. The
 * activity then finishes with the decoded text under "result", or as cancelled.
 */
package com.wellebex.med.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码：用相机拍一张条码/二维码照片，zxing解码，结果放在"result"中返回
 */
public class CaptureActivity extends Activity {

	private static final int REQUEST_IMAGE_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when the activity is recreated, so a restore during capture does not open a
		// second camera request.
		if (null == savedInstanceState) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_IMAGE_CAPTURE) {
			return;
		}
		String text = null;
		// Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns a small bitmap under "data"; a
		// cancelled capture, missing extras or a missing bitmap all end as RESULT_CANCELED with no
		// toast.
		if (resultCode == RESULT_OK && null != data && null != data.getExtras()) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			if (null != bitmap) {
				text = decode(bitmap);
				if (null == text) {
					Toast.makeText(this, "未识别到条码，请重新扫描", Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (null != text) {
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * @return 条码内容，识别不出时为null
	 */
	private static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, read row by row with a stride of width.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// Any decoding exception, including no barcode found, is caught and turned into null.
			BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new MultiFormatReader().decode(binary).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
