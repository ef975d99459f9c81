// Stand-in for the Baidu search SDK's PoiSearch: searches the places of stubs/places.json (keyword in name or address,
// within the city), pages of 10, answer to the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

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

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PlaceData p : PlaceData.all()) {
			if (p.inCity(option.mCity) && option.mKeyword != null
					&& (p.name.contains(option.mKeyword) || p.address.contains(option.mKeyword))) found.add(p.toPoi());
		}
		final PoiResult result = new PoiResult();
		int from = option.mPageNum * PAGE_CAPACITY;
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
