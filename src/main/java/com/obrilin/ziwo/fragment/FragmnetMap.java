/*
 * Shows a Baidu map page that locates the device, searches places in a city, shares the user's
 * position with nearby users and manages one active SOS request. onCreateView binds views and the
 * result adapter, but the location client, POI search, click listeners and radar listener exist
 * only once MainActivity calls onCallMapFragment, which runs doLocation then setMap. The location
 * listener stores mLatng, which radar uploads and nearby searches read; POI results fill mPoiList,
 * and tapping one moves mLatng there. mCheck and sosid, returned by EditSosActivity, decide
 * whether the SOS button opens the popup or deletes the request with a Volley POST.
 */
package com.obrilin.ziwo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.activity.CityListActivity;
import com.obrilin.ziwo.activity.EditSosActivity;
import com.obrilin.ziwo.activity.LoginActivity;
import com.obrilin.ziwo.activity.MainActivity;
import com.obrilin.ziwo.activity.NearSearchActivity;
import com.obrilin.ziwo.activity.SosMessageActivity;
import com.obrilin.ziwo.adpater.MapSearchAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.util.ScreenUtil;
import com.obrilin.ziwo.widget.EditTextWithDel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**地图*/
public class FragmnetMap extends BaseFragment implements View.OnClickListener,
BaiduMap.OnMapClickListener,MainActivity.OnCallMapFragmentListener,RadarSearchListener,
CompoundButton.OnCheckedChangeListener,OnGetPoiSearchResultListener,AdapterView.OnItemClickListener{

	private String TAG = "FragmnetMap";
	private View view;
	private Context mContext;
	private BaiduMap mBaiduMap;	
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private MapView mMapView;
	private InputMethodManager inputmanger;
	private PoiSearch mPointSearch;
	private View viewWindow;
	private TextView mTvCity,mTvSearch;
	private CheckBox cbUser;
	/**
	 * Last position used for radar uploads and nearby searches: set by each location fix, by a POI
	 * detail result, or by tapping a search result. It is null until one of these happens.
	 */
	private LatLng mLatng;
	private UiSettings mUiSettings;
	private EditTextWithDel mEtSearch;
	private PopupWindow pop;
	/**
	 * Filled from ScreenUtil in setMap and read only there, to place the scale control and the
	 * compass.
	 */
	private int[] screen;
	private int[] userPosition;
	private String city,search,address;
	private RelativeLayout mRlytAdd,mRlytReduce,mRlytLocation;
	/**
	 * True while an SOS request is active: set from the "check" extra returned by EditSosActivity
	 * and cleared only by a successful delete response.
	 */
	private boolean mCheck = false;
	/**
	 * zoomLevel is read from the map at the start of every click. minZoomLevel is fixed at 3 in
	 * setMap, and maxZoomLevel comes from the map.
	 */
	private float zoomLevel,maxZoomLevel,minZoomLevel;
	private ImageView mImageLocation,mImageNearBy,mImageSos,mImageQjxx;
	private BitmapDescriptor mCurrentMarker,mUserIcon;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private RadarSearchManager mRadarManager;
	/**
	 * Created on the first check of cbUser while logged in, then reused; onItemClick writes a new
	 * point into it.
	 */
	private RadarUploadInfo info;
	private List<PoiInfo> mPoiList;
	private ListView mList;
	private MapSearchAdapter mSearchAdapter;
	private Marker[] mMarker;
	/**
	 * Stays true until the first location fix is handled. It gates the one-time setup in
	 * onCallMapFragment and the first-fix work in the listener.
	 */
	private boolean isFirst = true;
	/**
	 * State of the location button: 0 is NORMAL, 1 is FOLLOWING, 2 is COMPASS. Clicks go
	 * 0→1→2→1→2…, and only a map tap returns it to 0.
	 */
	private int flag = 0;
	/**
	 * Id of the active SOS request as returned by EditSosActivity; sent as "id" when deleting.
	 */
	private String sosid;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is kept as the context and later cast to Activity for the window token, the
		// inflater and the popup.
		mContext = getActivity();
		view = inflater.inflate(R.layout.fragment_map, null);
		// Only finds views and sets the adapter here; no listener is attached until setMap runs.
		intView(view);
		return view;
	}
	
	@SuppressLint("InflateParams") private void intView(View view) {
		mList = (ListView) view.findViewById(R.id.list_view);
		mTvCity = (TextView) view.findViewById(R.id.tv_city);
		mTvSearch = (TextView) view.findViewById(R.id.tv_search);
		mEtSearch = (EditTextWithDel) view.findViewById(R.id.et_search);
		mMapView = (MapView) view.findViewById(R.id.bmapview);
		mImageQjxx = (ImageView) view.findViewById(R.id.image_sos_mess);
		mBaiduMap = mMapView.getMap();
		mRlytReduce = (RelativeLayout) view.findViewById(R.id.rl_reduce);
		mRlytAdd = (RelativeLayout) view.findViewById(R.id.rl_add);
		mRlytLocation = (RelativeLayout) view.findViewById(R.id.rlyt_location);
		cbUser = (CheckBox) view.findViewById(R.id.cb_user);
		mImageSos = (ImageView) view.findViewById(R.id.image_sos);
		mImageNearBy = (ImageView) view.findViewById(R.id.iamge_nearby);
		mImageLocation = (ImageView) view.findViewById(R.id.image_loca);
		mRadarManager = RadarSearchManager.getInstance();
		mPoiList = new ArrayList<PoiInfo>();
		// The adapter holds the initial empty list; onGetPoiResult later passes it each new result
		// list through refresh.
		mSearchAdapter = new MapSearchAdapter(mContext,mPoiList);
		mList.setAdapter(mSearchAdapter);
	}
	
	/**
	 * Attaches every click, check, map, POI and radar listener, so nothing on this page responds
	 * before onCallMapFragment has run.
	 */
	private void setMap(){
		mList.setOnItemClickListener(this);
		mPointSearch = PoiSearch.newInstance();	
		cbUser.setOnCheckedChangeListener(this);
		mImageSos.setOnClickListener(this);
		mImageQjxx.setOnClickListener(this);
		mPointSearch.setOnGetPoiSearchResultListener(this);
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		screen = ScreenUtil.getWidthHeight(mContext);
		userPosition = ScreenUtil.getViewPosition(mRlytLocation);
		mTvSearch.setOnClickListener(this);
		mBaiduMap.setOnMapClickListener(this);
		mRlytAdd.setOnClickListener(this);
		mRlytReduce.setOnClickListener(this);
		mRlytLocation.setOnClickListener(this);
		mImageNearBy.setOnClickListener(this);
		mTvCity.setOnClickListener(this);
		mMapView.showZoomControls(false);	
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		minZoomLevel = 3;
		// The point is pure arithmetic on the two arrays: with userPosition {20, 900, 60, 60} and
		// screen[0] 1080 it is (20+60+30−2160, 900−60−30) = (−2050, 810).
		mMapView.setScaleControlPosition(new Point(userPosition[0]+userPosition[2]+30-2*screen[0], userPosition[1]-userPosition[3]-30));
		mUiSettings.setCompassPosition(new Point(screen[0]-100,100));
		mRadarManager.addNearbyInfoListener(this);
	}
	
	private void doLocation(){		
		// Sets zoom 16 before the first fix, so the first animateMapStatus in the listener only
		// recenters.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		// Requests Baidu's bd09ll coordinates, which the map and the radar calls take directly.
		option.setCoorType("bd09ll");
		// A 1500 ms interval is set, but the listener stops the client after every callback, so
		// each start() yields one fix.
		option.setScanSpan(1500);
		// Address and city are requested because the first fix stores the address for the SOS form
		// and the city for POI search.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class MyLocationListenner implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is nulled in onDestroy, so a fix that arrives after destruction is dropped
			// here.
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(0)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// The configuration is rebuilt on every fix, so a mode chosen with the location button
			// or reset by a map tap takes effect on the next fix.
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					mCurrentMode, true, mCurrentMarker));
			mLatng = new LatLng(location.getLatitude(), location.getLongitude());
			// First fix only: the "市" suffix is stripped for the city search, so "杭州市" becomes
			// "杭州". The camera recenters, Constant.MX and MY receive latitude and longitude as
			// strings, and the progress dialog from onCallMapFragment is dismissed.
			if (isFirst) {
				address = location.getAddrStr();
				if(location.getCity() != null){
					city = location.getCity().replace("市", "");
				}
				// If the first fix has no city, city stays null and the label is set to null.
				mTvCity.setText(city);
				isFirst = false;
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLatng));
				Constant.MX = location.getLatitude()+"";
				Constant.MY = location.getLongitude()+"";
				dismissProgressDialog();
			}	
			// Stopping after each fix means only the location button (start() in onClick) requests
			// another.
			mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {}
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		mMarker = null;
		if (mRadarManager != null) {
			// The listener is removed before clearUserInfo and destroy, so the clear callback
			// can't reach this fragment while it is being torn down.
			mRadarManager.removeNearbyInfoListener(this);
			mRadarManager.clearUserInfo();
			mRadarManager.destroy();
			mRadarManager = null;
		}
        if (mLocClient != null && mLocClient.isStarted()){
        	mLocClient.stop();
        }
        // My-location is disabled while the map view still exists; afterwards the view is
        // destroyed and nulled, which the location listener checks.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        if (mPointSearch != null) {
        	mPointSearch.destroy();
        }
        mPointSearch = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }
	
	@Override
	public void onClick(View v) {
		// Read before the switch so the zoom cases compare the level as it was before this click.
		zoomLevel = mBaiduMap.getMapStatus().zoom;
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_city:
			intent.setClass(mContext, CityListActivity.class);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, 2);
			break;
		case R.id.tv_search:
			search = mEtSearch.getText().toString();
			// An empty keyword is rejected with a toast, and no search is sent.
			if(search.length() == 0){
				makeToast("查询不允许空");
				break;
			}
			// Searches page 0 in the current city, either the first fix's city or one picked in
			// CityListActivity; results arrive in onGetPoiResult.
			mPointSearch.searchInCity((new PoiCitySearchOption())
					.city(city).keyword(search).pageNum(0));		
			// The decor view and the input manager are fetched on the first search and cached for
			// later ones.
			if(viewWindow == null){
				viewWindow = ((Activity)mContext).getWindow().peekDecorView();
				inputmanger = (InputMethodManager) mContext
		                .getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			inputmanger.hideSoftInputFromWindow(viewWindow.getWindowToken(),0);
			mEtSearch.setText("");
			break;
		case R.id.tv_quxiao:
			pop.dismiss();
			break;
		case R.id.rl_reduce:
			// Zooms out only while above 3. At exactly 3 it shows a toast and disables the reduce
			// button, and the add button is re-enabled either way.
			if(zoomLevel > minZoomLevel){
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
				mRlytReduce.setEnabled(true);
				mRlytAdd.setEnabled(true);
			}else{
				makeToast("已经是最小的！");
				mRlytAdd.setEnabled(true);
				mRlytReduce.setEnabled(false);
			}
			
			break;
		case R.id.rl_add:
			// Mirrors the reduce case against the map's maximum zoom, disabling the add button
			// once the maximum is reached.
			if(zoomLevel < maxZoomLevel){
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
				mRlytAdd.setEnabled(true);
				mRlytReduce.setEnabled(true);
			}else{
				makeToast("已经是最大的！");
				mRlytReduce.setEnabled(true);
				mRlytAdd.setEnabled(false);
			}
			break;
		case R.id.rlyt_location:
			if(flag == 0){
				flag = 1;
				mImageLocation.setImageResource(R.drawable.ic_2d);
				mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
			}else if(flag == 1){
				mCurrentMode = MyLocationConfiguration.LocationMode.COMPASS;
				flag = 2;
				mImageLocation.setImageResource(R.drawable.ic_3d);
			}else if(flag == 2){
				flag = 1;
				mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
				mImageLocation.setImageResource(R.drawable.ic_2d);
			}
			// Restarting the client gets a fresh fix, whose listener call applies the mode just
			// chosen.
			mLocClient.start();
			break;
		case R.id.image_sos_mess:
			activityStart(SosMessageActivity.class, null);
			break;
		case R.id.image_sos:
			// SOS needs a login. With no active request the popup offers to create one; with an
			// active request the button deletes it by sosid.
			if(Constant.isLogin){
				if(!mCheck){
					initPopWindow();
					pop.showAtLocation(view, Gravity.TOP, 0, 0);
				}else {
					if(validateInternet()){
						showProgressDialog();
						doDeleSos("http://travel.example/json/sos.php?");
					}
				}	
			}else{
				activityStart(LoginActivity.class,null);
			}
			break;
		case R.id.iamge_nearby:
			activityStart(NearSearchActivity.class,null);
			break;
		case R.id.tv_call:
			// Passes the address from the first fix to EditSosActivity, whose result comes back in
			// onActivityResult under request code 1.
			bundle.putString("address", address);
			intent.setClass(mContext, EditSosActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			pop.dismiss();
			break;
		}
	}
	@Override
	public void onMapClick(LatLng point) {
		// Drops back to NORMAL mode and the plain icon; the map applies the mode on the next fix.
		flag = 0;
		mImageLocation.setImageResource(R.drawable.ic_location);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	}
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves POI taps to the map's default handling.
		return false;
	}
	@Override
	public void onCallMapFragment() {
		// Until the first fix clears isFirst in the listener, each call shows the dialog again; the
		// LocationClient and PoiSearch are built on the first call only.
		if(isFirst){
			showProgressDialog();
			if(mLocClient == null){
				doLocation();
				setMap();
			}
		}
	}
	/**
	 * Called after clearUserInfo: it clears every overlay on the map, search markers included, and
	 * shows the success toast without checking error.
	 */
	@Override
	public void onGetClearInfoState(RadarSearchError error) {
		//清除周边覆盖物
		mMapView.getMap().clear();
		makeToast("清除位置成功");
	}
	@Override
	public void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError error){
		// On success, one marker per nearby user is added with a shared icon created once; markers
		// from earlier searches are not removed here.
		if(error == RadarSearchError.RADAR_NO_ERROR){
			if(mUserIcon == null){
				mUserIcon = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_user_map);
			}
			List<RadarNearbyInfo> infolist = result.infoList;
			int num = infolist.size();
			for(int i =0;i< num; i++){
				RadarNearbyInfo info = infolist.get(i);
				OverlayOptions option = new MarkerOptions().position(info.pt).icon(mUserIcon);
				mBaiduMap.addOverlay(option);
			}
		}else{
			// An empty result is silent, and any other error shows a failure toast.
			if(error != RadarSearchError.RADAR_NO_RESULT){
				makeToast("查询周边失败");
			}		
		}
	}
	@Override
	public void onGetUploadState(RadarSearchError error) {
		if(error != RadarSearchError.RADAR_NO_ERROR){
			makeToast("单次上传位置失败");
		}
	}

	/**
	 * Checking the box while logged in uploads mLatng, then searches a 2000 m radius around it.
	 * Unchecking clears the user's radar info, which leads to onGetClearInfoState clearing the
	 * map. Without a login the box is unchecked again and the login screen opens.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_user:
			if (Constant.isLogin) {
				if (isChecked) {
					if(info == null){
						// The user id is set once, when info is first created, before the first
						// upload.
						mRadarManager.setUserID(Constant.mUser.getUid());
						info = new RadarUploadInfo();
						info.comments="";
					}
					info.pt = mLatng;
					mRadarManager.uploadInfoRequest(info);
					RadarNearbySearchOption option = new RadarNearbySearchOption().centerPt(mLatng)
							.pageNum(0).radius(2000);
					mRadarManager.nearbyInfoRequest(option);
				} else {
					mRadarManager.clearUserInfo();
				}
			} else {
				cbUser.setChecked(false);
				activityStart(LoginActivity.class,null);
			}
			break;
		}
	}
	
	/**初始化弹出窗口*/
	public void initPopWindow(){
		// The popup is built once and reused; its tv_call and tv_quxiao clicks go through onClick.
		if (pop == null) {
			pop = new PopupWindow(mContext);
			View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.layout_popupsos,null);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			pop.setBackgroundDrawable(new BitmapDrawable(getResources(),""));
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);
			RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
			TextView tvSos = (TextView) view.findViewById(R.id.tv_call);
			TextView tvCancal = (TextView) view.findViewById(R.id.tv_quxiao);
			parent.setOnClickListener(this);
			tvSos.setOnClickListener(this);
			tvCancal.setOnClickListener(this);
		}	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, and a null data Intent is ignored. Code 1 is the SOS form,
		// and code 2 is the city picker, whose city is used by the next search.
		switch (requestCode) {
		case 1:
			if(data!=null){
				mCheck = data.getBooleanExtra("check", false);
				sosid = data.getStringExtra("id");
				// The active icon is set only when check is true; a false result leaves the icon
				// as it was.
				if(mCheck) mImageSos.setImageResource(R.drawable.ic_sos);
			}
			break;
		case 2:
			if(data!=null){
				city = data.getStringExtra("city");
				mTvCity.setText(city);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**删除紧急求助*/
	private void doDeleSos(String url){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("key", "del" );
		map.put("id", sosid);
		Type type = new TypeToken<BaseResult>(){}.getType();
		ShowVolleyRequestLog(TAG, "doDeleSos()", url, map.toString());
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(url, type, map, 
				new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult result) {
						if(result.getResult().equals("1")){
							makeToast(result.getMsg());
							mCheck = false;
							mImageSos.setImageResource(R.drawable.ic_sosh);
						}else{
							makeToast(result.getMsg());
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShowVolleyErrorLog(TAG, "doDeleSos()", error.toString());
						dismissProgressDialog();
					}
				});
		VolleyUtil.addRequest(request);
	}

	/**
	 * On success the place becomes mLatng, and onCheckedChanged is rerun with the box's current
	 * state. When sharing is on, this uploads the new point and searches around it; otherwise it
	 * clears the radar info.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			makeToast("抱歉，未找到结果");
		} else {
			mLatng = result.getLocation();
			makeToast(result.getAddress() + result.getName());
			onCheckedChanged(cbUser, cbUser.isChecked());
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or no match shows the same toast. An ambiguous keyword does nothing, and
		// other errors are silent.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			makeToast("抱歉，未找到结果");
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// The map is cleared and mPoiList is replaced by the new list, so onItemClick's
			// position lookups match what the adapter shows.
			mBaiduMap.clear();
			mPoiList = result.getAllPoi();
			mSearchAdapter.refresh(mPoiList);
			mList.setVisibility(View.VISIBLE);
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showProgressDialog();
		mMapView.getMap().clear();
		mList.setVisibility(View.GONE);
		// The position indexes mPoiList, the same list last given to the adapter.
		mLatng = mPoiList.get(position).location;
		MapStatus mMapStatus = new MapStatus.Builder()
				.target(mLatng)
				.zoom(18)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// Centers on the chosen place at zoom 18 and marks it, after clearing the map so only this
		// marker remains.
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_eat_map);
		OverlayOptions option = new MarkerOptions()
		.position(mLatng)
		.icon(bitmap);
		mBaiduMap.addOverlay(option);
		// The new point is uploaded only while logged in with sharing on. In that case info
		// exists, because checking the box while logged in created it.
		if(Constant.isLogin&&cbUser.isChecked()){
			info.pt = mLatng;
			mRadarManager.uploadInfoRequest(info);
			RadarNearbySearchOption option2 = new RadarNearbySearchOption().centerPt(mLatng)
					.pageNum(0).radius(2000);
			mRadarManager.nearbyInfoRequest(option2);
		}
		dismissProgressDialog();
	}
}
