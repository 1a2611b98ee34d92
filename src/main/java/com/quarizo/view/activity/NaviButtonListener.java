/*
 * Keeps one activity and marker from construction, so that a later click starts navigation to that
 * marker through NearbyParkMapActivity.startNavigation.
 */
package com.quarizo.view.activity;

import android.view.View;

import com.amap.api.maps.model.Marker;

// The info window's navigation button.
public class NaviButtonListener implements View.OnClickListener {

	private final NearbyParkMapActivity activity;
	private final Marker marker;

	public NaviButtonListener(NearbyParkMapActivity activity, Marker marker) {
		this.activity = activity;
		this.marker = marker;
	}

	@Override
	public void onClick(View v) {
		NearbyParkMapActivity.startNavigation(activity, marker);
	}
}
