// Stand-in for the Baidu map SDK's UiSettings: keeps the compass settings (the plain map draws no compass).
package com.baidu.mapapi.map;

import android.graphics.Point;

public final class UiSettings {
	private boolean mCompassEnabled;
	private Point mCompassPosition;

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setCompassPosition(Point p) {
		mCompassPosition = p;
	}
}
