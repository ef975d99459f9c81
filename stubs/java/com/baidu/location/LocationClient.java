// Stand-in for the Baidu location SDK's LocationClient: a device that reports one position, read from the settings file
// named by the system property "stub.location" (default stubs/location.properties), to its listeners on the main looper
// once after each start().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (mStarted) return;
		mStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) return;
				BDLocation loc = read();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) l.onReceiveLocation(loc);
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	/** The device's position; a missing file gives a failed fix (no coordinates, no city). */
	private BDLocation read() {
		BDLocation loc = new BDLocation();
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("stub.location", "stubs/location.properties")), "UTF-8")) {
			p.load(r);
			loc.mLatitude = Double.parseDouble(p.getProperty("latitude").trim());
			loc.mLongitude = Double.parseDouble(p.getProperty("longitude").trim());
			loc.mRadius = Float.parseFloat(p.getProperty("radius", "30").trim());
		} catch (Exception e) {
			return loc;
		}
		if (mOption.mNeedAddress) {
			loc.mProvince = p.getProperty("province");
			loc.mCity = p.getProperty("city");
			loc.mAddr = p.getProperty("addr");
		}
		return loc;
	}
}
