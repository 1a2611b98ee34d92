// Stand-in for the map renderer's BitmapDescriptor: keeps the drawable's resource id.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
