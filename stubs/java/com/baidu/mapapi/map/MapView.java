// Stand-in for the Baidu map SDK's MapView: a plain view that draws a plain background and holds a BaiduMap;
// a tap on it clicks the map, a drag moves the map's centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class MapView extends View {
	private final BaiduMap mMap = new BaiduMap();
	private boolean mZoomControls = true;
	private Point mScalePosition;
	private float mDownX, mDownY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) setBackgroundColor(0xFFEAE6DE);
	}

	public final BaiduMap getMap() {
		return mMap;
	}

	public final void showZoomControls(boolean show) {
		mZoomControls = show;
	}

	public final void setScaleControlPosition(Point p) {
		mScalePosition = p;
	}

	public final void onResume() {
	}

	public final void onPause() {
	}

	public final void onDestroy() {
		mMap.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = e.getX();
			mDownY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (Math.abs(e.getX() - mDownX) + Math.abs(e.getY() - mDownY) > 10) {
				mMap.drag(e.getX() - mDownX, e.getY() - mDownY); // a drag moves the map
			} else {
				mMap.click(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f);
				performClick();
			}
		}
		return true;
	}
}
