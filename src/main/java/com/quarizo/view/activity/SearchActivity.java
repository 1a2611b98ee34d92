/*
 * Lets the user type a place name and lists matching geocoding results from the AMap search
 * service as ParkInfo entries. onCreate wires a SearchQueryListener to the search field and a
 * ResultItemClickListener to the list, each holding this activity. Results come back in
 * onGeocodeSearched, which replaces the list and its adapter. Pull-to-refresh and load-more are
 * turned off, so the list changes only when a search completes.
 */
package com.quarizo.view.activity;

import android.os.Bundle;
import android.widget.SearchView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quarizo.view.list.CommonActivity;
import com.quarizo.view.list.SearchResultAdapter;
import com.quarizo.view.model.ParkInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class SearchActivity extends CommonActivity implements GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * Replaced, never appended to, by each successful search.
	 */
	private List<ParkInfo> results = new ArrayList<ParkInfo>(0);
	private SearchResultAdapter resultAdapter;
	XListView resultList;
	GeocodeSearch geocodeSearch;

	/**
	 * Ends any refresh or load-more animation the list is showing.
	 */
	private void resetListState() {
		resultList.stopRefresh();
		resultList.stopLoadMore();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView(this);
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		SearchView searchView = (SearchView) findViewById(R.id.search_view_field);
		searchView.setFocusable(true);
		searchView.setIconified(false);
		searchView.requestFocusFromTouch();
		searchView.setQueryHint("请输入：路名，地名，地标名称等");
		searchView.setOnQueryTextListener(new SearchQueryListener(this));
		resultAdapter = new SearchResultAdapter(this, results);
		resultList = (XListView) findViewById(R.id.search_results_list);
		resultList.setPullRefreshEnable(false);
		resultList.setPullLoadEnable(false);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(new ResultItemClickListener(this));

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// 0 means success here. Codes 27 and 32 each show their own message, and any other code
		// shows a general error.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				List<ParkInfo> moreResult = new ArrayList<ParkInfo>();
				for (GeocodeAddress address : result.getGeocodeAddressList()) {
					ParkInfo pif = new ParkInfo();
					// Geocoded places reuse ParkInfo: province, city and district form the
					// address, and the formatted address serves as the name. Capacity and status
					// stay unset.
					pif.setAddress(address.getProvince() + "," + address.getCity() + ","
							+ address.getDistrict());
					pif.setParkName(address.getFormatAddress());
					pif.setLatitude(new BigDecimal(address.getLatLonPoint().getLatitude()));
					pif.setLongitude(new BigDecimal(address.getLatLonPoint().getLongitude()));
					moreResult.add(pif);
				}
				if(moreResult.size()==0){
					Toast.makeText(this, "没有更多数据了。", 3).show();
					resetListState();
					return;
				}
				// A new adapter is built each time because results now refers to a different list
				// from the one the old adapter holds.
				results = moreResult;
				resultAdapter = new SearchResultAdapter(context, results);
				resultList.setAdapter(resultAdapter);
				resetListState();

			} else {
				Toast.makeText(this, "没有找到结果", 3).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "网络错误，请稍后", 3).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "系统配置错误", 3).show();
		} else {
			Toast.makeText(this, "其他未知错误", 3).show();
		}

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {

	}
}
