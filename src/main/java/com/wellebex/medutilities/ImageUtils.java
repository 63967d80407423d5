/*
 * Loads remote images into ImageViews and reshapes bitmaps. loadImage hands the URL to
 * CloudUtils.downloadImage. On success the handler's text is used as a local file path: the file
 * is decoded, optionally given rounded corners and set on the view. A failure leaves the view as
 * it was. Both shape helpers draw the mask first and then paint the source with SRC_IN, so only
 * pixels inside the mask remain on a transparent ARGB_8888 canvas.
 */
package com.wellebex.medutilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;

/**
 * 图片工具。
 */
public class ImageUtils {

	/**
	 * 下载图片并显示；cornerRadius大于0时显示为圆角（像素）。
	 */
	public static void loadImage(Context context, String url, final int cornerRadius, final ImageView imageView) {
		// Nothing is requested for an empty URL or a null view; context is passed on unchecked.
		if (CommonUtils.isEmptyString(url) || imageView == null) {
			return;
		}
		CloudUtils.downloadImage(context, url, new TextResultHandler() {
			@Override
			protected void onSuccess(int statusCode, String text) {
				// A file that cannot be decoded yields null, and the view is then left unchanged.
				Bitmap bitmap = decodeBitmapFromImageFile(text);
				if (bitmap != null) {
					// A radius of 0 or below keeps square corners; the value is in pixels.
					if (cornerRadius > 0) {
						bitmap = getRoundedCornerBitmap(bitmap, cornerRadius);
					}
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			protected void onFailure(int statusCode, String text) {
			}
		});
	}

	/**
	 * 医生头像：同loadImage。
	 */
	public static void loadDocImage(Context context, String url, int cornerRadius, ImageView imageView) {
		loadImage(context, url, cornerRadius, imageView);
	}

	/**
	 * 从文件解码图片；路径为空或解码失败时返回null。
	 */
	public static Bitmap decodeBitmapFromImageFile(String filePath) {
		if (CommonUtils.isEmptyString(filePath)) {
			return null;
		}
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 取中间的正方形裁成圆形。
	 */
	public static Bitmap getCircledBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The shorter side sets the square, and the source is cropped around its centre. For
		// example, a 200×100 bitmap gives size 100, left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is the mask, so it is drawn before the transfer mode is set, using normal
		// painting.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	private static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		// The output has the same size as the input, and corners outside the rounded rectangle
		// stay transparent. One radius is used for both axes.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
