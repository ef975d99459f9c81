// Stand-in for the Baidu search SDK's GeoCoder: a reverse lookup answers from the places of stubs/places.json, the
// nearest first (its province and city, and the 10 nearest places), to the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	// Releases the search: answers still pending reach no listener.
	public void destroy() {
		mListener = null;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.mLocation == null) return false;
		List<PlaceData> places = PlaceData.byDistance(option.mLocation);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (places.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.mAddress = new ReverseGeoCodeResult.AddressComponent();
			result.mAddress.province = places.get(0).province;
			result.mAddress.city = places.get(0).city;
			result.mPois = new ArrayList<PoiInfo>();
			for (PlaceData p : places.subList(0, Math.min(10, places.size()))) result.mPois.add(p.toPoi());
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}
}
