/*
 * Checks the route controller's off-route counting, the guide manager's voice texts and the
 * request signing, on routes built point by point from (0, 0) with points 10 m apart. step()
 * appends points to the shared list, sets it as the route's points and returns a WalkStep over the
 * new ones. match() turns a point index plus an eastward offset into a GPS fix for the controller.
 * The signing test recomputes the MD5 itself, and the key test reads the toast that the refused
 * login shows.
 */
package com.amap.api.navi.route;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.amap.api.navi.auth.AuthManager;
import com.amap.api.navi.c.WalkNaviEngineTest;
import com.amap.api.navi.model.LocationMatch;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.WalkRoute;
import com.amap.api.navi.model.WalkStep;
import com.autonavi.tbt.FrameForTBT;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class NaviRulesTest {
	/**
	 * 10 m as degrees of arc on a sphere of radius 6371000 m, about 0.00008993; near the equator,
	 * where these routes lie, it serves for latitude and longitude alike.
	 */
	static final double TEN_M = Math.toDegrees(10 / 6371000.0);
	final List points = new ArrayList();
	final WalkRoute route = new WalkRoute();

	// adds a step of count points 10 m apart going north (0) or east (1) from the last point
	private WalkStep step(int count, int east) {
		NaviLatLng last = points.isEmpty() ? new NaviLatLng(0, 0) : (NaviLatLng) points.get(points.size() - 1);
		WalkStep step = new WalkStep();
		step.a(points.size());
		// The first step adds count + 1 points from (0, 0). Later steps share the previous last
		// point and add count more, so step(15, 0) then step(10, 1) makes points 0 to 25.
		for (int n = points.isEmpty() ? 0 : 1; n <= count; n++) {
			points.add(new NaviLatLng(last.getLatitude() + TEN_M * n * (1 - east), last.getLongitude() + TEN_M * n * east));
		}
		step.b(points.size() - 1);
		step.a(new ArrayList(points.subList(step.d(), points.size())));
		// count * 10 is passed as the step's metres: 150 for step(15, 0).
		step.c(count * 10);
		route.c(points);
		return step;
	}

	private NaviLatLng at(int n) {
		return (NaviLatLng) points.get(n);
	}

	private LocationMatch match(RouteNaviController controller, int n, double metresEast, int second) {
		Location fix = new Location("gps");
		fix.setLatitude(at(n).getLatitude());
		// The fix moves east by metresEast / 10 times TEN_M, so 85 gives 8.5 TEN_M, about 85 m.
		fix.setLongitude(at(n).getLongitude() + TEN_M * metresEast / 10);
		fix.setSpeed(5);
		fix.setTime(1000L * second);
		return controller.onLocationChanged(fix, 1);
	}

	private boolean off(RouteNaviController controller, int n, double metresEast, int second) {
		return match(controller, n, metresEast, second).b();
	}

	@Test
	public void offRouteAfterTheCountedFixes() throws Exception {
		WalkNaviEngineTest.clear();
		// clear() first, so getInstance builds a controller around this frame and not one left by
		// another test.
		RouteNaviController controller = RouteNaviController.getInstance(new FrameForTBT());
		route.b(Arrays.asList(step(19, 0)));
		controller.setRoute(route);
		controller.setMatchEnabled(true);
		// An 85 m fix is off at once when it is the first fix. Later, at seconds 9 and 10, it
		// takes two in a row, and a 45 m offset takes six fixes, seconds 2 to 7.
		assertTrue("a far fix alone", off(controller, 0, 85, 0));
		LocationMatch onRoute = match(controller, 1, 0, 1);
		assertFalse(onRoute.b());
		assertEquals("the direction of the route north, as NaviUtil.direction gives it", 360, onRoute.e());
		for (int n = 2; n < 7; n++) {
			assertFalse("fix " + n, off(controller, 2, 45, n));
		}
		assertTrue("the sixth fix 30..60 m off", off(controller, 2, 45, 7));
		// An on-route fix in between starts the far-fix count again.
		assertFalse(off(controller, 3, 0, 8));
		assertFalse("one far fix", off(controller, 3, 85, 9));
		assertTrue("the second far fix", off(controller, 3, 85, 10));
		// Cleared again, so the next test's getInstance does not get this controller.
		WalkNaviEngineTest.clear();
	}

	@Test
	public void guideTextsOfABuiltRoute() {
		// A 150 m step north over points 0 to 15, then a 100 m step east over points 16 to 25,
		// which carries the road name and the end text.
		WalkStep first = step(15, 0), last = step(10, 1);
		first.c("右转");
		last.a("人民路");
		last.d("到达目的地");
		route.b(Arrays.asList(first, last));
		GuideManager guide = GuideManager.getInstance();
		guide.buildGuideMap(route);
		// The arguments are the step index, the point index, the current position, the route and
		// speed 5; at point 0 the full 150 m gives the distance form.
		assertEquals("前方150米请右转进入人民路", guide.findDueGuideVoice(0, 0, at(0), route, 5).text);
		// the 20 m voice lies within 60 m of the start voice, which wins
		assertNull(guide.findDueGuideVoice(0, 2, at(2), route, 5));
		// At point 10, with the position at point 11, the turn is near enough for the text without
		// a distance.
		assertEquals("前方请右转进入人民路", guide.findDueGuideVoice(0, 10, at(11), route, 5).text);
		assertEquals("前方到达目的地", guide.findDueGuideVoice(1, 20, at(20), route, 5).text);
		assertEquals("前方150米,请右转进入人民路", guide.getGuideVoice(0, 0, at(0), route, 5).text);
		// getGuideVoice gives its own comma form at the start and nothing at point 16, the first
		// point of the last step.
		assertNull(guide.getGuideVoice(1, 16, at(16), route, 5));

		// a next step of 20 m with no road name: the texts chain its action
		points.clear();
		WalkStep turn = step(15, 0), shortStep = step(2, 1), end = step(10, 0);
		turn.c("右转");
		shortStep.c("左转");
		route.b(Arrays.asList(turn, shortStep, end));
		guide.buildGuideMap(route);
		// The 20 m middle step's turn is appended after the first turn, and with no road name set
		// the unnamed-road text fills in.
		assertEquals("前方150米请右转进入无名路,然后请左转", guide.findDueGuideVoice(0, 0, at(0), route, 5).text);
		assertEquals("前方请右转进入无名路,然后请左转", guide.findDueGuideVoice(0, 10, at(11), route, 5).text);
	}

	@Test
	public void requestsAreSortedAndSigned() throws Exception {
		// buildSignedBody sorts the parameters by name before signing them.
		String body = new String(AuthManager.buildSignedBody("output=json&key=&origin=1,2"), "UTF-8");
		String sorted = "key=&origin=1,2&output=json";
		assertTrue(body, body.startsWith(sorted + "&ts="));
		// ts lies between "&ts=" and "&scode="; its second-to-last character must be 1.
		String ts = body.substring(sorted.length() + 4, body.indexOf("&scode="));
		assertEquals('1', ts.charAt(ts.length() - 2));
		// The signature is the MD5 of ":" + ts without its last three characters + ":" + the
		// sorted query, as 32 lowercase hex digits; %032x keeps any leading zeros.
		byte[] md5 = MessageDigest.getInstance("MD5").digest((":" + ts.substring(0, ts.length() - 3) + ":" + sorted).getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), body.substring(body.indexOf("&scode=") + 7));
	}

	@Test
	public void keyServerRefusesAndItsInfoIsShown() {
		HttpStandIn.start();
		assertFalse(AuthManager.authenticate(RuntimeEnvironment.getApplication()));
		// The toast is posted to the main looper, so the looper is idled before the text is read;
		// the text is the info the key server returned.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("INVALID_USER_KEY", ShadowToast.getTextOfLatestToast());
	}
}
