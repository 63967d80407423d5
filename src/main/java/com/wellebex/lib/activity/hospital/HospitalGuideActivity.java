/*
 * Shows a map centred on a hospital position read from the incoming JSON, tracks the device
 * position, and plans driving, transit or walking routes from that position to the hospital when a
 * button is tapped. renderContentView parses the nested "data" object into name, city and
 * coordinate strings, then setupMapView builds the map, starts route search and location tracking,
 * and places the hospital marker. The location listener keeps myLatitude and myLongitude current,
 * and onClick reads them as the route start, so until the first fix arrives the start point is (0,
 * 0). Each route callback clears the map, draws the first returned route and zooms to fit it.
 * Lifecycle methods pass pause, resume and destroy on to the map view, and onDestroy also shuts
 * down location and search.
 */
package com.wellebex.lib.activity.hospital;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import org.json.JSONObject;

/**
 * Serves as both the route-result listener and the click listener, so the three mode buttons and
 * all search callbacks come back to this instance.
 */
public class HospitalGuideActivity extends BaseActivity implements OnGetRoutePlanResultListener, View.OnClickListener {

    /**
     * Created in code inside setupMapView and added to mMapView; onDestroy sets it to null, and
     * the location listener checks for that.
     */
    private MapView bmapView;
    private LinearLayout mMapView = null;
    private ImageButton btnCar = null;
    private ImageButton btnBus = null;
    private ImageButton btnWalk = null;

    private BaiduMap mBaiduMap;
    /**
     * One search object serves all three travel modes, and its results arrive in the matching
     * onGet...RouteResult method.
     */
    RoutePlanSearch mSearch = null;

    private LocationClient mLocClient = null;
    /**
     * Built when the field is initialised, so it already exists when setupMapView registers it.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Last device position from the location listener, copied directly into the route start node;
     * both values stay 0.0 until the first fix.
     */
    private double myLatitude;
    private double myLongitude;

