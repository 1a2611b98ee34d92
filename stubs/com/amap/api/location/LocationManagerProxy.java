// Stand-in for the location SDK's LocationManagerProxy: hands on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> forwarders = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gps;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gps = enable;
	}

	// With GPS enabled the GPS provider is the best one.
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return gps ? LocationManager.GPS_PROVIDER : manager.getBestProvider(criteria, enabledOnly);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener forwarder = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		forwarders.put(listener, forwarder);
		manager.requestLocationUpdates(provider, minTime, minDistance, forwarder, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			manager.removeUpdates(forwarder);
		}
	}

	public void destroy() {
		for (LocationListener forwarder : forwarders.values()) {
			manager.removeUpdates(forwarder);
		}
		forwarders.clear();
	}
}
