package com.quarizo.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.amap.api.navi.model.NaviLatLng;
import com.quarizo.view.model.ParkInfo;

// The detail screen's navigation button: walks from the user's fix to the park.
public class NaviClickListener implements View.OnClickListener {

	private final ParkDetailActivity activity;

	public NaviClickListener(ParkDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// the walk starts at the user's fix: without one there is nothing to navigate from yet
		if (ParkDetailActivity.userLocation == null) {
			Toast.makeText(activity, "尚未定位，请稍后再导航", Toast.LENGTH_SHORT).show();
			return;
		}
		// Must already be set by whoever opened the detail screen.
		ParkInfo park = ParkDetailActivity.parkInfo;
		Intent intent = new Intent(activity, SimpleGPSNaviActivity.class);
		// SimpleGPSNaviActivity reads these statics in onCreate, so all three are set before the
		// activity starts.
		SimpleGPSNaviActivity.endPoint = new NaviLatLng(park.getLatitude().doubleValue(),
				park.getLongitude().doubleValue());
		SimpleGPSNaviActivity.startPoint = new NaviLatLng(ParkDetailActivity.userLocation.getLatitude(),
				ParkDetailActivity.userLocation.getLongitude());
		SimpleGPSNaviActivity.parkInfo = park;
		// With REORDER_TO_FRONT a running instance is brought forward, and its onCreate does not
		// run again for the new points.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivityForResult(intent, 300);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
