package com.quarizo.view.activity;

import android.view.View;
import android.widget.AdapterView;

import com.quarizo.view.model.ParkInfo;

// A tapped search result becomes the place the map centres on when it resumes.
public class ResultItemClickListener implements AdapterView.OnItemClickListener {

	private final SearchActivity activity;

	public ResultItemClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition counts the list's header views.
		NearbyParkMapActivity.pendingPark = (ParkInfo) parent.getItemAtPosition(position);
		// pendingPark is set before finishing so the map finds it when it resumes.
		activity.finish();
	}
}
