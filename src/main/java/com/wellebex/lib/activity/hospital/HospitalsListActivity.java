/*
 * Lists the hospitals of one city and opens a hospital's detail screen when a row is tapped. The
 * city comes from the extras' "data" JSON string. It labels the right title-bar button, which
 * opens the city picker, and it is sent in a list request. The reply is parsed into HospitalsData
 * items that back a custom adapter. Tapping a row sends a second request built from that item's
 * JSON and opens the intro screen with the reply. Each row also has an app-download area whose tap
 * opens the row's URL with a view intent when the URL text is non-empty.
 */
package com.wellebex.lib.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.HospitalsData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalsListActivity extends BaseActivity
{
    protected ListView mList;
    /**
     * Assigned at the end of renderContentView, so it refers to the most recently rendered list
     * screen until another one replaces it.
     */
    public static HospitalsListActivity instance;

    @Override
    public void clickRightButton(View v)
    {
        // Opens the city picker with module type 5 and no data string.
        mThis.openActivity(mThis.makeStyle(CityHospitalsListActivity.class,
                5, "选择城市", "back", "返回", null, null), null);
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject extra)
    {
        addMainView(R.layout.activity_hospitals);
        mList = (ListView) findViewById(R.id.list_hospitals_id);
        String getCity = JsonUtils.getStr(extra, "data");
        JSONObject cityJson = null;
        // A city string that does not parse leaves cityJson null, and null is then passed on to
        // both setRightButton and getHospitalsList.
        try
        {
            cityJson = new JSONObject(getCity);
        } catch (JSONException e)
        {
        }
        setRightButton(null, JsonUtils.getStr(cityJson, "city"));

        getHospitalsList(cityJson);

        instance = this;
    }
    /**
     * @Description:获取医院列表
     */
    private void getHospitalsList(JSONObject json)
    {
        try
        {
            // The entity is added to the request before its "city" is set. This still works
            // because put stores the object reference, so later puts on jsonEntity show up inside
            // jsonReq.
            JSONObject jsonEntity = new JSONObject();
            JSONObject jsonReq = new JSONObject();

            jsonReq.put("request_type", 3328);
            jsonReq.put("request_entity", jsonEntity);
            jsonEntity.put("city", JsonUtils.getStr(json, "city"));
            //请求网络
            CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler()
            {
                @Override
                protected void onFailure(int statusCode, JSONObject result)
                {
                    MessageUtils.showMessage(mThis, "网络连接失败，请确认网络连接！");

                }

                @Override
                protected void onSuccess(int statusCode, JSONObject result)
                {

                    Log.i("success", result.toString());
                    //设置数据
                    List<HospitalsData> getHosList = HospitalsData.parseHospitalsListData(result);
                    // When parsing gives null, no adapter is set and the list stays empty.
                    if (getHosList != null)
                        mList.setAdapter(new HospitalsListAdapter(mThis, getHosList));

                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        //添加监听事件
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //获取点击item
                HospitalsListAdapter listAdapter = (HospitalsListAdapter) parent.getAdapter();
                HospitalsData hosData = (HospitalsData) listAdapter.getItem(position);
                try
                {
                    JSONObject jsonReq = new JSONObject();
                    jsonReq.put("request_type", 3329);
                    // The tapped item's own JSON form becomes the request entity.
                    jsonReq.put("request_entity", hosData.toJson());
                    CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler()
                    {
                        @Override
                        protected void onFailure(int statusCode, JSONObject result)
                        {
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(result, "msg"));

                        }

                        @Override
                        protected void onSuccess(int statusCode, JSONObject result)
                        {
                            // The whole reply is passed as the detail screen's data string, using
                            // module type 5 as the city picker does.
                            mThis.openActivity(mThis.makeStyle(HospitalIntroActivity.class, 5, "医院详情", "back", "返回", null, null), result.toString());
                        }
                    });


                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Binds HospitalsData items to rows. The view fields are reassigned on every getView call, so
     * they only ever hold the row bound last. Each row's click behaviour lives in its own
     * listener, not in these fields.
     */
    public class HospitalsListAdapter extends CustomListAdapter<HospitalsData>
    {
        private TextView hosId;
        private ImageView imgHospital;
        private TextView hosName;
        private TextView appUrl;
        private TextView appDownloadBtn;
        private LinearLayout appDownload;

        public HospitalsListAdapter(Context context, List<HospitalsData> data)
        {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // 如果convertView为空，则新建一个View
            if (convertView == null)
            {
                // A recycled convertView is reused as is; only a missing one is inflated.
                convertView = mInflater.inflate(R.layout.item_hospital_tour, null);
            }
            // 肯定还有TextView的引用
            hosId = (TextView) convertView.findViewById(R.id.hospitals_list_getid);
            // 肯定还有ImageView的引用
            imgHospital = (ImageView) convertView.findViewById(R.id.hospital_imageview);
            // 肯定要有TextVie的引用
            hosName = (TextView) convertView.findViewById(R.id.hospital_name);
            //推介二維碼url
            appUrl = (TextView) convertView.findViewById(R.id.app_download_url);
            //推介二維碼style
            appDownloadBtn = (TextView) convertView.findViewById(R.id.app_download_btn);
            //整個LinearLayout
            appDownload = (LinearLayout) convertView.findViewById(R.id.app_download);
            // Keeps the download area from taking focus, so that focus does not block the
            // ListView's own item clicks on the row.
            appDownload.setFocusable(false);

            HospitalsData hosData = (HospitalsData) getItem(position);
            if (hosData != null)
            {
                // 设置ImageView
                CloudUtils.downloadHospitalImage(mThis, hosData.getLogoUrl(), imgHospital, R.drawable.hos_list_item_image);
                hosId.setText(hosData.getId());
                hosName.setText(hosData.getName());
                hosName.setTextColor(getResources().getColor(R.color.newui_lightcolor));
                // The URL is stored in the row's hidden text view, and the click listener reads it
                // back from there. The button colour shows whether a link exists. An empty but
                // non-null URL still gets the light colour, yet the click finds empty text and
                // does nothing.
                if(hosData.getAppUrl()!=null){
                    appUrl.setText(hosData.getAppUrl());
                    appDownloadBtn.setTextColor(getResources().getColor(R.color.newui_lightcolor));
                } else {
                    appUrl.setText("");
                    appDownloadBtn.setTextColor(getResources().getColor(R.color.newui_graytext));
                }

                // A new listener is made on each bind, holding only that row's position.
                appDownload.setOnClickListener(new lvButtonListener(position));
            }
            // 返回View对象
            return convertView;
        }
    }

    /**
     * Handles taps on a row's download area by reading the URL from the text view found under the
     * clicked view.
     */
    class lvButtonListener implements View.OnClickListener
    {
        private int position;

        lvButtonListener(int pos)
        {
            position = pos;
        }

        @Override
        public void onClick(View v)
        {
            TextView appUrl = (TextView) v.findViewById(R.id.app_download_url);

            // Does nothing when the text is empty. Otherwise the text is parsed as a URI and sent
            // in an ACTION_VIEW intent, so an http link, for example, opens in whichever app
            // handles it.
            if (appUrl.getText().toString() != null && !"".equals(appUrl.getText().toString()))
            {
                Uri u = Uri.parse(appUrl.getText().toString());
                Intent it = new Intent(Intent.ACTION_VIEW, u);
                startActivity(it);
            }
        }
    }
}
