// Stand-in for the map renderer's MyLocationStyle: nothing is drawn, so the style is not kept.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
