/*
 * Lists the signed-in user's appointment records and opens the detail of a tapped record. Each
 * onResume sends request 1025 with no entity, and fillRegisterList turns the reply's "items" array
 * into RegisterData rows, shows either the list or the no-data image, and installs a fresh adapter
 * and click listener. A tap sends request 1026 with that row's id and hands the whole reply to
 * RegisterDetailActivity, adding a "取消预约" right button only for status 1. fillRegisterList relies
 * on the views looked up in renderContentView.
 */
package com.wellebex.lib.activity.gh;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterListActivity extends BaseActivity {

	private ListView reg_list_listview;
	// 未查询到数据的图片
	private ImageView reg_img_no_data;
	/**
	 * Right-button text for the detail screen, rewritten on every row tap: "取消预约" for status 1,
	 * otherwise null.
	 */
	private String reigitTitle = null;
	// 预约状态(1、预约 2、超时未支付取消订单 3、退号 4、违约 7、已取号 9、已就诊 -1、无效
	private String status = "";

	/**
	 * Only inflates the layout and finds the two views; data loading happens in onResume.
	 */
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject param) {
		addMainView(R.layout.activity_reg_list);
		// 初始化控件
		reg_list_listview = (ListView) findViewById(R.id.reg_list_listview);
		reg_img_no_data = (ImageView) findViewById(R.id.reg_img_no_data);

	}

	/**
	 * The request is sent on every resume, not once, so the list is rebuilt whenever this screen
	 * comes back to the foreground, including on return from the detail screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1025);
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					fillRegisterList(json);
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					// The failure text is the reply's "msg" field.
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}
			});

		} catch (Exception e) {
			// Only a JSONException from put can reach here, in which case nothing is sent and the
			// list keeps its previous contents.
			e.printStackTrace();
		}

	}

	// 将数据传递到UI
	public void fillRegisterList(JSONObject json) {
		try {
			List<RegisterData> listData = new ArrayList<RegisterData>();
			JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is cast to JSONObject; an element of another type throws
				// ClassCastException, which the outer catch only prints, leaving the views as they
				// were.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				RegisterData data = new RegisterData(jsonObject);
				listData.add(data);
			}

			// 判断是否有数据
			if (listData != null && listData.size() == 0) {
				// An empty "items" array shows the image and hides the list; the empty adapter is
				// still installed below.
				reg_img_no_data.setVisibility(View.VISIBLE);
				reg_list_listview.setVisibility(View.GONE);
			} else {
				reg_img_no_data.setVisibility(View.GONE);
				reg_list_listview.setVisibility(View.VISIBLE);
			}

			// A new adapter replaces the old one on every call, so rows from an earlier load never
			// linger.
			reg_list_listview.setAdapter(new RegisterAdapter(RegisterListActivity.this, listData));

			// 条目绑定事件
			reg_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row is read from the adapter the list is showing now, so the position
					// always matches the data that was tapped.
					RegisterAdapter regAdapter = (RegisterAdapter) parent.getAdapter();
					RegisterData regData = (RegisterData) regAdapter.getItem(position);

					// Only status 1 (预约) offers cancelling; every other status gets no right
					// button.
					if (regData.getStatus() == 1) {
						reigitTitle = "取消预约";
					} else {
						reigitTitle = null;

					}
					// 点击条目进入预约详情界面；右按钮按这一行定，不随之后点的行变
					final String rightText = reigitTitle;
					try {
						JSONObject jsonReq = new JSONObject();
						JSONObject jsonEntity = new JSONObject();
						JsonUtils.put(jsonEntity, "id", regData.getID());
						// Resulting request: {"request_type":1026,"request_entity":{"id":<row
						// id>}}.
						JsonUtils.put(jsonReq, "request_type", 1026);
						JsonUtils.put(jsonReq, "request_entity", jsonEntity);

						CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

							// The full reply is passed on as a string, titled "预约记录" with a "返回"
							// back button and the right text fixed at tap time.
							@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								// 将数据传送到详情界面显示
								openActivity(makeStyle(RegisterDetailActivity.class, mModuleType, "预约记录", "back", "返回", null, rightText), json.toString());
							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {
								MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 预约记录列表适配器
	public class RegisterAdapter extends CustomListAdapter<RegisterData> {

		public RegisterAdapter(Context context, List<RegisterData> data) {
			super(context, data);
		}

		/**
		 * Drops the item from the adapter's data only; the ListView redraws only after
		 * notifyDataSetChanged.
		 */
		public void delItem(int position) {
			if (mData != null) {
				mData.remove(position);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and every text field is set again below, so no value
			// from its previous row remains shown.
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_reg_list, null);
			}

			// 初始化页面各个控件
			TextView textCredence = (TextView) view.findViewById(R.id.item_reg_list_credence);
			TextView textTime = (TextView) view.findViewById(R.id.item_reg_list_time);
			TextView item_reg_list_hospital = (TextView) view.findViewById(R.id.item_reg_list_hospital);
			TextView item_reg_cord_time = (TextView) view.findViewById(R.id.item_reg_cord_time);
			TextView item_reg_staus = (TextView) view.findViewById(R.id.item_reg_staus);
			TextView item_pay_staus = (TextView) view.findViewById(R.id.item_pay_staus);

			// 获取条目数据
			RegisterData regData = (RegisterData) getItem(position);

			// 向控件填充数据
			textCredence.setText("预约凭证：" + (regData.getPassword() == null ? "" : regData.getPassword()));

			// The shift word is appended later; for example shift 2 yields "就诊时间：<date> <day> 下午",
			// and a shift other than 1 or 2 leaves the trailing space.
			String strTime = "就诊时间：" + regData.getDate() + " " + regData.getDay() + " ";
			String reg_hospital = "预约医院：" + regData.getHospName();
			String reg_time = "下单时间：" + regData.getXdTime();

			// 预约状态(1、预约 2、超时未支付取消订单 3、退号 4、违约 7、已取号 9、已就诊 -1、无效
			switch (regData.getStatus()) {
			case -1:
				status = "无效";
				break;
			case 1:
				status = "预约";
				break;
			case 2:
				status = "超时未支付取消订单";
				break;
			case 3:
				status = "退号";
				break;
			case 4:
				status = "违约";
				break;

			case 7:
				status = "已取号";
				break;

			case 9:
				status = "已就诊";
				break;
			}

			// 支付状态（0未支付，1支付中，2支付完成，3支付失败，4退款中，5退款成功，6退款中，9超时未支付，订单取消）
			String order_status = "";
			// Codes 4 and 6 both show "退款中"; a code not listed leaves the label empty, so the row
			// reads "支付状态：".
			switch (regData.getorder_status()) {
			case 0:
				order_status = "未支付";
				break;
			case 1:
				order_status = "支付中";
				break;
			case 2:
				order_status = "支付完成";
				break;
			case 3:
				order_status = "支付失败";
				break;
			case 4:
				order_status = "退款中";
				break;
			case 5:
				order_status = "退款成功";
				break;
			case 6:
				order_status = "退款中";
				break;
			case 9:
				order_status = "超时未支付，订单取消";
				break;

			}

			// status is the field set by the first switch, not a local variable.
			String reg_staus = "预约状态：" + status;
			String orderStaus = "支付状态：" + order_status;

			item_reg_list_hospital.setText(reg_hospital);
			item_reg_cord_time.setText(reg_time);
			item_reg_staus.setText(reg_staus);
			item_pay_staus.setText(orderStaus);

			// Shift 1 appends "上午" and 2 appends "下午"; any other value appends nothing.
			switch (regData.getShift()) {
			case 1:
				strTime += "上午";
				break;
			case 2:
				strTime += "下午";
				break;
			}
			textTime.setText(strTime);

			return view;
		}
	}

}
