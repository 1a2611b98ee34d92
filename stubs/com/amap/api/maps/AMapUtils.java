// Stand-in for the map renderer's AMapUtils: the great-circle distance (haversine).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
	public static float calculateLineDistance(LatLng p, LatLng q) {
		double dLat = Math.toRadians(q.latitude - p.latitude);
		double dLon = Math.toRadians(q.longitude - p.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p.latitude))
				* Math.cos(Math.toRadians(q.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
