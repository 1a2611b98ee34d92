// Stand-in for the map renderer's LatLngBounds: two corners.
package com.amap.api.maps.model;

public class LatLngBounds {
	final LatLng southwest;
	final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
