package com.quarizo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.quarizo.view.list.CommonActivity;
import com.quarizo.view.list.SearchResultAdapter;
import com.quarizo.view.model.ParkInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The parks around the map's centre as a list; a row opens its details.
public class NearbyParkListActivity extends CommonActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set by NearbyParkMapActivity before this screen starts: the map's centre and the user's
	 * last fix.
	 */
	public static String latitude = null;
	public static String longitude = null;
	public static AMapLocation location = null;

	private final List<ParkInfo> parks = new ArrayList<ParkInfo>();
	private SearchResultAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_park_list);
		initView(this);
		adapter = new SearchResultAdapter(this, parks);
		ListView list = (ListView) findViewById(R.id.park_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The map's own rules make the ParkInfos: a map screen that is never shown, measuring
		// distances from the user's fix.
		final NearbyParkMapActivity rules = new NearbyParkMapActivity();
		// Must be set before the first buildParkInfo call.
		rules.lastLocation = location;
		// The statics are concatenated unencoded; if they were never set, the query carries the
		// text "null".
		new ParkDataTask(this, "/parks/ezparking_all", "lat=" + latitude + "&lon=" + longitude) {
			@Override
			void showParks(String json) throws JSONException {
				// Runs in onPostExecute, on the main thread, so the adapter may be changed here. A
				// malformed answer throws into ParkDataTask, which only logs it.
				JSONArray entity = new JSONObject(json).getJSONArray("entity");
				for (int i = 0; i < entity.length(); i++) {
					parks.add(rules.buildParkInfo(entity.getJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	// As the map's detail button does.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ParkDetailActivity.class);
		// The detail screen reads these statics; location may still be null, which its navigation
		// button checks before use.
		ParkDetailActivity.parkInfo = (ParkInfo) parent.getItemAtPosition(position);
		ParkDetailActivity.userLocation = location;
		// putExtra needs ParkInfo to be Serializable or Parcelable.
		intent.putExtra("DATA", ParkDetailActivity.parkInfo);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, 300);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