    private String hosName;
    /**
     * Filled from the "name" key and used only as the city for transit search.
     */
    private String cityName;
    private String strLongitude;
    private String strLatitude;
    /**
     * Stays null when either coordinate string is empty or cannot be parsed, and in that case no
     * marker is added.
     */
    private LatLng hosLatLng;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonData) {
        addMainView(R.layout.activity_hospital_guide);

        mMapView = (LinearLayout) findViewById(R.id.hospital_guide_map_view);
        btnCar = (ImageButton) findViewById(R.id.hospital_guide_car_button);
        btnBus = (ImageButton) findViewById(R.id.hospital_guide_bus_button);
        btnWalk = (ImageButton) findViewById(R.id.hospital_guide_walk_button);

        btnCar.setOnClickListener(this);
        btnBus.setOnClickListener(this);
        btnWalk.setOnClickListener(this);

        // A parse failure is only printed; the fields stay unset and setupMapView still runs,
        // skipping the marker.
        try {
            // 解析Json数据
            String strData = JsonUtils.getStr(jsonData, "data");
            // The "data" value is itself a JSON string, so it is parsed a second time to reach the
            // hospital fields.
            JSONObject jData = new JSONObject(strData);

            hosName = JsonUtils.getStr(jData, "hosName");
            cityName = JsonUtils.getStr(jData, "name");
            strLongitude = JsonUtils.getStr(jData, "longitude");
            strLatitude = JsonUtils.getStr(jData, "latitude");

        } catch (Exception e) {
            e.printStackTrace();
        }

        setupMapView();
    }

    private void setupMapView() {
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.compassEnabled(true);
        mapOptions.scaleControlEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        // Fixed starting centre that is used until addMarker animates the map to the hospital.
        mapOptions.mapStatus(new MapStatus.Builder().target(new LatLng(39.90960456049752, 116.3972282409668)).build());

        // 定义MapView
        bmapView = new MapView(mThis, mapOptions);
        // The map view is built in code so these options apply at construction, then it is
        // inserted into the layout container.
        mMapView.addView(bmapView);
        mMapView.invalidate();

        // 获取地图引用
        mBaiduMap = bmapView.getMap();
        mBaiduMap.setBuildingsEnabled(true);
        // 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 启用定位
        mBaiduMap.setMyLocationEnabled(true);
        // 是否开启交通图
        mBaiduMap.setTrafficEnabled(false);
        // Zoom 14 is set once here; addMarker only moves the centre, so this zoom is kept until a
        // route overlay calls zoomToSpan.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Shows the tapped marker's title, which is the hospital name. The route callbacks
                // later replace this listener with their overlay.
                MessageUtils.showMessage(mThis, marker.getTitle());
                return false;
            }
        });

        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        // 定位初始化
        mLocClient = new LocationClient(mThis);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // A scan span of 1000 ms gives a fix about once a second; the client is stopped only in
        // onDestroy, not in onPause.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // 添加目的地的Marker
        if (!CommonUtils.isEmptyString(strLongitude) && !CommonUtils.isEmptyString(strLatitude)) {
            try {
                Double longitude = Double.parseDouble(strLongitude);
                Double latitude = Double.parseDouble(strLatitude);
                // LatLng takes latitude first, the reverse of the order the strings are parsed in.
                hosLatLng = new LatLng(latitude, longitude);

                addMarker();

            } catch (Exception ex) {
                LogUtils.logError(HospitalGuideActivity.class.getName().toString(), ex.toString());
            }
        }
    }

    private void addMarker() {
        BitmapDescriptor gcodingMap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        OverlayOptions option = new MarkerOptions()
                .position(hosLatLng)
                .icon(gcodingMap)
                .draggable(false)
                .title(hosName);

        // Clears any overlays already on the map before adding the single hospital marker.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(option);

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(hosLatLng);
        mBaiduMap.animateMapStatus(u);

        // 释放
        gcodingMap.recycle();
    }


    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The start node uses the latest fix, and the end node uses the parsed hospital position.
        PlanNode stNode = PlanNode.withLocation(new LatLng(myLatitude, myLongitude));
        PlanNode enNode = PlanNode.withLocation(hosLatLng);

        // 开车查询路线
        if (v == btnCar) {
            // The chosen mode's button gets its selected background and the other two get
            // unselected ones; each branch below follows the same pattern.
            btnCar.setBackground(getResources().getDrawable(R.drawable.hospital_car_select));
            btnBus.setBackground(getResources().getDrawable(R.drawable.hospital_bus_unselect));
            btnWalk.setBackground(getResources().getDrawable(R.drawable.hospital_walk_unselect));
            mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
        }
        // 公交查询路线
        else if (v == btnBus) {
            btnCar.setBackground(getResources().getDrawable(R.drawable.hospital_car_unselect));
            btnBus.setBackground(getResources().getDrawable(R.drawable.hospital_bus_select));
            btnWalk.setBackground(getResources().getDrawable(R.drawable.hospital_walk_unselect));
            // Transit search needs a city as well as the two nodes, which is why cityName is
            // parsed.
            mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city(cityName).to(enNode));
        }
        // 步行查询路线
        else if (v == btnWalk) {
            btnCar.setBackground(getResources().getDrawable(R.drawable.hospital_car_unselect));
            btnBus.setBackground(getResources().getDrawable(R.drawable.hospital_bus_unselect));
            btnWalk.setBackground(getResources().getDrawable(R.drawable.hospital_walk_select));
            mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
        }
    }

    // 驾车
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // A null result or any error code shows a not-found message and returns before the map is
        // touched.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            MessageUtils.showMessage(mThis, "抱歉，未找到结果");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            try {
                // Clearing removes the hospital marker too, so only the route overlay remains.
                mBaiduMap.clear();
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
                // The overlay takes over marker clicks from the title listener set in
                // setupMapView.
                mBaiduMap.setOnMarkerClickListener(overlay);
                // Only the first route line is drawn. An empty list throws, and the catch below
                // turns that into a message.
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                // Moves and zooms the camera so the whole route fits on screen.
                overlay.zoomToSpan();

            } catch (Exception ex) {
                // Any exception while drawing shows the same distance message, whatever the real
                // cause.
                MessageUtils.showMessage(mThis, "抱歉,目的地距离您太远了");
            }
        }
    }

    // 公交
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            MessageUtils.showMessage(mThis, "抱歉，未找到结果");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            try {
                // Same steps as the driving case, but with a transit overlay.
                mBaiduMap.clear();
                TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

            } catch (Exception ex) {
                MessageUtils.showMessage(mThis, "抱歉,目的地距离您太远了");
            }
        }
    }

    // 步行
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // 未找到数据
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            MessageUtils.showMessage(mThis, "抱歉，未找到结果");
            return;
        }
        // 找到了路径
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            try {
                // Same steps as the driving case, but with a walking overlay.
                mBaiduMap.clear();
                WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

            } catch (Exception ex) {
                MessageUtils.showMessage(mThis, "抱歉,目的地距离您太远了");
            }
        }
    }

    @Override
    public void onPause() {
        bmapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        bmapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Location updates stop first, then the search is destroyed, the location layer is turned
        // off and the map view is released.
        if (mLocClient != null) mLocClient.stop();
        if (mSearch != null) mSearch.destroy();
        // 关闭定位图层
        if (mBaiduMap != null) mBaiduMap.setMyLocationEnabled(false);
        // 释放地图
        if (bmapView != null) bmapView.onDestroy();
        // Clearing the reference makes the location listener skip map updates for any fix that
        // arrives afterwards.
        bmapView = null;
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) return;
            // map view 销毁后不在处理新接收的位置
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();

            // Once bmapView is null, mBaiduMap is no longer given location data.
            if (location == null || bmapView == null) return;
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
        }
    }
}
