// Stand-in for the Baidu search SDK's PoiNearbySearchOption: a keyword search within a radius of a point.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
	LatLng mLocation;
	String mKeyword;
	int mRadius = 1000, mPageNum;

	public PoiNearbySearchOption location(LatLng location) {
		mLocation = location;
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiNearbySearchOption radius(int meters) {
		mRadius = meters;
		return this;
	}

	public PoiNearbySearchOption pageNum(int page) {
		mPageNum = page;
		return this;
	}
}
