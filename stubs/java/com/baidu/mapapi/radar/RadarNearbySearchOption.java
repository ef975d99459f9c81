// Stand-in for the Baidu radar SDK's RadarNearbySearchOption.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarNearbySearchOption {
	LatLng mCenter;
	int mPageNum, mRadius = 1000;

	public RadarNearbySearchOption centerPt(LatLng center) {
		mCenter = center;
		return this;
	}

	public RadarNearbySearchOption pageNum(int page) {
		mPageNum = page;
		return this;
	}

	public RadarNearbySearchOption radius(int meters) {
		mRadius = meters;
		return this;
	}
}
