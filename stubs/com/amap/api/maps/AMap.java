// Stand-in for the map renderer's AMap: draws nothing, keeps the camera, the markers and the last fix.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	// A map not yet moved shows Beijing at zoom 10.
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(39.90923, 116.397428)).zoom(10)
			.build();
	private OnCameraChangeListener cameraListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private Location myLocation;

	AMap() {
	}

	// Nothing is drawn, so nothing is loaded or tapped: these listeners are never called.
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	// The source is activated once the current call is over, as the real map does.
	public void setMyLocationEnabled(boolean enabled) {
		// Passing false does nothing here; the real map deactivates the location source.
		if (enabled) {
			main.post(() -> locationSource.activate(location -> myLocation = location));
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	// The move ends after the current call: onCameraChangeFinish is posted to the main thread.
	public void moveCamera(CameraUpdate update) {
		final CameraPosition position = update.position;
		camera = position;
		main.post(() -> cameraListener.onCameraChangeFinish(position));
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public Location getMyLocation() {
		return myLocation;
	}
}
