/*
 * Measures great-circle distance with the haversine formula on a sphere of 6,371 km, and places a
 * point a given distance from another by linear interpolation of latitude and longitude.
 */
package com.amap.api.navi.util;

import com.amap.api.navi.model.NaviLatLng;

public class GeoUtils {
	private static final double EARTH_RADIUS = 6371000;

	// great-circle distance in metres
	public static int distance(NaviLatLng p, NaviLatLng q) {
		return (int) Math.round(metres(p, q));
	}

	// the point the given metres from "from" along the line towards "to"
	public static NaviLatLng pointTowards(NaviLatLng from, NaviLatLng to, int metres) {
		// 50 metres towards a point 200 metres away gives share 0.25; coincident points make the
		// share infinite or NaN, so the result is NaN.
		double share = metres / metres(from, to);
		return new NaviLatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * share,
				from.getLongitude() + (to.getLongitude() - from.getLongitude()) * share);
	}

	private static double metres(NaviLatLng p, NaviLatLng q) {
		double lat1 = Math.toRadians(p.getLatitude());
		double lat2 = Math.toRadians(q.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(q.getLongitude() - p.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
