/*
 * Walks each user job through the real screens. Run builds the launcher, gives GPS fixes and polls
 * the main looper, and Run.next builds whichever screen the last click started, from that click's
 * intent. HttpStandIn, started once for the class, serves the parks, the route and the search
 * results, so the tests check park names, marker colours, detail texts and navigation states. Each
 * test starts its own launcher and reaches further screens through button clicks.
 */
package com.quarizo.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;

// One test per screen job, from the launcher where the job starts there; the fix (31.2300, 121.4700) is among
// stubs/data's parks.
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

	@BeforeClass
	public static void server() {
		HttpStandIn.start();
	}

	/**
	 * Reads a TextView's current text by its id.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void fixShowsColouredMarkersWithSnippetsOrTheEmptyAreaToast() {
		NearbyParkMapActivity map = Run.mapWithParks();
		Marker park = Run.marker(map, "人民广场停车场");
		assertEquals(R.drawable.mappin_green, park.getIcon().getResourceId());
		// The regex allows any distance from 100 to 199 m from the fix, so the check does not
		// depend on exact rounding.
		assertTrue(park.getSnippet(), park.getSnippet().matches("空位：空闲 共计：300个  距离：1\\d\\d米"));
		assertEquals(R.drawable.mappin_red, Run.marker(map, "福州路停车场").getIcon().getResourceId());

		NearbyParkMapActivity far = Run.launcher();
		// A fix far from every park shows the empty-area toast and adds no marker.
		Run.fix(far, 40.0, 116.0);
		Run.until(() -> "周边1公里暂时无收录的停车场信息。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(far.map.getMarkers().isEmpty());
	}

	@Test
	public void movingTheMapOver500mFetchesTheParksThere() {
		NearbyParkMapActivity map = Run.mapWithParks();
		// 31.26 is about 3.3 km north of the fix, well past 500 m, and at zoom 16; only one park
		// lies there.
		map.map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(new LatLng(31.2600, 121.4700)).zoom(16).build()));
		Run.until(() -> map.map.getMarkers().size() == 1);
		assertEquals("苏州河停车场", map.map.getMarkers().get(0).getTitle());
	}

	@Test
	public void detailButtonShowsThePark() {
		NearbyParkMapActivity map = Run.mapWithParks();
		Marker park = Run.marker(map, "人民广场停车场");
		// getInfoWindow builds the window the map shows, and its snippet text must equal the
		// marker's.
		View window = map.map.getInfoWindowAdapter().getInfoWindow(park);
		assertEquals(park.getSnippet(), ((TextView) window.findViewById(R.id.snippet)).getText().toString());
		window.findViewById(R.id.detailInfoBtn).performClick();
		// Run.next builds the detail screen from the intent the click started, so all its texts
		// come from what the map put into that intent.
		ParkDetailActivity detail = Run.next(map, ParkDetailActivity.class);
		assertEquals("人民广场停车场", text(detail, R.id.pd_park_name));
		assertEquals("空闲", text(detail, R.id.pd_park_status));
		assertEquals("共车位：300个", text(detail, R.id.pd_total_count));
		assertEquals("黄浦区人民大道120号", text(detail, R.id.pd_address));
		assertEquals("10元/小时", text(detail, R.id.pd_fee));
	}

	@Test
	public void navigationButtonGetsTheRouteAndGuidesByGps() {
		// before any fix, parks fetched for a camera move: both buttons only ask to wait
		NearbyParkMapActivity unfixed = Run.launcher();
		// Moving the camera fetches the parks even though no fix has come.
		unfixed.map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(new LatLng(31.23, 121.47)).zoom(16).build()));
		Run.until(() -> unfixed.map.getMarkers().size() == 12);
		View unfixedWindow = unfixed.map.getInfoWindowAdapter().getInfoContents(Run.marker(unfixed, "人民广场停车场"));
		unfixedWindow.findViewById(R.id.goNaviBtn).performClick();
		assertEquals("尚未定位，请稍后再导航", ShadowToast.getTextOfLatestToast());
		unfixedWindow.findViewById(R.id.detailInfoBtn).performClick();
		ParkDetailActivity detail = Run.next(unfixed, ParkDetailActivity.class);
		detail.findViewById(R.id.naviBtn).performClick();
		// Without a fix, the map's button shows the wait toast and the detail screen's button
		// starts no screen.
		assertNull(shadowOf(detail).getNextStartedActivity());

		NearbyParkMapActivity map = Run.mapWithParks();
		View window = map.map.getInfoWindowAdapter().getInfoContents(Run.marker(map, "人民广场停车场"));
		window.findViewById(R.id.goNaviBtn).performClick();
		// The navigation screen is built from the intent the map started and kept as a controller,
		// so it can be destroyed at the end.
		ActivityController<SimpleGPSNaviActivity> screen = Robolectric.buildActivity(SimpleGPSNaviActivity.class,
				shadowOf(map).getNextStartedActivity()).setup();
		SimpleGPSNaviActivity navi = screen.get();
		Run.until(() -> text(navi, R.id.navi_state).equals("开始导航：人民广场停车场"));
		assertTrue(text(navi, R.id.navi_voice), text(navi, R.id.navi_voice).startsWith("导航开始,全程"));
		String start = text(navi, R.id.navi_info);
		assertTrue(start, start.startsWith("下一道路："));
		// a fix halfway along the first leg (north along the meridian) leaves less to walk
		Run.fix(navi, 31.2305, 121.4700, 1);
		// Any change of the info text passes; the new distance is not pinned.
		Run.until(() -> !text(navi, R.id.navi_info).equals(start));
		// a minute later, walking, near the end of the second leg (east): arrival
		Run.fix(navi, 31.2310, 121.4708, 61);
		Run.until(() -> text(navi, R.id.navi_state).equals("已到达：人民广场停车场"));
		// destroy runs the screen's onDestroy before the test ends.
		screen.destroy();
	}

	@Test
	public void listShowsTheNearbyParksAndOpensOne() {
		NearbyParkMapActivity map = Run.mapWithParks();
		map.findViewById(R.id.imgListBtn).performClick();
		NearbyParkListActivity list = Run.next(map, NearbyParkListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.park_list);
		// The list fetches its parks by itself, so the test waits for all 12 rows.
		Run.until(() -> rows.getAdapter().getCount() == 12);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("人民广场停车场", ((TextView) row.findViewById(R.id.result_name)).getText().toString());
		assertEquals("黄浦区人民大道120号", ((TextView) row.findViewById(R.id.result_address)).getText().toString());
		// Clicking row 0 opens the detail of that same park.
		rows.performItemClick(row, 0, 0);
		ParkDetailActivity detail = Run.next(list, ParkDetailActivity.class);
		assertEquals("人民广场停车场", text(detail, R.id.pd_park_name));
		assertEquals("空闲", text(detail, R.id.pd_park_status));
	}

	@Test
	public void searchedPlaceCentresTheMapAndFetchesItsParks() {
		// Kept as a controller so the launcher can be paused and resumed after the search screen
		// closes.
		ActivityController<NearbyParkMapActivity> launcher = Robolectric.buildActivity(NearbyParkMapActivity.class)
				.setup();
		NearbyParkMapActivity map = launcher.get();
		map.findViewById(R.id.searchBtn).performClick();
		SearchActivity search = Run.next(map, SearchActivity.class);
		((SearchView) search.findViewById(R.id.search_view_field)).setQuery("苏州河", true);
		ListView results = (ListView) search.findViewById(R.id.search_results_list);
		// Header rows are not results, so they are subtracted, and the first result sits right
		// after them.
		Run.until(() -> results.getCount() - results.getHeaderViewsCount() == 1);
		int first = results.getHeaderViewsCount();
		results.performItemClick(results.getAdapter().getView(first, null, results), first, 0);
		assertTrue(search.isFinishing());
		// The launcher takes up the searched place on resume: the camera centres on 31.2595 and
		// fetches the one park there.
		launcher.pause().resume();
		assertEquals(31.2595, map.map.getCameraPosition().target.latitude, 1e-9);
		Run.until(() -> map.map.getMarkers().size() == 1);
		assertEquals("苏州河停车场", map.map.getMarkers().get(0).getTitle());
	}

	@Test
	public void sideBarOpensSettingsPrivacyAndTheMap() {
		NearbyParkMapActivity map = Run.launcher();
		map.findViewById(R.id.sidebar_settings_btn).performClick();
		// From the map, the settings entry leaves the map open, since the map passes false to
		// initSideBar.
		assertFalse(map.isFinishing());
		SettingsActivity settings = Run.next(map, SettingsActivity.class);
		assertEquals("支付", text(settings, R.id.settings_pay_others_btn));
		settings.findViewById(R.id.sidebar_privacy_btn).performClick();
		// From settings, an entry closes settings, because initSideBar(activity) passes true.
		assertTrue(settings.isFinishing());
		Run.next(settings, PrivacyActivity.class);
		settings.findViewById(R.id.sidebar_map_btn).performClick();
		// The map entry opens the map from settings; FLAG_ACTIVITY_REORDER_TO_FRONT brings a
		// running map to the front.
		Run.next(settings, NearbyParkMapActivity.class);
	}

	@Test
	public void privacyPageLoadsItsUrl() {
		NearbyParkMapActivity map = Run.launcher();
		map.findViewById(R.id.sidebar_privacy_btn).performClick();
		PrivacyActivity privacy = Run.next(map, PrivacyActivity.class);
		WebView web = (WebView) privacy.findViewById(R.id.webView1);
		// getLastLoadedUrl returns the URL last passed to loadUrl.
		assertEquals("http://www.parkingapp.example/privacy.html", shadowOf(web).getLastLoadedUrl());
	}

	// Reached only from a draggable marker, which the map stand-in never makes: started directly.
	@Test
	public void setDestinationScreenOpensAndItsBackButtonClosesIt() {
		SetDestinationActivity screen = Robolectric.buildActivity(SetDestinationActivity.class).setup().get();
		screen.findViewById(R.id.title_back_btn).performClick();
		// isFinishing is true once finish() has run, so the back button closed the screen.
		assertTrue(screen.isFinishing());
	}
}
