// Stand-in for the Baidu radar SDK's RadarUploadInfo: the position a user shares.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarUploadInfo {
	public String comments;
	public LatLng pt;
}
