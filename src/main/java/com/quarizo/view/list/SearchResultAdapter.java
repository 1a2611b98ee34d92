/*
 * Fills a list with one row per ParkInfo, reusing recycled rows and writing each park's name and
 * address into the row's two text views.
 */
package com.quarizo.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quarizo.view.activity.R;
import com.quarizo.view.model.ParkInfo;

import java.util.List;

// One row per ParkInfo: its name and address.
public class SearchResultAdapter extends ArrayAdapter<ParkInfo> {

	public SearchResultAdapter(Context context, List<ParkInfo> results) {
		// The layout id 0 is never inflated by the base class here, because getView below inflates
		// search_result_item itself.
		super(context, 0, results);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a null convertView gets a fresh row; false leaves attaching the row to the
			// ListView, which adds it itself.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_item, parent, false);
		}
		ParkInfo park = getItem(position);
		((TextView) convertView.findViewById(R.id.result_name)).setText(park.getParkName());
		((TextView) convertView.findViewById(R.id.result_address)).setText(park.getAddress());
		// A reused row keeps its old views, so both texts are set on every call, not only when the
		// row is new.
		return convertView;
	}
}
