// Stand-in for the Baidu radar SDK's RadarNearbyInfo: a shared position found by a nearby search.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarNearbyInfo {
	public String userID;
	public LatLng pt;
	public int distance; // meters from the search centre
	public String comments;
}
