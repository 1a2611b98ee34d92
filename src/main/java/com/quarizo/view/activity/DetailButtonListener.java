/*
 * Binds one map marker to a click: pressing the button passes the activity and that marker to
 * NearbyParkMapActivity.openMarker.
 */
package com.quarizo.view.activity;

import android.view.View;

import com.amap.api.maps.model.Marker;

// The info window's details button.
public class DetailButtonListener implements View.OnClickListener {

	private final NearbyParkMapActivity activity;
	private final Marker marker;

	public DetailButtonListener(NearbyParkMapActivity activity, Marker marker) {
		this.activity = activity;
		this.marker = marker;
	}

	@Override
	public void onClick(View v) {
		NearbyParkMapActivity.openMarker(activity, marker);
	}
}
