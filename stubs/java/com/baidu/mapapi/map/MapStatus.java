// Stand-in for the Baidu map SDK's MapStatus: centre, zoom and the area shown.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
	public final LatLng target;
	public final float zoom;
	public final LatLngBounds bound;

	/** A null target or NaN zoom (not set on the builder) keeps the map's current value. */
	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
		if (target == null || Float.isNaN(zoom)) {
			bound = null;
		} else {
			// 256-pixel tiles, 2^zoom of them around the world, on a view about 512 pixels wide
			double half = 360 / Math.pow(2, zoom);
			bound = new LatLngBounds(new LatLng(target.latitude - half, target.longitude - half),
					new LatLng(target.latitude + half, target.longitude + half));
		}
	}

	public static final class Builder {
		private LatLng mTarget;
		private float mZoom = Float.NaN;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mTarget, mZoom);
		}
	}
}
