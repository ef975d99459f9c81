// Stand-in for the Baidu search SDK's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Address keeps only province and city; the SDK's also has district.
 */
public class ReverseGeoCodeResult extends SearchResult {
	AddressComponent mAddress;
	List<PoiInfo> mPois;

	public static class AddressComponent {
		public String province;
		public String city;
	}

	public AddressComponent getAddressDetail() {
		return mAddress;
	}

	public List<PoiInfo> getPoiList() {
		return mPois;
	}
}
