// Stand-in for the Baidu search SDK's PoiSearch: searches the places of stubs/places.json (keyword in name, address or
// tag; within the city, or within the radius of a point nearest first), pages of 10, answer to the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static final int PAGE_CAPACITY = 10;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	// Releases the search: answers still pending reach no listener.
	public void destroy() {
		mListener = null;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PlaceData p : PlaceData.all()) {
			if (p.inCity(option.mCity) && p.matches(option.mKeyword)) found.add(p.toPoi());
		}
		return answer(found, option.mPageNum);
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		if (option == null || option.mLocation == null) return false;
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PlaceData p : PlaceData.byDistance(option.mLocation)) {
			if (DistanceUtil.getDistance(option.mLocation, new LatLng(p.lat, p.lng)) <= option.mRadius && p.matches(option.mKeyword)) {
				found.add(p.toPoi());
			}
		}
		return answer(found, option.mPageNum);
	}

	private boolean answer(List<PoiInfo> found, int page) {
		final PoiResult result = new PoiResult();
		int from = page * PAGE_CAPACITY;
		if (from >= 0 && from < found.size()) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.mPois = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + PAGE_CAPACITY)));
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onGetPoiResult(result);
			}
		});
		return true;
	}
}
