// Stand-in for the map renderer's Marker: keeps its options and an attached object; never draggable.
package com.amap.api.maps.model;

public class Marker {
	private final MarkerOptions options;
	private Object object;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public boolean isDraggable() {
		return false;
	}
}
