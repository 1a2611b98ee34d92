/*
 * Checks the map screen's park rules by feeding showParks hand-made JSON and reading the markers
 * it adds. It covers the icon and status for each free-space count, the distance text in each
 * snippet, and when a camera move starts a new park fetch. park() builds one entry with a chosen
 * latitude and free count. HttpStandIn serves the one real fetch, whose failure must show the
 * network error toast.
 */
package com.quarizo.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;

// The map's rules: park status and colour, distance text, when the parks are fetched again.
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@BeforeClass
	public static void server() {
		HttpStandIn.start();
	}

	/**
	 * Only lat and leftQty vary; capcity 10 gives the total in every snippet.
	 */
	private static JSONObject park(double lat, int leftQty) throws Exception {
		return new JSONObject().put("parkName", "p").put("address", "a").put("lat", lat).put("lon", 121.47)
				.put("leftQty", leftQty).put("capcity", 10).put("priceInfo", "");
	}

	@Test
	public void statusAndColourFollowTheFreeSpaceThresholds() throws Exception {
		// The counts come in boundary pairs: -1 is unknown (blue), 0 and 2 are full (gray), then 3
		// and 6 red, 7 and 12 orange, and 13 and 5000 green.
		int[] left = { -1, 0, 2, 3, 6, 7, 12, 13, 5000 };
		String[] status = { "未知", "已满", "已满", "拥挤", "拥挤", "繁忙", "繁忙", "空闲", "空闲" };
		int[] pin = { R.drawable.mappin_blue, R.drawable.mappin_gray, R.drawable.mappin_gray, R.drawable.mappin_red,
				R.drawable.mappin_red, R.drawable.mappin_orange, R.drawable.mappin_orange, R.drawable.mappin_green,
				R.drawable.mappin_green };
		NearbyParkMapActivity map = Run.launcher();
		JSONArray parks = new JSONArray();
		for (int q : left) {
			parks.put(park(31.23, q));
		}
		// 5001 is appended after the nine checked cases and becomes marker 9.
		parks.put(park(31.23, 5001));
		NearbyParkMapActivity.showParks(map, new JSONObject().put("entity", parks).toString());
		List<Marker> markers = map.map.getMarkers();
		for (int i = 0; i < left.length; i++) {
			assertEquals("leftQty " + left[i], pin[i], markers.get(i).getIcon().getResourceId());
			// No lastLocation is set, so the distance text after its label is empty.
			assertEquals("空位：" + status[i] + " 共计：10个  距离：", markers.get(i).getSnippet());
			assertEquals(status[i], map.buildParkInfo(parks.getJSONObject(i)).getStatus());
		}
		// above 5000: the default icon and an unknown status
		assertNull(markers.get(9).getIcon());
		assertEquals("空位：未知 共计：10个  距离：", markers.get(9).getSnippet());
	}

	@Test
	public void distanceIsWholeMetresUpTo1kmThenKmToOneDecimal() throws Exception {
		NearbyParkMapActivity map = Run.launcher();
		Location fix = new Location("gps");
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		// lastLocation is set directly, without going through a location callback.
		map.lastLocation = new AMapLocation(fix);
		// 889.6 m and 1234.3 m north of the fix
		JSONArray parks = new JSONArray().put(park(31.238, 20)).put(park(31.2411, 20));
		NearbyParkMapActivity.showParks(map, new JSONObject().put("entity", parks).toString());
		// 889.6 m shows as 889, because metres are cut rather than rounded; above 1000 m, 1234.3 m
		// shows as 1.2km.
		assertEquals("空位：空闲 共计：10个  距离：889米", map.map.getMarkers().get(0).getSnippet());
		assertEquals("空位：空闲 共计：10个  距离：1.2km", map.map.getMarkers().get(1).getSnippet());
	}

	@Test
	public void parksAreFetchedAgainAfter500mOrAtZoom15WithoutMoving() {
		NearbyParkMapActivity map = Run.launcher();
		List<Runnable> fetches = new ArrayList<Runnable>();
		// The executor only collects each fetch task, so fetches.size() counts the fetches started
		// without any network call.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		double[][] moves = { { 31.23, 10 }, { 31.23, 16 }, { 31.2344, 16 }, { 31.2390, 16 }, { 31.2390, 14 },
				{ 31.2426, 16 }, { 31.2462, 16 } };
		// first move only records the centre; 489 m; 511 m; zoom below 15; then two pans of 400 m: the second
		// ends 800 m from where the parks were fetched
		int[] fetched = { 0, 1, 1, 2, 2, 2, 3 };
		// Zoom 10 records only the centre, and zoom 16 at the same place fetches (1). 489 m on
		// there is no fetch; at 31.2390, 1000 m from that fetch, it fetches (2). Zoom 14 fetches
		// nothing; 400 m and then 800 m from 31.2390, the second move fetches (3).
		for (int i = 0; i < moves.length; i++) {
			map.map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
					.target(new LatLng(moves[i][0], 121.47)).zoom((float) moves[i][1]).build()));
			// Idling the main looper delivers the camera change before the count is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("move " + i, fetched[i], fetches.size());
		}
	}

	@Test
	public void failedFetchShowsTheNetworkErrorToast() {
		NearbyParkMapActivity map = Run.launcher();
		// This fetch fails, and until() polls the looper for up to 400 times 50 ms, 20 s, for the
		// error toast.
		new ParkDataTask(map, "/parks/missing", "lat=31.23&lon=121.47").execute();
		Run.until(() -> "网络错误，请稍后".equals(ShadowToast.getTextOfLatestToast()));
	}
}
