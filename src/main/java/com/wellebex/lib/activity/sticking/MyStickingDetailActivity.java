/*
 * Shows the detail of one order. It reads order_id from the intent's "data" JSON and fetches the
 * order from the server with request_type 255. The response fills the text views, draws a CODE_128
 * barcode of the order id, loads the first goods image and chooses which action buttons to show
 * based on the order status. The cancel button sends request_type 253 to the same order URL and
 * closes the screen when that succeeds. The operate button opens StickingPayActivity with the
 * fetched order JSON.
 */
package com.wellebex.lib.activity.sticking;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.sticking.payutil.StickingPayActivity;
import com.wellebex.lib.util.Util;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.OrderData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStickingDetailActivity extends BaseActivity{
	private Button btnCancel,btnOperate;
	private TextView tvStickingName, tvState, tvSalePrice, tvCount, tvOrderId, tvGoodsName, tvQuantity,tvBuyerName,tvCoupon,tvAmount,tvCreateTime,tvPayNo,tvIdentity;
	private ImageView iv_logo, bar_code;
	/**
	 * orderId is read from the intent before initData runs. Both the load request and the cancel
	 * request build their URL from it.
	 */
	private String orderId, payNo;
	/**
	 * jsonData is the parsed intent payload. jsonOrder is the server's order response with an
	 * extra "access" key, handed to the pay screen.
	 */
	private JSONObject jsonData,jsonOrder;
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject intentData) {
		addMainView(R.layout.activity_mysticking_detail);
		tvStickingName = (TextView) findViewById(R.id.mysticking_detail_sticking_name);
		tvState = (TextView) findViewById(R.id.mysticking_detail_state);
		tvSalePrice = (TextView) findViewById(R.id.mysticking_detail_coupon_price);
		tvCount = (TextView) findViewById(R.id.mysticking_detail_coupon_amount);
		tvPayNo = (TextView) findViewById(R.id.mysticking_confirm_name_text);
		tvOrderId = (TextView) findViewById(R.id.mysticking_detail_goods_id_text);
		tvGoodsName = (TextView) findViewById(R.id.mysticking_detail_name_text);
		tvQuantity = (TextView) findViewById(R.id.mysticking_detail_num_text);
		tvBuyerName = (TextView) findViewById(R.id.mysticking_detail_person_name_text);
		tvCoupon = (TextView) findViewById(R.id.mysticking_detail_coupon_text);
		tvAmount = (TextView) findViewById(R.id.mysticking_detail_price_text);
		tvCreateTime = (TextView) findViewById(R.id.mysticking_detail_time_text);
		bar_code = (ImageView) findViewById(R.id.mysticking_detail_id_code);
		iv_logo = (ImageView) findViewById(R.id.mysticking_detail_image);
		tvIdentity = (TextView) findViewById(R.id.mysticking_detail_identity);
		btnCancel = (Button) findViewById(R.id.mysticking_detail_cancel_btn);
		// Cancel posts to the same hospitals/{id}/my/orders/{orderId} URL as the load request,
		// only with request_type 253. On success it shows the server's "msg" text and finishes the
		// activity.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {
					JSONObject jsonReq = new JSONObject();
					JSONObject jsonEnt = new JSONObject();
					jsonEnt.put("model", "pay");

					jsonReq.put("request_entity", jsonEnt);
					jsonReq.put("request_type", 253);
					CloudUtils.sendRequests(mThis, true, jsonReq,
							new JsonResultHandler() {

								@Override
								public String serverUrl() {
									return "hospitals/"
											+ AppConfig
													.getHospitalID(mThis)
											+ "/my/orders/" + orderId;
								}

								@Override
								protected void onSuccess(int statusCode,
										JSONObject jsonData) {
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(jsonData,
													"msg"));
									finish();
								}

								@Override
								protected void onFailure(int statusCode,
										JSONObject json) {
									MessageUtils.showMessage(mThis,
											"网络请求失败！");
								}
							});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		btnOperate = (Button) findViewById(R.id.mysticking_detail_operate_btn);
		btnOperate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Passes the order JSON as the intent data, including the access=fromOrderDetail
				// marker added in initData.
				openActivity(makeStyle(StickingPayActivity.class,mModuleType,"贴敷专区","back","返回",null,null), jsonOrder.toString());
			}
		});
		/*2 获取意图数据
		 */
		String strData = JsonUtils.getStr(intentData, "data");
		// If the payload is not valid JSON, orderId stays null. initData still runs, and string
		// concatenation puts "null" into the URL.
		try {
			jsonData = new JSONObject(strData);
			orderId = JsonUtils.getStr(jsonData, "order_id");
			payNo = JsonUtils.getStr(jsonData, "pay_no");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/*3 初始化数据
		 * */
		initData();
	}
	
	/**
	 * Sends one asynchronous load request. All view filling happens in the success callback, so
	 * the screen stays blank until the response arrives.
	 */
	private void initData() {
		try {
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEnt = new JSONObject();
			jsonEnt.put("model", "pay");

			jsonReq.put("request_entity", jsonEnt);
			jsonReq.put("request_type", 255);
			CloudUtils.sendRequests(mThis, true, jsonReq,
					new JsonResultHandler() {

						@Override
						public String serverUrl() {
							return "hospitals/"
									+ AppConfig
											.getHospitalID(mThis)
									+ "/my/orders/" + orderId;
						}

						@Override
						protected void onSuccess(int statusCode,
								JSONObject jsonData) {
							// Keeps the raw response so the operate button can forward it. The
							// "access" key tells the pay screen where it was opened from.
							jsonOrder = jsonData;
							try {
								jsonOrder.put("access", "fromOrderDetail");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							OrderData orderData = new OrderData(jsonData);
							tvStickingName.setText(orderData.getSubject());

							/*
							 * 数字转文字
							 */
							tvState.setText("（"+ Util.parseStatus(orderData
											.getOrder_status(),
											orderData.getGoods_status())+"）");
							// Price, quantity and image all come from the first goods entry only.
							// Any later entries in the list are not shown.
							tvSalePrice.setText(orderData.getListGoods().get(0).getSalePrice());
							tvCount.setText("x"+ orderData.getListGoods().get(0).getQuantity().toString());
							tvOrderId.setText(orderData.getOrder_id());
							// The barcode encodes the same order id that is shown as text.
							generateBarCodeByID(orderData.getOrder_id());
							tvPayNo.setText(orderData.getAcc_pay_no());
							tvGoodsName.setText(orderData.getSubject());
							tvQuantity.setText(orderData.getListGoods().get(0).getQuantity().toString());
							// Uses the user's real name, or the nickname when the real name is
							// null or empty.
							String realName = UserManager.getRealname(mThis);
							if (realName == null || "".equals(realName)) {
								realName = UserManager.getNickname(mThis);
							}
							tvBuyerName.setText(realName);
							// This is an exact string match, so only null or "0.0" shows "未使用".
							// For example, "5.0" becomes "优惠券减免￥5.0".
							if (orderData.getCoupon() == null
									|| "0.0".equals(orderData.getCoupon())) {
								tvCoupon.setText("未使用");
							} else {
								tvCoupon.setText("优惠券减免￥"+orderData.getCoupon());
							}
							tvAmount.setText("￥"+orderData.getAmount());
							
							tvCreateTime.setText(orderData.getCreate_time());

							String url = orderData.getListGoods().get(0).getImgUrl();
							// Downloads only when a URL is present. The logo is made visible as
							// soon as the download succeeds, even if decoding returns null.
							// Download failures are ignored.
							if (!CommonUtils.isEmptyString(url)) {
								CloudUtils
										.downloadImage(
												MyStickingDetailActivity.this,
												url,
												new TextResultHandler() {

													@Override
													public void onSuccess(
															int statusCode,
															String filePath) {
														iv_logo.setVisibility(View.VISIBLE);
														Bitmap imageBitmap = ImageUtils
																.decodeBitmapFromImageFile(filePath);
														if (imageBitmap != null)
															iv_logo.setImageBitmap(imageBitmap);
													}

													@Override
													public void onFailure(
															int statusCode,
															String response) {

													}
												});
							}
							String idcard = orderData.getIdentity_card();
							tvIdentity.setText(idcard);
							// Status "0" or "3" shows both buttons. Status "1" hides both. Status
							// "2" (when goods_status is "0") and status "6" hide both buttons and
							// also relabel cancel as "退款". Any other status hides both.
							if ("0".equals(orderData.getOrder_status())||"3".equals(orderData.getOrder_status())) {
								btnCancel.setVisibility(View.VISIBLE);
								btnOperate.setVisibility(View.VISIBLE);
							} else if ("1".equals(orderData.getOrder_status())) {
								btnCancel.setVisibility(View.GONE);
								btnOperate.setVisibility(View.GONE);
							} else if ("2".equals(orderData.getOrder_status())) {
								if ("0".equals(orderData.getGoods_status())) {
									btnCancel.setVisibility(View.GONE);
									btnCancel.setText("退款");
									btnOperate.setVisibility(View.GONE);
								} else {
									btnCancel.setVisibility(View.GONE);
									btnOperate.setVisibility(View.GONE);
								}
							} else if ("6".equals(orderData.getOrder_status())) {
								btnCancel.setVisibility(View.GONE);
								btnCancel.setText("退款");
								btnOperate.setVisibility(View.GONE);
							} else {
								btnCancel.setVisibility(View.GONE);
								btnOperate.setVisibility(View.GONE);
							}
						}

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis,
									"网络请求失败！");
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成条形码
	 * 
	 * @param contents
	 *            条形码中包含的文本信息
	 */
	public Bitmap CreateOneDCode(String contents) throws WriterException {

		// 生成条形码BitMatrix对象
		BitMatrix matrix = new MultiFormatWriter().encode(contents,
				BarcodeFormat.CODE_128, 3000,
				500);

		// 二维矩阵转为一维像素数组
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// A new int array is all zeros, which is fully transparent in ARGB_8888. Only the set
		// modules are painted opaque black.
		int[] pixels = new int[width * height];

		// Each matrix cell maps to index y * width + x in row-major order. For example, with width
		// 3000 the cell x=10, y=2 lands at index 6010.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		// 通过像素数组生成bitmap
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Does nothing for a null or empty id. If encoding throws, the error is only logged and the
	 * image view keeps whatever it showed before.
	 */
	private void generateBarCodeByID(String contents) {
		Bitmap bmpBarCode = null;
		if (contents != null && !"".equals(contents)) {
			try {
				bmpBarCode = CreateOneDCode(contents);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		if (bmpBarCode != null) {
			bar_code.setImageBitmap(bmpBarCode);
		}
	}
}
