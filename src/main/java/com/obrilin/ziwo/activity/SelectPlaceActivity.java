/*
 * Lets the user pick a place on a Baidu map and hands it back to the caller. On start a location
 * client centers the map on the device's first fix and fills the shared fields x (latitude), y
 * (longitude), province, city and place. The fields are then overwritten by whichever event fired
 * last: a reverse geocode of the map center after a pan or zoom, a tap on a keyword search result,
 * or a city picked in CityListActivity. Keyword searches are scoped to the current city and their
 * results fill the list; pressing back returns the fields with RESULT_OK.
 */
package com.obrilin.ziwo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.MapSearchAdapter;
import com.obrilin.ziwo.widget.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

/**
 * @className：SelectPlaceActivity.java
 * @Description：选择位置
 */
public class SelectPlaceActivity extends BaseActivity implements
        View.OnClickListener, OnGetPoiSearchResultListener,
        OnGetGeoCoderResultListener, AdapterView.OnItemClickListener {
    //地图相关
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    /**
     * Used only to reverse-geocode the map center; its results arrive in
     * onGetReverseGeoCodeResult.
     */
    private GeoCoder mSearch = null; // 搜索模块
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private PoiSearch mPointSearch = null;

    //定位相关
    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    boolean isFirstLoc = true;// 是否首次定位

    //view
    private ImageView mImageCenter;
    private EditTextWithDel mEt;
    private TextView mTv;

    /**
     * x always holds a latitude and y a longitude; both stay 0.0 until a fix, a map move or a list
     * pick sets them.
     */
    private double x;
    private double y;

    /**
     * Scope of keyword searches; it is replaced by the location fix, a reverse geocode, the city
     * picker or a tapped search result.
     */
    private String city;// 搜索的城市
    private String place;// 搜索的地点

    private ListView mList;
    private TextView mTvText;// 查询的结果
    private MapSearchAdapter mSearchAdapter;// 地址搜索适配器

    private InputMethodManager inputmanger;
    private View viewWindow;

    /**
     * Replaced by each successful POI search, so onItemClick can index it by the row position the
     * adapter shows.
     */
    private List<PoiInfo> mPoiList;// 地址信息
    private LatLng mLatng; // 经纬度
    private LatLng mCenterLatLng; // 地图中心点
    private String provice;// 省份
    private TextView mTvCity;// 城市

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_place);
        initView();
        // Views must exist first, because the location callback writes to mTvText and mTvCity.
        intMap();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        mEt = (EditTextWithDel) findViewById(R.id.et_search);
        mTv = (TextView) findViewById(R.id.tv_search);
        mImageCenter = (ImageView) findViewById(R.id.image_center);
        mTvText = (TextView) findViewById(R.id.text);
        mTv.setOnClickListener(this);
        mImageCenter.setOnClickListener(this);

        mList = (ListView) findViewById(R.id.list_view);
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mTvCity.setOnClickListener(this);
        mList.setOnItemClickListener(this);

        mPoiList = new ArrayList<PoiInfo>();
        mSearchAdapter = new MapSearchAdapter(this, mPoiList);
        mList.setAdapter(mSearchAdapter);
    }

    /**
     * 地图初始化
     */
    private void intMap() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        // 定位初始化
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // POI搜索
        mPointSearch = PoiSearch.newInstance();
        mPointSearch.setOnGetPoiSearchResultListener(this);

        mMapView = (MapView) findViewById(R.id.bmapview);
        mBaiduMap = mMapView.getMap();
        // The location layer uses NORMAL mode with direction enabled and a null custom marker, so
        // the SDK's default icon is drawn.
        mBaiduMap
                .setMyLocationConfigeration(new MyLocationConfiguration(
                        mCurrentMode, true, null));
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(16.0f);//设置地图的缩放级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // Asks for GPS, Baidu bd09ll coordinates, a scan every 1000 ms and address data, so
        // getCity and getAddrStr on a fix are filled.
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        // The listener stops the client after its first fix, so the one-second scans last only
        // until then.
        mLocClient.start();
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                status.bound.getCenter();
                // status.target is the center after the move; it becomes the new x/y and is sent
                // for reverse geocoding.
                mCenterLatLng = status.target;
                x = mCenterLatLng.latitude;
                y = mCenterLatLng.longitude;
                //取地图中心点
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(mCenterLatLng));
            }

            @Override
            public void onMapStatusChange(MapStatus status) {

            }
        });
    }

    @Override
    protected void onPause() {
        // MapView needs the activity's pause and resume forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops location and frees both search objects; mMapView is nulled so a late location
        // callback returns early.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mPointSearch.destroy();
        mPointSearch = null;
        mSearch.destroy();
        mSearch = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // place takes the typed keyword at once, before any result arrives.
                place = mEt.getText().toString();
                if (place.length() == 0) {
                    makeToast("查询输入为空！");
                    return;
                }
                // Searches the first page (pageNum 0) within whatever city was last set; the
                // results arrive in onGetPoiResult.
                mPointSearch.searchInCity(new PoiCitySearchOption().city(city)
                        .keyword(place).pageNum(0));
                // The decor view and input manager are fetched once and reused to hide the
                // keyboard after each search.
                if (viewWindow == null) {
                    viewWindow = this.getWindow().peekDecorView();
                    // 输入法管理器
                    inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputmanger.hideSoftInputFromWindow(viewWindow.getWindowToken(),
                        0);
                mEt.setText("");
                break;
            case R.id.tv_city:
                Intent intent = new Intent();
                intent.setClass(SelectPlaceActivity.this, CityListActivity.class);
                intent.putExtra("flag", 1);
                // Request code 2 is the one onActivityResult handles.
                startActivityForResult(intent, 2);
            default:
                break;
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Only failures are reported; details are not used otherwise.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            makeToast("抱歉，未找到结果");
        }
    }

    /**
     *查找地点名称
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null or not-found result leaves the previous list and fields untouched.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            makeToast("抱歉，未找到结果");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Clears any marker, swaps in the new POI list for both mPoiList and the adapter, and
            // shows the list.
            mBaiduMap.clear();
            mPoiList = result.getAllPoi();
            mSearchAdapter.refresh(mPoiList);
            mList.setVisibility(View.VISIBLE);
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {//检索词有歧义

        }
    }

    /**
     * Receives fixes from mLocClient and, on the first one, centers the map and fills the shared
     * fields.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is null once onDestroy has run, so fixes arriving after teardown are
            // ignored.
            if (location == null || mMapView == null)
                return;
            // The accuracy circle uses the fix radius; the direction is the fixed value 100, not a
            // sensor reading.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            mLatng = new LatLng(location.getLatitude(), location.getLongitude());
            // Moves the map to the fix with an animation, keeping the zoom set in intMap.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatng);
            mBaiduMap.animateMapStatus(u);
            y = location.getLongitude();
            x = location.getLatitude();
            provice = location.getProvince();
            city = location.getCity();
            place = location.getAddrStr();
            mTvText.setText("x=" + x + ";y=" + y + "\n" + place
                    + "\n按返回键完成地址选择");
            mTvCity.setText(city);
            // Stopping here makes the location one-shot: later map moves and searches are not
            // overwritten by new fixes.
            mLocClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
		// Keys x (latitude), y (longitude), place, city and provice are what the caller reads;
		// values not yet set stay 0.0 or null.
		i.putExtra("x", x);
		i.putExtra("y", y);
		i.putExtra("place", place);
		i.putExtra("city", city);
		i.putExtra("provice", provice);
        makeToast(place);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure only a toast is shown, so x/y keep the new center while place keeps the older
        // text.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Removes the marker placed by a list pick, since the center has moved away from it.
        mBaiduMap.clear();
        ReverseGeoCodeResult.AddressComponent addr = result.getAddressDetail();
        // Province and city always follow the center, but place changes only when nearby POIs
        // exist: it becomes the first POI's address followed by its name.
        provice = addr.province;
        city = addr.city;
        List<PoiInfo> poilist = result.getPoiList();
        if (poilist != null && poilist.size() > 0) {
            place = poilist.get(0).address + poilist.get(0).name;
            mTvText.setText("x=" + x + ";y=" + y + "\n" + place
                    + "\n按返回键完成地址选择");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // Only the city changes; resultCode is not checked, so any returned data carrying
                // a city extra is accepted.
                if (data != null) {
                    city = data.getStringExtra("city");
                    mTvCity.setText(city);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// The dialog wraps the map update and marker work done below.
		showProgressDialog(null);
        mMapView.getMap().clear();
        mList.setVisibility(View.GONE);
        // The position indexes mPoiList, which matches the adapter after the last refresh.
        PoiInfo p = mPoiList.get(position);
        mLatng = p.location;
        y = mLatng.longitude;
        x = mLatng.latitude;
        // The POI's own city becomes the search scope for later keyword searches.
        city = p.city;
        place = p.address;
        mTvText.setText("x=" + x + ";y=" + y + "\n" + place
                + "\n按返回键完成地址选择");
        // Zoom 18 shows the chosen point closer than the initial zoom of 16.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(mLatng)
                .zoom(18)
                .build();// 定义地图状态
        // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        //加自定义图标的marker
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_eat_map);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(mLatng).icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
		dismissProgressDialog();
    }
}
