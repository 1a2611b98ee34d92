/*
 * Drives the walking navigation engine end to end under Robolectric. setUp builds a fresh engine
 * singleton whose network listener feeds every response back into it, and route() fetches a route
 * from HttpStandIn; each test then runs GPS or emulated guidance, or feeds error responses. Frame
 * records every state, voice text and NaviInfo the engine reports, and its latches let a test wait
 * for the route and for the end of an emulated run. clear() resets both singletons by reflection
 * before and after each test, so no engine or controller carries over.
 */
package com.amap.api.navi.c;

import static org.junit.Assert.*;

import android.location.Location;

import com.amap.api.navi.auth.CodecUtils;
import com.amap.api.navi.NetRequestListener;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.WalkRoute;
import com.amap.api.navi.model.WalkStep;
import com.amap.api.navi.route.RouteNaviController;
import com.autonavi.tbt.FrameForTBT;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class WalkNaviEngineTest {
	static class Frame extends FrameForTBT {
		/**
		 * Emulated runs report from another thread while the test thread waits on the latches, so
		 * the lists are synchronized Vectors.
		 */
		final List<Integer> states = new Vector<>();
		final List<String> sounds = new Vector<>();
		final List<NaviInfo> infos = new Vector<>();
		/**
		 * Each latch opens once: routed at the first route state, and ended at the fixed closing
		 * voice text.
		 */
		final CountDownLatch routed = new CountDownLatch(1), ended = new CountDownLatch(1);
		boolean arrived;

		public void setRouteRequestState(int state) {
			states.add(state);
			routed.countDown();
		}

		public void playNaviSound(int type, String text) {
			sounds.add(text);
			if (text.equals("模拟导航结束")) ended.countDown();
		}

		public void updateNaviInfo(NaviInfo info) {
			infos.add(info);
		}

		public void arriveWay(int type) {
			arrived = true;
		}
	}

	final Frame frame = new Frame();
	WalkNaviEngine engine;

	// the singletons live on in the sandbox: each test starts and leaves them empty
	public static void clear() throws Exception {
		for (Field field : new Field[] { WalkNaviEngine.class.getDeclaredField("instance"),
				RouteNaviController.class.getDeclaredField("instance") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void tearDown() throws Exception {
		// destroy runs before clear, so the engine still held in the field is shut down before its
		// reference is dropped.
		engine.destroy();
		clear();
	}

	@Before
	public void setUp() throws Exception {
		clear();
		// The listener reads the engine field when it is called, not when it is made, so responses
		// that arrive after getInstance returns reach this engine.
		engine = WalkNaviEngine.getInstance(RuntimeEnvironment.getApplication(), new NetRequestListener() {
			public void onResponse(int requestId, int connectionId, byte[] data, int length) {
				engine.onResponse(requestId, connectionId, data, length);
			}

			public void setNetRequestState(int requestId, int connectionId, int state) {
				engine.setNetRequestState(requestId, connectionId, state);
			}
		}, frame);
	}

	// asks the HTTP stand-in for the route and waits for its state
	private List route(double lat1, double lon1, double lat2, double lon2) throws Exception {
		HttpStandIn.start();
		engine.initRouteUrl();
		// setStartPoint takes longitude before latitude, unlike NaviLatLng's constructor.
		engine.setStartPoint(0, lon1, lat1);
		assertEquals(1, engine.requestRoute(new NaviLatLng(lat2, lon2)));
		assertTrue(frame.routed.await(5, TimeUnit.SECONDS));
		// A served route gives exactly one state, 1; the result is getRoute().f(), whose entries
		// the tests cast to NaviLatLng.
		assertEquals(Arrays.asList(1), frame.states);
		return engine.getRoute().f();
	}

	@Test
	public void gpsNavigationFollowsTheServersRouteToArrival() throws Exception {
		List points = route(39.9, 116.4, 39.9009, 116.4006);
		engine.startGPSNavi();
		// Each route point becomes a fix, 8 s apart at 1.2 m/s, heading 0 for points 0 to 10 and
		// 90 after them; the loop stops at the first arrival report.
		for (int n = 0; n < points.size() && !frame.arrived; n++) {
			NaviLatLng point = (NaviLatLng) points.get(n);
			Location fix = new Location("gps");
			fix.setLatitude(point.getLatitude());
			fix.setLongitude(point.getLongitude());
			fix.setBearing(n <= 10 ? 0 : 90);
			fix.setSpeed(1.2f);
			fix.setTime(8000L * n);
			engine.setGpsInfo(1, fix);
		}
		assertTrue(frame.arrived);
		// There are exactly two voice texts: the start text, whose 151 m total matches d() of the
		// first NaviInfo, and one turn prompt.
		assertEquals(Arrays.asList("导航开始,全程151米,耗时3分钟,前方100米请右转进入无名路", "前方请右转进入无名路"),
				frame.sounds);
		assertEquals("无名路", frame.infos.get(0).b());
		assertEquals(151, frame.infos.get(0).d());
		assertEquals("目的地", frame.infos.get(frame.infos.size() - 1).b());
	}

	@Test
	public void emulatedNavigationRunsTheRouteAndEnds() throws Exception {
		List points = route(39.9, 116.4, 39.90018, 116.40012);
		engine.setEmulatorSpeed(36);
		assertEquals(1, engine.startEmulatorNavi());
		// Waits up to 10 s for the closing voice; the whole run plays only two texts.
		assertTrue(frame.ended.await(10, TimeUnit.SECONDS));
		assertEquals(2, frame.sounds.size());
		assertTrue(frame.sounds.get(0).startsWith("模拟导航开始,前方"));
		// back at the start before the end
		assertEquals(((NaviLatLng) points.get(0)).getLatitude(), frame.infos.get(frame.infos.size() - 1).m_Latitude, 0);
	}

	@Test
	public void slowEmulationMovesAndAPausedStopLeavesTheNextRunFree() throws Exception {
		route(39.9, 116.4, 39.90018, 116.40012);
		engine.setEmulatorSpeed(3); // under 4 km/h: r is 0
		assertEquals(1, engine.startEmulatorNavi());
		// Polls up to 50 times 100 ms for a second NaviInfo; differing latitudes show that the
		// position still advances at speed 3.
		for (int n = 0; n < 50 && frame.infos.size() < 2; n++) {
			Thread.sleep(100);
		}
		assertNotEquals(frame.infos.get(0).m_Latitude, frame.infos.get(1).m_Latitude, 0);
		engine.pauseNavi();
		// Stopping while paused must still end the run and play the closing text, which opens the
		// ended latch.
		engine.stopNavi();
		assertTrue(frame.ended.await(5, TimeUnit.SECONDS));
		int before = frame.infos.size();
		// The restart must report new NaviInfo within 3 s; if the paused state carried over, the
		// count would stay at before.
		assertEquals(1, engine.startEmulatorNavi());
		for (int n = 0; n < 30 && frame.infos.size() == before; n++) {
			Thread.sleep(100);
		}
		engine.stopNavi();
		assertTrue("the new run is not paused", frame.infos.size() > before);
	}

	@Test
	public void errorStatusesBecomeRouteStates() throws Exception {
		// without b() the url is null: the request fails, state 2, shown as 3
		engine.setStartPoint(0, 116.4, 39.9);
		// initRouteUrl is never called here, so the request fails and the states come from the
		// failure path.
		engine.requestRoute(new NaviLatLng(39.91, 116.4));
		assertTrue(frame.routed.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(3), frame.states);
		String[] infos = { "INVALID_USER_KEY", "SERVICE_NOT_EXIST", "SERVICE_RESPONSE_ERROR",
				"INSUFFICIENT_PRIVILEGES", "OVER_QUOTA", "INVALID_PARAMS", "UNKNOWN_ERROR" };
		for (int n = 0; n < infos.length; n++) {
			frame.states.clear();
			// Bodies go in gzip-compressed, and status "0" with an info text marks an error
			// response.
			byte[] body = CodecUtils.gzipCompress(("{\"status\":\"0\",\"info\":\"" + infos[n] + "\"}").getBytes());
			engine.onResponse(20, 0, body, body.length);
			// Reporting state 1 after the body makes the engine process it. n starts at 0, so
			// INVALID_USER_KEY ends in 13 and UNKNOWN_ERROR in 19.
			engine.setNetRequestState(20, 0, 1);
			// 4 for the error, 5 for no route, then the error's own state
			assertEquals(Arrays.asList(4, 5, 13 + n), frame.states);
		}
		assertFalse(WalkNaviEngine.isErrorResponse("{\"status\":\"1\",\"info\":\"OK\"}"));
		// Text that is not JSON counts as an error response.
		assertTrue(WalkNaviEngine.isErrorResponse("no json"));
		frame.states.clear();
		engine.setNetRequestState(20, 0, 1);
		// Here the state comes first and the body is empty: only 5 is reported, with no error
		// state.
		engine.onResponse(20, 0, new byte[0], 0);
		assertEquals(Arrays.asList(5), frame.states);
	}

	@Test
	public void stepSearchFindsTheStepHoldingThePoint() throws Exception {
		WalkRoute route = new WalkRoute();
		// The steps get 0 and 2, 3 and 2, and 3 and 6 through a and b; the middle step's first
		// value is greater than its second.
		WalkStep first = new WalkStep(), empty = new WalkStep(), last = new WalkStep();
		first.a(0);
		first.b(2);
		empty.a(3);
		empty.b(2);
		last.a(3);
		last.b(6);
		route.b(Arrays.asList(first, empty, last));
		route.d(3);
		// findStepIndex is private, so reflection calls it with a point index, the route and the
		// step to start from.
		Method search = WalkNaviEngine.class.getDeclaredMethod("findStepIndex", int.class, WalkRoute.class, int.class);
		search.setAccessible(true);
		// Point 4 from step 0 and point 3 from step 1 both land in the last step, passing over the
		// middle one. Point 1 from step 1 is found back in step 0, point 7, past every step, gives
		// 0, and a null route gives -1.
		assertEquals(2, search.invoke(engine, 4, route, 0));
		assertEquals(2, search.invoke(engine, 3, route, 1));
		assertEquals(0, search.invoke(engine, 1, route, 1));
		assertEquals(0, search.invoke(engine, 7, route, 0));
		assertEquals(-1, search.invoke(engine, 1, null, 0));
	}
}
