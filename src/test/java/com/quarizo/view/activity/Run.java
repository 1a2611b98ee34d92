package com.quarizo.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.model.Marker;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

// Shared by the screen tests: the launcher given a GPS fix, and bounded polling of the main looper.
final class Run {

	static NearbyParkMapActivity launcher() {
		// setup runs create, start and resume, leaving the map ready for clicks and fixes.
		return Robolectric.buildActivity(NearbyParkMapActivity.class).setup().get();
	}

	// The launcher after a fix among stubs/data's parks, once its 12 markers are in.
	static NearbyParkMapActivity mapWithParks() {
		NearbyParkMapActivity map = launcher();
		fix(map, 31.23, 121.47);
		until(() -> map.map.getMarkers().size() == 12);
		return map;
	}

	static void fix(Context context, double lat, double lon) {
		fix(context, lat, lon, 0);
	}

	// A walking fix `second` seconds into the run (Android drops fixes closer in time than asked).
	static void fix(Context context, double lat, double lon, int second) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Time and elapsed time both advance with second, so later fixes are not dropped. Only a
		// moving fix has a speed.
		location.setTime(System.currentTimeMillis() + second * 1000L);
		location.setElapsedRealtimeNanos(second * 1000000000L);
		location.setSpeed(second > 0 ? 1.5f : 0);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	static void until(BooleanSupplier done) {
		// 400 tries 50 ms apart: about 20 s before the final assert fails.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Idled after each sleep so results posted to the main thread are applied.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static Marker marker(NearbyParkMapActivity map, String title) {
		for (Marker marker : map.map.getMarkers()) {
			if (marker.getTitle().equals(title)) {
				return marker;
			}
		}
		// A missing title fails the test and names the title.
		throw new AssertionError(title);
	}

	// The screen that `from` started last, started as Android would.
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the intent actually sent, so the new screen sees its extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
