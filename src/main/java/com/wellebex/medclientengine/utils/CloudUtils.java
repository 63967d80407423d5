/*
 * Sends JSON requests to the hospital server and downloads images, each on a new background
 * thread. sendRequests POSTs the body with the stored cookie, saves any Set-Cookie from the reply,
 * parses the body as JSON and hands it to the handler on the main thread after dismissing the
 * progress dialog; a successful reply to request type 260 also updates AppConfig's version
 * parameters. downloadImage saves a file in the cache directory and reports its path, which
 * downloadHospitalImage decodes into an ImageView. gotoSignin opens the sign-in screen by class
 * name.
 */
package com.wellebex.medclientengine.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 与医院服务器通讯：请求在后台线程以HTTP POST发出，应答在主线程回调。
 */
public class CloudUtils {

	private static final String MSG_NETWORK_ERROR = "网络连接失败";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * 发送请求：POST 服务器地址+("api"或handler.serverUrl())，请求体为jsonReq。
	 * 2xx应答交onSuccess，其他交onFailure（json带"msg"，网络或解析错误时状态码为0）。
	 * isForeground且context是Activity时，等待期间显示进度框。handler可为null。
	 */
	public static void sendRequests(final Context context, boolean isForeground, final JSONObject jsonReq,
			final JsonResultHandler handler) {
		String path = handler == null ? null : handler.serverUrl();
		// A null handler or a null serverUrl both fall back to "api", so the URL becomes the
		// hospital server address followed by "/api".
		final String url = UrlConfig.getHospitalServerUrl(context) + "/" + (path == null ? "api" : path);
		// The dialog is shown on the calling thread before the worker starts, so a foreground
		// request must be made from the main thread.
		final ProgressDialog dialog = isForeground ? showProgress(context) : null;

		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				JSONObject json;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					String cookie = AppConfig.getCookie(context);
					if (cookie != null && cookie.length() > 0) {
						conn.setRequestProperty("Cookie", cookie);
					}
					OutputStream out = conn.getOutputStream();
					out.write(jsonReq.toString().getBytes("UTF-8"));
					out.close();

					status = conn.getResponseCode();
					// The cookie is saved before the body is read, so it is kept even when the
					// body later fails to parse.
					keepCookie(context, conn);
					// Error statuses read the error stream because getInputStream throws for them;
					// a missing error stream gives an empty body and so an empty JSON object.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					String body = in == null ? "" : new String(readAll(in), "UTF-8").trim();
					conn.disconnect();
					// A reply that is not JSON throws here and lands in the catch, so a server
					// answer such as an HTML error page is reported as status 0 with the
					// network-error message.
					json = body.length() == 0 ? new JSONObject() : new JSONObject(body);
				} catch (Exception e) {
					e.printStackTrace();
					status = 0;
					json = JsonUtils.put(new JSONObject(), "msg", MSG_NETWORK_ERROR);
				}

				final int statusCode = status;
				final JSONObject result = json;
				// Posting to the main looper runs the dialog dismissal and the handler on the UI
				// thread whichever thread started the request.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						dismissProgress(dialog);
						// Only 200–299 counts as success; a 401 carrying {"msg":...} goes to
						// sendFailureMessage with 401 and that object.
						boolean success = statusCode >= 200 && statusCode < 300;
						// 升级检查的应答带版本参数，供AppConfig.versionParamInteger使用
						if (success && JsonUtils.getInt(jsonReq, "request_type") == 260
								&& JsonUtils.getJson(result, "params") != null) {
							AppConfig.setVersionParams(context, JsonUtils.getJson(result, "params"));
						}
						if (handler == null) {
							return;
						}
						if (success) {
							handler.sendSuccessMessage(statusCode, result);
						} else {
							handler.sendFailureMessage(statusCode, result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 下载url到缓存目录下的文件，成功时onSuccess(200, 文件路径)，失败时onFailure(状态码, 信息)。
	 */
	public static void downloadImage(final Context context, final String url, final TextResultHandler handler) {
		if (CommonUtils.isEmptyString(url)) {
			if (handler != null) {
				handler.sendFailureMessage(0, "图片地址为空");
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String path = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						byte[] data = readAll(conn.getInputStream());
						// The file name is the URL's hash in hex: a hash of -1 gives img_ffffffff,
						// so one URL always maps to one cache file.
						File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
						// 先写临时文件再改名，同一地址并发下载时不会读到写了一半的文件
						File tmp = File.createTempFile("dl_", ".tmp", context.getCacheDir());
						FileOutputStream out = new FileOutputStream(tmp);
						out.write(data);
						out.close();
						if (tmp.renameTo(file)) {
							path = file.getPath();
						} else {
							// If the rename fails, the temporary file's path is reported instead,
							// so the caller still gets the downloaded data.
							path = tmp.getPath();
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					status = 0;
				}
				// Callbacks are made directly on this worker thread; unlike sendRequests, nothing
				// here posts them to the main looper.
				if (handler == null) {
					return;
				}
				if (path != null) {
					handler.sendSuccessMessage(status, path);
				} else {
					// Status 0 means an exception such as a timeout; a non-200 reply such as 404
					// keeps its status and gets the download-failed text.
					handler.sendFailureMessage(status, status == 0 ? MSG_NETWORK_ERROR : "下载失败");
				}
			}
		}).start();
	}

	/**
	 * 医院logo：先显示默认图，下载成功后显示下载的图。
	 */
	public static void downloadHospitalImage(Context context, String url, final ImageView imageView, int defaultResId) {
		// The view shows the default image until a download succeeds; a failed download leaves the
		// default in place.
		imageView.setImageResource(defaultResId);
		downloadImage(context, url, new TextResultHandler() {
			@Override
			protected void onSuccess(int statusCode, String text) {
				Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(text);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			protected void onFailure(int statusCode, String text) {
			}
		});
	}

	/**
	 * 打开登录界面（UserSigninActivity）。
	 */
	public static void gotoSignin(Context context) {
		try {
			// The class is looked up by name at run time; if it cannot be found, the exception is
			// printed and nothing opens.
			Class<?> cls = Class.forName("com.wellebex.lib.activity.user.UserSigninActivity");
			JSONObject json = new JSONObject();
			json.put("start", cls.getName());
			CommonUtils.makeHeaderStyle(0, "登录", null, "back", null, null, null, json);
			Intent intent = new Intent(context, cls);
			intent.putExtra("json", json.toString());
			if (!(context instanceof Activity)) {
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// non-Activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存应答的Set-Cookie（只取name=value部分）。
	 */
	private static void keepCookie(Context context, HttpURLConnection conn) {
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null && setCookie.length() > 0) {
			// Only the part before the first ';' is stored, so "sid=abc; Path=/; HttpOnly" becomes
			// "sid=abc"; getHeaderField returns a single value, so one cookie is kept.
			AppConfig.setCookie(context, setCookie.split(";")[0].trim());
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static ProgressDialog showProgress(Context context) {
		// Returns null for a non-Activity context, a finishing Activity or a show that throws;
		// dismissProgress accepts that null.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return null;
		}
		try {
			return ProgressDialog.show(context, null, "请稍候…");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void dismissProgress(ProgressDialog dialog) {
		if (dialog == null) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
