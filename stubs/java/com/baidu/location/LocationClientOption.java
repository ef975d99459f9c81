// Stand-in for the Baidu location SDK: the options of a LocationClient (only the address flag changes what is reported).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	LocationMode mMode = LocationMode.Hight_Accuracy;
	boolean mOpenGps, mNeedAddress;
	String mCoorType = "gcj02";
	int mScanSpan;

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	public void setOpenGps(boolean open) {
		mOpenGps = open;
	}

	public void setCoorType(String type) {
		mCoorType = type;
	}

	public void setScanSpan(int span) {
		mScanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
		mNeedAddress = need;
	}
}
