// Stand-in for the Baidu location SDK: one position fix (filled by LocationClient from stubs/location.properties).
package com.baidu.location;

public class BDLocation {
	double mLatitude = Double.MIN_VALUE, mLongitude = Double.MIN_VALUE; // Baidu reports 4.9E-324 when no fix
	float mRadius;
	String mProvince, mCity, mAddr;

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddr;
	}
}
