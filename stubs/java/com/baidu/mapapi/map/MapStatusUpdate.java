// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final MapStatus mStatus;
	private final LatLng mTarget;
	private final float mZoomBy;

	MapStatusUpdate(MapStatus status, LatLng target, float zoomBy) {
		mStatus = status;
		mTarget = target;
		mZoomBy = zoomBy;
	}

	MapStatus apply(MapStatus cur) {
		LatLng t = mStatus != null ? mStatus.target : mTarget;
		float z = mStatus != null ? mStatus.zoom : cur.zoom + mZoomBy;
		z = Float.isNaN(z) ? cur.zoom : Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, z));
		return new MapStatus(t != null ? t : cur.target, z);
	}
}
