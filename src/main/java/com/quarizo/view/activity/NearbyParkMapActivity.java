/*
 * Shows parking lots around the user or the camera centre on an AMap map, and sends taps on their
 * markers to the detail, navigation or destination screens. The first location fix is stored in
 * lastLocation, centres the camera and requests parks around it. Later camera moves request parks
 * only when onCameraChangeFinish finds the centre has moved far enough. showParks turns a park
 * JSON response into colour-coded markers that each carry their JSON object, which buildParkInfo
 * later converts to a ParkInfo. Other screens receive data through static fields set just before
 * each launch, and pendingPark lets another screen ask this one to recentre when it resumes.
 */
package com.quarizo.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.model.NaviLatLng;
import com.quarizo.view.model.ParkInfo;
import com.quarizo.view.sidebar.SideBarActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyParkMapActivity extends SideBarActivity implements View.OnClickListener,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener,
		AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMapLocationListener, LocationSource {

	private MapView mapView;
	/**
	 * Taken once from the MapView in onCreate, where all listeners and the location layer are
	 * attached to it.
	 */
	AMap map;
	private LocationManagerProxy locationManager;
	/**
	 * Latest AMap fix, or null until onLocationChanged receives one. Distances, navigation start
	 * points and the detail screen all read it, and distance text is left out while it is null.
	 */
	AMapLocation lastLocation = null;
	/**
	 * Callback handed over by the map in activate and cleared in deactivate. showParks replays
	 * lastLocation through it after clearing the map.
	 */
	LocationSource.OnLocationChangedListener locationListener;
	/**
	 * Another screen sets this to a park to centre on. onResume moves there once and clears it,
	 * and onCreate discards any value left over.
	 */
	public static ParkInfo pendingPark = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marker_activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		View locationListBtn = findViewById(R.id.imgListBtn);
		locationListBtn.setOnClickListener(this);
		final View searchBtn = findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		initSideBar(this, false);
		// Registers this activity as the map's load, marker, info window and camera listener, and
		// as its info window adapter.
		if (map == null) {
			map = mapView.getMap();
			map.setOnMapLoadedListener(this);
			map.setOnMarkerClickListener(this);
			map.setInfoWindowAdapter(this);
			map.setOnInfoWindowClickListener(this);
			map.setOnCameraChangeListener(this);

		}
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.target_dart));
		myLocationStyle.strokeColor(Color.RED);
		myLocationStyle.strokeWidth(5);
		map.setMyLocationStyle(myLocationStyle);
		map.setLocationSource(this);// 设置定位监听
		map.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// Updates are started here directly. activate starts them only when locationManager is
		// null, so this covers the first launch.
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.setGpsEnable(true);
		startLocationUpdates();
		pendingPark = null;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops updates and releases the proxy. Setting it to null lets activate build a fresh one
		// later.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// A park chosen elsewhere takes over the view at zoom 16. lastCenter is updated so the
		// next onCameraChangeFinish measures from the park rather than from the old centre.
		if (pendingPark != null) {
			CameraPosition position = new CameraPosition.Builder()
					.target(new LatLng(pendingPark.getLatitude().doubleValue(), pendingPark.getLongitude().doubleValue())).zoom(16f)
					.bearing(0).tilt(30).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
			lastCenter = position.target;
			pendingPark = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop whenever the screen leaves the foreground. The proxy is only
		// recreated if the map calls activate again.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	private void openMarkerTarget(Marker marker) {
		// marker没有关联对象且可拖动时，跳转到SetDestinationActivity，
		// 否则Marker是停车场的点，跳转到详细信息
		if ((marker.getObject() == null) && marker.isDraggable()) {
			Intent intent = new Intent(this, SetDestinationActivity.class);
			SetDestinationActivity.destination = marker.getPosition();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 300);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			Intent intent = new Intent(this, ParkDetailActivity.class);
			// The ParkInfo is both stored in the static field and put in the intent as DATA, so
			// the detail screen can fall back to the extra if the field is empty.
			ParkDetailActivity.parkInfo = buildParkInfo((JSONObject) marker.getObject());
			ParkDetailActivity.userLocation = lastLocation;
			intent.putExtra("DATA", ParkDetailActivity.parkInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 300);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

	}

	// 从停车场标记开始导航
	static void startNavigation(NearbyParkMapActivity activity, Marker marker) {
		// the walk starts at the user's fix: without one there is nothing to navigate from yet
		if (activity.lastLocation == null) {
			Toast.makeText(activity, "尚未定位，请稍后再导航", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only park markers navigate; a draggable marker with no object does nothing here. The
		// start point is the last fix and the end point is the marker's position.
		if (!((marker.getObject() == null) && marker.isDraggable())) {
			Intent intent = new Intent(activity, SimpleGPSNaviActivity.class);
			ParkInfo parkInfo = activity.buildParkInfo((JSONObject) marker.getObject());
			SimpleGPSNaviActivity.endPoint = new NaviLatLng(marker.getPosition().latitude,
					marker.getPosition().longitude);
			SimpleGPSNaviActivity.startPoint = new NaviLatLng(activity.lastLocation.getLatitude(),
					activity.lastLocation.getLongitude());
			SimpleGPSNaviActivity.parkInfo = parkInfo;
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivityForResult(intent, 300);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	// 把返回的停车场数据显示为地图标记
	static void showParks(NearbyParkMapActivity activity, String json) throws JSONException {
		// An empty response leaves the existing markers in place. Otherwise every marker is
		// cleared before the new set is drawn.
		if (json.length() == 0) {
			Toast.makeText(activity, "周边1公里暂时无收录的停车场信息。", 3).show();
		} else {
			activity.map.clear();
			// clear removes everything drawn on the map, so the last fix is passed to the map's
			// location callback again to show the user's position.
			if (activity.locationListener != null && activity.lastLocation != null) {
				activity.locationListener.onLocationChanged(activity.lastLocation);
			}
			// Expects an object whose entity array holds parks with parkName, lat, lon, leftQty
			// and capcity. A missing key throws JSONException to the caller, which can leave the
			// map half filled.
			JSONArray parks = new JSONObject(json).getJSONArray("entity");
			for (int i = 0; i < parks.length(); i++) {
				JSONObject park = parks.getJSONObject(i);
				String parkName = park.getString("parkName");
				LatLng position = new LatLng(park.getDouble("lat"), park.getDouble("lon"));
				int leftQty = park.getInt("leftQty");
				String distanceText = "";
				if (activity.lastLocation != null) {
					float distance = AMapUtils.calculateLineDistance(new LatLng(activity.lastLocation.getLatitude(),
							activity.lastLocation.getLongitude()), position);
					// Example: 1234 m gives 1.234, rounded HALF_DOWN to one place as 1.2, shown as
					// 1.2km. A distance of 850.7 m is truncated to 850 and shown in metres.
					if (distance > 1000.0f) {
						float km = new BigDecimal(distance / 1000.0f).setScale(1, RoundingMode.HALF_DOWN)
								.floatValue();
						distanceText = String.valueOf(km) + "km";
					} else {
						distanceText = String.valueOf((int) distance) + "米";
					}
				}
				String status = "未知";
				MarkerOptions options = new MarkerOptions().position(position).title(parkName);
				// Free-space bands: below 0 is unknown (blue), 0–2 full (gray), 3–6 crowded (red),
				// 7–12 busy (orange) and 13–5000 free (green). For example, leftQty 5 gives a red
				// pin. Above 5000 the default icon is kept and the status stays unknown.
				if (leftQty < 0) {
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin_blue));
				} else if (leftQty <= 2) {
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin_gray));
					status = "已满";
				} else if (leftQty <= 6) {
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin_red));
					status = "拥挤";
				} else if (leftQty <= 12) {
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin_orange));
					status = "繁忙";
				} else if (leftQty <= 5000) {
					status = "空闲";
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin_green));
				}
				options.snippet("空位：" + status + " 共计：" + park.getInt("capcity") + "个  距离：" + distanceText);
				// Attaching the JSON lets openMarkerTarget and startNavigation rebuild a ParkInfo
				// from the marker later.
				activity.map.addMarker(options).setObject(park);
			}
		}
	}

	/**
	 * Static wrapper that lets code holding only the activity reach the private openMarkerTarget.
	 */
	static void openMarker(NearbyParkMapActivity activity, Marker marker) {
		activity.openMarkerTarget(marker);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		openMarkerTarget(marker);
	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * Shared by getInfoWindow and getInfoContents, whose layouts must both contain goNaviBtn,
	 * detailInfoBtn, title and snippet. Each call binds fresh button listeners to this marker. A
	 * null title or snippet blanks the view instead of leaving the layout's text.
	 */
	private void fillInfoView(Marker marker, View view) {
		ImageButton naviBtn = (ImageButton) view.findViewById(R.id.goNaviBtn);
		naviBtn.setOnClickListener(new NaviButtonListener(this, marker));
		ImageButton detailBtn = (ImageButton) view.findViewById(R.id.detailInfoBtn);
		detailBtn.setOnClickListener(new DetailButtonListener(this, marker));
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {

			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), 0);
			titleUi.setTextSize(14);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {

			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, snippetText.length(), 0);
			snippetUi.setTextSize(12);
			snippetUi.setText(snippetText);

		} else {
			snippetUi.setText("");
		}

	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		fillInfoView(marker, view);
		return view;
	}

	/**
	 * Camera centre seen by the last onCameraChangeFinish, also set by a location fix or a pending
	 * park. The list button passes it on as the search point.
	 */
	private LatLng lastCenter = null;
	// the centre that onCameraChangeFinish last fetched the parks around
	private LatLng fetchedCenter = null;

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	/**
	 * Parks are fetched again only when the camera centre lies more than 500 m from the centre
	 * they were last fetched around, so that several short pans add up, or when it has not moved
	 * and the zoom is 15 or more. The first call only records the centre, because the distance is
	 * still 0.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {

		float distance = 0.0f;
		float fromFetched = 0.0f;

		if (lastCenter != null) {
			LatLng lat = new LatLng(arg0.target.latitude, arg0.target.longitude);
			distance = AMapUtils.calculateLineDistance(lastCenter, lat);
			// Until the first fetch, the step from the previous centre is used in place of the
			// distance from the fetched centre.
			fromFetched = fetchedCenter == null ? distance : AMapUtils.calculateLineDistance(fetchedCenter, lat);
			lastCenter = lat;
		} else {
			lastCenter = new LatLng(arg0.target.latitude, arg0.target.longitude);
		}
		// Example: two pans in one direction of 300 m and then 250 m give fromFetched 550 m on the
		// second pan, which triggers a fetch. A zoom-only change gives distance 0 and fetches at
		// zoom 15 or more.
		if (fromFetched > 500.0f || (distance == 0 && map.getCameraPosition().zoom >= 15f)) {
			// Recorded before the request so that later pans are measured from this centre.
			fetchedCenter = lastCenter;
			requestParkData("/parks/ezparking_all", "lat=" + lastCenter.latitude + "&lon="
					+ lastCenter.longitude);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgListBtn) {
			// With no known centre, the list screen opens with whatever its static fields already
			// hold.
			if (lastCenter != null) {
				NearbyParkListActivity.latitude = String.valueOf(lastCenter.latitude);
				NearbyParkListActivity.longitude = String.valueOf(lastCenter.longitude);
				NearbyParkListActivity.location = lastLocation;
			}

			Intent intent = new Intent(this, NearbyParkListActivity.class);
			startActivityForResult(intent, 300);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			return;
		}
		if (v.getId() == R.id.searchBtn) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivityForResult(intent, 300);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			return;
		}
	}

	// 启动异步任务请求停车数据
	@Override
	public final void requestParkData(String uri, String param) {
		new ParkDataTask(this, uri, param).execute();

	}

	@Override
	public final Object convertJson(JSONObject park) {
		return buildParkInfo(park);
	}

	// 将停车场信息转为ParkInfo类
	@Override
	public final ParkInfo buildParkInfo(JSONObject park) {
		ParkInfo parkInfo = new ParkInfo();
		// A missing key stops parsing at that point. The partly filled ParkInfo is still returned
		// and the error is only logged.
		try {
			String parkName = park.getString("parkName");
			String address = park.getString("address");
			double lon = park.getDouble("lon");
			double lat = park.getDouble("lat");
			parkInfo.setLatitude(new BigDecimal(lat));
			parkInfo.setLongitude(new BigDecimal(lon));
			int distance = 0;
			// Whole metres from the last fix. It stays 0 with no fix, or when either park
			// coordinate is exactly 0.
			if (lastLocation != null && lon != 0 && lat != 0) {
				distance = (int) AMapUtils.calculateLineDistance(new LatLng(lastLocation.getLatitude(), lastLocation
						.getLongitude()), new LatLng(lat, lon));
			} else {
				float[] results = { 0 };// 距离保存在result[0]中
				distance = (int) results[0];
			}
			parkInfo.setAddress(address);
			parkInfo.setCapacity(park.getInt("capcity"));
			parkInfo.setDistance(distance);
			parkInfo.setParkName(parkName);
			parkInfo.setPriceInfo(park.getString("priceInfo"));
			int leftQty = park.getInt("leftQty");
			// "未知" <0
			// "空闲"
			// "繁忙"
			// "拥挤"
			// "已满"
			if (leftQty < 0) {
				parkInfo.setStatus("未知");
			} else if (leftQty <= 2) {
				parkInfo.setStatus("已满");
			} else if (leftQty <= 6) {
				parkInfo.setStatus("拥挤");
			} else if (leftQty <= 12) {
				parkInfo.setStatus("繁忙");
			} else if (leftQty <= 5000) {
				parkInfo.setStatus("空闲");
			}
		} catch (JSONException e) {
			Log.d("parkfinder", e.getLocalizedMessage());
		}
		return parkInfo;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		fillInfoView(marker, view);
		return view;
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false keeps the map's default click handling, which shows the marker's info
		// window.
		return false;
	}

	/**
	 * Requires locationManager to be set. Picks the best enabled provider for medium accuracy and
	 * low power, then asks for updates every 6000 ms or 10 m, delivered to this activity. It
	 * always returns true.
	 */
	private boolean startLocationUpdates() {

		Criteria criteria = new Criteria();
		// 设置定位精度: Criteria.ACCURACY_COARSE(比较粗略) ,Criteria.ACCURACY_MEDIUM（中等精确）
		// ,Criteria.ACCURACY_FINE（高精度）
		criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
		criteria.setAltitudeRequired(false);// 是否需要高度信息
		criteria.setBearingRequired(false);// 是否需要方位信息
		criteria.setCostAllowed(true);// 是否允许付费
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 对电量的要求

		String bestProvider = locationManager.getBestProvider(criteria, true);

		locationManager.requestLocationData(bestProvider, 6000, 10, this);
		return true;
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		this.locationListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			startLocationUpdates();
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;

	}

	/**
	 * Platform location callbacks are unused; fixes arrive through the AMapLocation overload
	 * instead.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {

		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			lastLocation = location;
			// lastCenter is set to the fix so that onCameraChangeFinish measures later pans from
			// it.
			lastCenter = new LatLng(geoLat, geoLng);

			locationManager.destroy();// 销毁掉定位

			CameraPosition position = new CameraPosition.Builder()
					.target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(16f).bearing(0).tilt(30)
					.build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(position));

			requestParkData("/parks/ezparking_all", "lat=" + geoLat + "&lon=" + geoLng);
		}
	}
}
