/*
 * Shows a Baidu map with a marker for a place given in the extras' "data" JSON (longitude,
 * latitude, name), plus the device's own position on the location layer. renderContentView parses
 * the coordinates, then setupMapView builds the map view in code, starts a location client and
 * adds the marker. The location client reports about once a second to the inner listener, which
 * feeds each fix to the map's location layer. The marker appears only when both coordinate strings
 * are non-empty and parse as numbers. The lifecycle methods forward to the map view; onDestroy
 * also stops the client and nulls the view, which the listener checks before drawing.
 */
package com.wellebex.lib.activity.hospital;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class NearMapActivity extends BaseActivity
{

    private MapView bmapView;

    private LinearLayout mapLayout;

    /**
     * Raw strings from the extras, kept so setupMapView can check for emptiness and parse them
     * again.
     */
    private String strLongitude;
    private String strLatitude;

    /**
     * Start as the passed coordinates, then are overwritten by each device fix in the listener.
     */
    private double myLongitude;
    private double myLatitude;

    private String name;

    private BaiduMap mBaiduMap;// 地图视图
    private LocationClient mLocClient = null;
    /**
     * Created with the activity and registered with the location client in setupMapView.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private LatLng hosLatLng;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject extra)
    {
        addMainView(R.layout.nearmap_activity_layout);

        mapLayout = (LinearLayout) findViewById(R.id.hospital_guide_map_view);

        //设置医院地图
        String strData = JsonUtils.getStr(extra, "data");
        try
        {
            JSONObject data = new JSONObject(strData);
            strLongitude = JsonUtils.getStr(data, "longitude");
            strLatitude = JsonUtils.getStr(data, "latitude");
            name = JsonUtils.getStr(data, "name");
            // If either string fails to parse, the exception is caught here and setupMapView still
            // runs.
            myLongitude = Double.parseDouble(strLongitude);
            myLatitude = Double.parseDouble(strLatitude);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        setupMapView();
    }

    private void setupMapView()
    {
        // 百度地图控件
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.compassEnabled(true);
        mapOptions.scaleControlEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(new LatLng(39.90960456049752, 116.3972282409668));// 北京天安门对应的中心点坐标
        mapOptions.mapStatus(builder.build());
        bmapView = new MapView(mThis, mapOptions);
        // The map view is built from options and added to the container rather than inflated from
        // the layout.
        mapLayout.addView(bmapView);
        mapLayout.invalidate();
        // 初始化地图
        mBaiduMap = bmapView.getMap();
        mBaiduMap.setBuildingsEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 普通地图
        mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
        mBaiduMap.setTrafficEnabled(false);

        // Zoom level 14 is set first; the later marker animation changes only the centre.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);

        // 设置mark的监听事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {

            @Override
            public boolean onMarkerClick(Marker paramMarker)
            {
                // Shows the marker's title, which is the "name" from the extras.
                MessageUtils.showMessage(mThis, paramMarker.getTitle());
                return false;
            }
        });

        mLocClient = new LocationClient(mThis);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Requests fixes in bd09ll, the latitude/longitude type the Baidu map draws in, so the
        // fixes line up with the map.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 1000 ms asks for a new fix about every second.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        if (!CommonUtils.isEmptyString(strLongitude) && !CommonUtils.isEmptyString(strLatitude))
        {
            // A parse failure here is swallowed. The map then stays on the builder's default
            // centre with no marker.
            try
            {
                Double longitude = Double.parseDouble(strLongitude);
                Double latitude = Double.parseDouble(strLatitude);

                // LatLng takes latitude first, so data with longitude 116.39 and latitude 39.90
                // becomes LatLng(39.90, 116.39).
                hosLatLng = new LatLng(latitude, longitude);
                addMarker();

            } catch (Exception e)
            {

            }
        }
    }

    private void addMarker()
    {
        BitmapDescriptor gcodingMap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        OverlayOptions option = new MarkerOptions().position(hosLatLng).icon(gcodingMap).draggable(false).title(name);
        // Removes any earlier overlays, so only this marker remains.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(option);
        // 定位到医院位置
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(hosLatLng);
        mBaiduMap.animateMapStatus(u);
        gcodingMap.recycle();
    }


    @Override
    public void onPause()
    {
        // The map view needs the activity's pause and resume calls forwarded to it.
        bmapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        bmapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        if (mLocClient != null)
        {
            mLocClient.stop();
        }

        // The location layer is switched off before the map view is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        bmapView.onDestroy();
        // Setting the view to null makes the listener skip fixes that arrive after destruction.
        bmapView = null;// 释放地图资源
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            if (location == null)
            {
                return;
            }
            // Saved before the destroyed-map check, so the fields keep updating even after the
            // view is gone.
            myLatitude = location.getLatitude();// 纬度
            myLongitude = location.getLongitude();// 经度

            // map view 销毁后不在处理新接收的位置
            if (bmapView == null)
            {
                return;
            }
            // The accuracy comes from the fix's radius, while the direction is a fixed 100 rather
            // than a measured heading.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude())
                    .build();

            mBaiduMap.setMyLocationData(locData);// 给图层设置数据
        }
    }
}
