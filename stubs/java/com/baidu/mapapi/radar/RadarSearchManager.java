// Stand-in for the Baidu radar SDK's RadarSearchManager and Baidu's server of shared positions: the positions live in
// memory, one store per JVM; answers go to the listeners on the main looper.
package com.baidu.mapapi.radar;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RadarSearchManager {
	private static final int PAGE_CAPACITY = 50;
	private static final Map<String, RadarNearbyInfo> sServer = new LinkedHashMap<String, RadarNearbyInfo>(); // user id → last upload
	private static RadarSearchManager sInstance;
	private final List<RadarSearchListener> mListeners = new ArrayList<RadarSearchListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mUserId;

	private interface Call {
		void to(RadarSearchListener l);
	}

	public static synchronized RadarSearchManager getInstance() {
		if (sInstance == null) sInstance = new RadarSearchManager();
		return sInstance;
	}

	public void addNearbyInfoListener(RadarSearchListener listener) {
		if (!mListeners.contains(listener)) mListeners.add(listener);
	}

	public void removeNearbyInfoListener(RadarSearchListener listener) {
		mListeners.remove(listener);
	}

	public void setUserID(String id) {
		mUserId = id;
	}

	/** Keeps a copy of the info for the current user id; false (no answer) without a user id or point. */
	public boolean uploadInfoRequest(RadarUploadInfo info) {
		if (mUserId == null || info == null || info.pt == null) return false;
		RadarNearbyInfo i = new RadarNearbyInfo();
		i.userID = mUserId;
		i.pt = info.pt;
		i.comments = info.comments;
		synchronized (sServer) {
			sServer.put(mUserId, i);
		}
		post(new Call() {
			public void to(RadarSearchListener l) {
				l.onGetUploadState(RadarSearchError.RADAR_NO_ERROR);
			}
		});
		return true;
	}

	/** The other users' kept infos within the radius of the centre, nearest first, a page of 50. */
	public boolean nearbyInfoRequest(RadarNearbySearchOption option) {
		if (option == null || option.mCenter == null) return false;
		List<RadarNearbyInfo> found = new ArrayList<RadarNearbyInfo>();
		synchronized (sServer) {
			for (RadarNearbyInfo s : sServer.values()) {
				if (s.userID.equals(mUserId)) continue;
				double d = DistanceUtil.getDistance(option.mCenter, s.pt);
				if (d > option.mRadius) continue;
				RadarNearbyInfo i = new RadarNearbyInfo();
				i.userID = s.userID;
				i.pt = s.pt;
				i.comments = s.comments;
				i.distance = (int) Math.round(d);
				found.add(i);
			}
		}
		Collections.sort(found, new Comparator<RadarNearbyInfo>() {
			public int compare(RadarNearbyInfo a, RadarNearbyInfo b) {
				return a.distance - b.distance;
			}
		});
		final RadarNearbyResult result = new RadarNearbyResult();
		int from = option.mPageNum * PAGE_CAPACITY;
		if (from >= 0 && from < found.size()) result.infoList.addAll(found.subList(from, Math.min(found.size(), from + PAGE_CAPACITY)));
		final RadarSearchError error = result.infoList.isEmpty() ? RadarSearchError.RADAR_NO_RESULT : RadarSearchError.RADAR_NO_ERROR;
		post(new Call() {
			public void to(RadarSearchListener l) {
				l.onGetNearbyInfoList(result, error);
			}
		});
		return true;
	}

	/** Removes the current user's info; false (no answer) without a user id. */
	public boolean clearUserInfo() {
		if (mUserId == null) return false;
		synchronized (sServer) {
			sServer.remove(mUserId);
		}
		post(new Call() {
			public void to(RadarSearchListener l) {
				l.onGetClearInfoState(RadarSearchError.RADAR_NO_ERROR);
			}
		});
		return true;
	}

	public void destroy() {
		mListeners.clear();
		synchronized (RadarSearchManager.class) {
			if (sInstance == this) sInstance = null;
		}
	}

	/** Answers reach the listeners registered when the answer arrives. */
	private void post(final Call call) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (RadarSearchListener l : new ArrayList<RadarSearchListener>(mListeners)) call.to(l);
			}
		});
	}
}
