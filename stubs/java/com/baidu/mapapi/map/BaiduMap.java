// Stand-in for the Baidu map SDK's BaiduMap: a map that keeps what is set on it (status, overlays, location layer,
// listeners) and renders nothing; status changes go to the status-change listener, taps on the MapView to the click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12); // Baidu's default view
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final UiSettings mUiSettings = new UiSettings();
	private boolean mMyLocationEnabled;
	private MyLocationData mLocationData;
	private MyLocationConfiguration mLocationConfig;
	private OnMapClickListener mClickListener;
	private OnMapStatusChangeListener mStatusListener;

	BaiduMap() {
	}

	public final UiSettings getUiSettings() {
		return mUiSettings;
	}

	public final float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public final MapStatus getMapStatus() {
		return mStatus;
	}

	public final void setMapStatus(MapStatusUpdate update) {
		mStatus = update.apply(mStatus);
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mStatus);
			mStatusListener.onMapStatusChange(mStatus);
			mStatusListener.onMapStatusChangeFinish(mStatus);
		}
	}

	/** No animation on a plain map: the same as setMapStatus. */
	public final void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public final boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public final void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public final MyLocationData getLocationData() {
		return mLocationData;
	}

	public final void setMyLocationConfigeration(MyLocationConfiguration config) {
		mLocationConfig = config;
	}

	public final MyLocationConfiguration getLocationConfigeration() {
		return mLocationConfig;
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.getOverlay();
		mOverlays.add(o);
		return o;
	}

	/** Stand-in only: the overlays now on the map, for tests. */
	public final List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	public final void clear() {
		mOverlays.clear();
	}

	/** A drag by dx, dy pixels: the map moves with the finger, so its centre moves the other way. */
	void drag(float dx, float dy) {
		double deg = 360 / (256 * Math.pow(2, mStatus.zoom));
		setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mStatus.target.latitude + dy * deg, mStatus.target.longitude - dx * deg)));
	}

	/** A tap dx, dy pixels from the centre of the MapView (256-pixel tiles at the current zoom). */
	void click(float dx, float dy) {
		if (mClickListener == null) return;
		double deg = 360 / (256 * Math.pow(2, mStatus.zoom));
		mClickListener.onMapClick(new LatLng(mStatus.target.latitude - dy * deg, mStatus.target.longitude + dx * deg));
	}
}
