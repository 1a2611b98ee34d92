/*
 * Boots the app the way a launcher would, waits for its location and network work to settle, and
 * reports the result on standard output. The launch intent's component names the activity class.
 * The cast to NearbyParkMapActivity then throws ClassCastException if the launcher activity is any
 * other class.
 */
package com.quarizo.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;

/**
 * The start command's host (not a test): launches the launcher activity under Robolectric with the
 * HTTP stand-in up, gives it one GPS fix from -Dlat and -Dlon and prints what the map then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// start returns at once once the server is up, so a second run in the same JVM does not
		// try to bind port 80 again.
		HttpStandIn.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
		// and launch.getComponent() then throws NullPointerException.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		NearbyParkMapActivity activity = (NearbyParkMapActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Both -Dlat and -Dlon are required: a missing property is null, and
		// Double.parseDouble(null) throws NullPointerException.
		fix.setLatitude(Double.parseDouble(System.getProperty("lat")));
		fix.setLongitude(Double.parseDouble(System.getProperty("lon")));
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		// Thirty rounds of idling the main looper with 100 ms sleeps give about three seconds for
		// background threads to finish and for the results they post to run; anything later is not
		// printed.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		for (Marker marker : activity.map.getMarkers()) {
			System.out.println(marker.getTitle() + "  " + marker.getSnippet());
		}
		// getTextOfLatestToast is null when no toast was shown during the run.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
