/*
 * Shows one hospital's details from the JSON string under "data" in the extras. The name, logo,
 * address, route and phone fill the header, and three rows lead to further screens. The map and
 * nearby-services rows are wired only when the hospital JSON has a "location" object, and both
 * pass that object on. The floor row first sends a request, then forwards the server reply merged
 * with the "planegraph" object. Any exception inside the try block stops every step after it, so
 * later rows can be left without listeners.
 */
package com.wellebex.lib.activity.hospital;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description : 医院导航二级菜单界面
 */
public class HospitalNavigationActivity extends BaseActivity
{
	/**
	 * View references looked up once in renderContentView; the anonymous listeners and the logo
	 * callback below use them after that method returns.
	 */
	private ImageView imgHead;
	private RelativeLayout mapRel;
	private TextView txtName;
	private TextView txtAddress;
	private TextView txtBus;
	private TextView txtTel;
	private RelativeLayout floorRel;
	private RelativeLayout aroundRel;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject extra)
	{
		// 添加主界面
		addMainView(R.layout.activity_hospital_navigation);

		imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);
		txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
		txtAddress = (TextView) findViewById(R.id.hospital_intro_address_text);
		txtBus = (TextView) findViewById(R.id.hospital_intro_bus_text);
		txtTel = (TextView) findViewById(R.id.hospital_intro_tel_text);

		mapRel = (RelativeLayout) findViewById(R.id.map_navigation_rel);// 地图导航
		floorRel = (RelativeLayout) findViewById(R.id.floor_navigation_rel);// 楼层导航
		aroundRel = (RelativeLayout) findViewById(R.id.around_navigation_rel);// 周边服务

		try
		{
			// The hospital arrives as a JSON string, not an object, so it is parsed here. A string
			// that does not parse throws and skips everything below, including all three click
			// listeners.
			String strData = JsonUtils.getStr(extra, "data");
			JSONObject jsonData = new JSONObject(strData);
			// Final because the map-row listener captures it to tag the location with the hospital
			// name.
			final String strName = JsonUtils.getStr(jsonData, "name");
			JsonUtils.getStr(jsonData, "nature");

			// 医院名称
			txtName.setText(strName);
			// 医院图片
			JSONObject logo = JsonUtils.getJson(jsonData, "logo");
			// Without a "logo" object no download is made, and the header image keeps what the
			// layout gives it.
			if (logo != null)
			{
				String logoUrl = JsonUtils.getStr(logo, "url");
				CloudUtils.downloadImage(mThis, logoUrl, new TextResultHandler()
				{

					@Override
					protected void onSuccess(int statusCode, String result)
					{

						// The download handler's result string is treated as an image file path.
						// The image is replaced only when it decodes to a bitmap.
						Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(result);
						if (bitmap != null)
						{
							imgHead.setImageBitmap(bitmap);
						}

					}

					// Download failures are ignored, so the header image stays unchanged.
					@Override
					protected void onFailure(int statusCode, String result)
					{

					}
				});
			}
			// 地址
			String strAddress = JsonUtils.getStr(jsonData, "address");
			// Each info line keeps its label even when the value is null or empty. For example, an
			// empty "traffic" value leaves the bus line showing only "线路:".
			if (strAddress != null && strAddress.length() > 0)
			{
				txtAddress.setText("地址:" + strAddress);
			}
			else
			{
				txtAddress.setText("地址:");
			}
			// 线路
			String strBus = JsonUtils.getStr(jsonData, "traffic");
			if (strBus != null && strBus.length() > 0)
			{
				txtBus.setText("线路:" + strBus);
			}
			else
			{
				txtBus.setText("线路:");
			}
			// 电话
			String strTel = JsonUtils.getStr(jsonData, "phone");
			if (strTel != null && strTel.length() > 0)
			{
				txtTel.setText("电话:" + strTel);
			}
			else
			{
				txtTel.setText("电话:");
			}

			// Final so the map and nearby-services listeners can capture it. Both rows share this
			// one object, and the map click changes it.
			final JSONObject jsonLocation = JsonUtils.getJson(jsonData, "location");
			if (jsonLocation == null)
			{
				MessageUtils.showMessage(mThis, "医院没有位置信息！");
			}
			else
			{
				mapRel.setOnClickListener(new OnClickEffectiveListener()
				{
					@Override
					public void onClickEffective(View view)
					{
						// Writes "hosName" into the shared location object on each map click. A
						// later tap on the nearby-services row therefore also sends the name.
						JsonUtils.put(jsonLocation, "hosName", strName);
						openActivity(makeStyle(HospitalGuideActivity.class, mModuleType, "医院地图导航", "back", "返回", null, null),
								jsonLocation.toString());
					}
				});
			}

			// Captured for the floor listener and stored into the server reply. If it is null,
			// JSONObject.put removes the "planegraph" key instead of storing it.
			final JSONObject jsonFloor = JsonUtils.getJson(jsonData, "planegraph");
			// Unlike the other two rows, this one is wired whether or not the hospital has a
			// location.
			floorRel.setOnClickListener(new OnClickEffectiveListener()
			{
				@Override
				public void onClickEffective(View view)
				{
					try
					{
						JSONObject jsonReq = new JSONObject();
						// The request carries only request_type and operation_type, with no
						// request_entity.
						jsonReq.put("request_type", 770);
						jsonReq.put("operation_type", 3);
						CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler()
						{
							@Override
							protected void onSuccess(int statusCode, JSONObject result)
							{
								try
								{
									// Merges the floor-plan object into the reply, so the floors
									// screen receives both in one JSON string.
									result.put("planegraph", jsonFloor);

								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								// Passes a literal module type of 3, whereas the map and
								// nearby-services rows pass mModuleType.
								mThis.openActivity(mThis.makeStyle(HospitalFloorsActivity.class, 3, "医院科室导航", "back", "返回", null, "医院平面图"),
										result.toString());
							}

							@Override
							protected void onFailure(int statusCode, JSONObject result)
							{
								// Shows the "msg" field of the failure reply.
								MessageUtils.showMessage(mThis, JsonUtils.getStr(result, "msg"));
							}
						});

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Same check as for the map row. Without a location, the nearby-services row gets no
			// listener and the message shows again.
			if (jsonLocation == null)
			{
				MessageUtils.showMessage(mThis, "医院没有位置信息！");
			}
			else
			{
				aroundRel.setOnClickListener(new OnClickEffectiveListener()
				{
					@Override
					public void onClickEffective(View view)
					{
						openActivity(makeStyle(HospitalAroundActivity.class, mModuleType, "周边商户", "back", "返回", null, null),
								jsonLocation.toString());
					}
				});
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
