// Stand-in for Baidu's map data (no SDK class): the named places that the PoiSearch and GeoCoder stand-ins answer from,
// read once with Gson from the file named by the system property "stub.places" (default stubs/places.json).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceData {
	public String name, address, city, province, tag = ""; // tag: the place's categories, e.g. "美食;中餐"
	public double lat, lng;
	private static List<PlaceData> sAll;

	public static synchronized List<PlaceData> all() {
		if (sAll == null) {
			try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("stub.places", "stubs/places.json")), "UTF-8")) {
				sAll = new Gson().fromJson(r, new TypeToken<List<PlaceData>>() {}.getType());
			} catch (Exception e) {
				sAll = new ArrayList<PlaceData>();
			}
		}
		return sAll;
	}

	/** All places, nearest to the point first. */
	public static List<PlaceData> byDistance(final LatLng pt) {
		List<PlaceData> list = new ArrayList<PlaceData>(all());
		Collections.sort(list, new Comparator<PlaceData>() {
			public int compare(PlaceData a, PlaceData b) {
				return Double.compare(DistanceUtil.getDistance(pt, new LatLng(a.lat, a.lng)), DistanceUtil.getDistance(pt, new LatLng(b.lat, b.lng)));
			}
		});
		return list;
	}

	/** "北京" and "北京市" name the same city. */
	public boolean inCity(String c) {
		return c != null && city.replace("市", "").equals(c.trim().replace("市", ""));
	}

	/** The keyword in the name, the address or the tag. */
	public boolean matches(String k) {
		return k != null && (name.contains(k) || address.contains(k) || tag.contains(k));
	}

	public PoiInfo toPoi() {
		PoiInfo p = new PoiInfo();
		p.name = name;
		p.address = address;
		p.city = city;
		p.location = new LatLng(lat, lng);
		return p;
	}
}
