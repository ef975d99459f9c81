/*
 * Shows a shop's address and, when coordinates are supplied, centres a Baidu map on them at zoom
 * 18 with a marker. All input comes from intent extras read once in onCreate. The MapView is told
 * of onResume, onPause and onDestroy so the map pauses and releases its resources with the
 * activity.
 */
package com.obrilin.ziwo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.obrilin.ziwo.R;

/**
 * 商家位置：extras x 纬度、y 经度、place 地址；在地图上标出该点并居中
 */
public class ShopPlaceActivity extends BaseActivity implements View.OnClickListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView mImageBack;
	private TextView mTvPlace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_place);
		// Callers must pass extras holding place, x and y, with x and y as strings rather than
		// doubles.
		Bundle bundle = getIntent().getExtras();
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvPlace = (TextView) findViewById(R.id.tv_place);
		mMapView = (MapView) findViewById(R.id.bmapview);
		mImageBack.setOnClickListener(this);
		mTvPlace.setText(bundle.getString("place"));
		mBaiduMap = mMapView.getMap();
		String x = bundle.getString("x");
		String y = bundle.getString("y");
		// 没有坐标的商家只显示地址
		if (x == null || y == null || x.length() == 0 || y.length() == 0) {
			makeToast("暂无位置信息");
			return;
		}
		// x is taken as latitude and y as longitude, the order LatLng expects; for example
		// x="30.5" and y="114.3" centre and mark that point, while non-numeric text throws
		// NumberFormatException.
		LatLng latLng = new LatLng(Double.parseDouble(x), Double.parseDouble(y));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(latLng).zoom(18).build()));
		mBaiduMap.addOverlay(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_eat_map)));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
