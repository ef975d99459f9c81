// Stand-in for the Baidu search SDK's PoiDetailResult (the detail search is never asked, so none is produced).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	String mName, mAddress;
	LatLng mLocation;

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
