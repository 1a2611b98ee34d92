// Stand-in for the map renderer's CameraPosition and its Builder.
package com.amap.api.maps.model;

public class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	private CameraPosition(Builder b) {
		target = b.target;
		zoom = b.zoom;
		tilt = b.tilt;
		bearing = b.bearing;
	}

	public static class Builder {
		private LatLng target;
		private float zoom;
		private float tilt;
		private float bearing;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			this.bearing = bearing;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(this);
		}
	}
}
