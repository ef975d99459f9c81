// Stand-in for the Baidu radar SDK's RadarSearchError.
package com.baidu.mapapi.radar;

public enum RadarSearchError {
	RADAR_NO_ERROR, RADAR_NO_RESULT
}
