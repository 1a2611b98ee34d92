/*
 * Turns a submitted query into an asynchronous geocode request on the activity's GeocodeSearch,
 * whose own listener receives the places.
 */
package com.quarizo.view.activity;

import android.widget.SearchView;

import com.amap.api.services.geocoder.GeocodeQuery;

// A submitted query is geocoded; SearchActivity lists the places found.
public class SearchQueryListener implements SearchView.OnQueryTextListener {

	private final SearchActivity activity;

	public SearchQueryListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		activity.geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(query, ""));
		// True marks the submit as handled.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone starts no search.
		return false;
	}
}
