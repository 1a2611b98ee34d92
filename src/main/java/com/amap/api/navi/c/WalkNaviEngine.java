/*
 * Plans and guides a walk: it builds a signed walking-direction request, parses the JSON reply
 * into a WalkRoute with per-step point ranges and bounds, and hands that route to the location
 * matcher and the guide manager. GPS navigation passes each fix through the matcher and turns the
 * match into a NaviInfo update and a due voice prompt on the FrameForTBT callback. Emulated
 * navigation runs a background thread that walks the route's points once a second and sends the
 * same kind of updates. Both paths share the route f and the position fields k, l, m and r. The
 * emulator and pauseNavi/resumeNavi coordinate through paused and pauseLock, and s marks a run in
 * progress. One instance is kept until destroy clears it.
 */
package com.amap.api.navi.c;

import android.content.Context;
import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.auth.AppConfig;
import com.amap.api.navi.auth.AuthManager;
import com.amap.api.navi.NaviEngine;
import com.amap.api.navi.NetRequestListener;
import com.amap.api.navi.b.NaviUtil;
import com.amap.api.navi.b.NetRequest;
import com.amap.api.navi.b.NetRequester;
import com.amap.api.navi.model.GuideItem;
import com.amap.api.navi.model.GuideVoice;
import com.amap.api.navi.model.LocationMatch;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.WalkRoute;
import com.amap.api.navi.model.WalkStep;
import com.amap.api.navi.route.GuideManager;
import com.amap.api.navi.route.RouteNaviController;
import com.amap.api.navi.util.GeoUtils;
import com.autonavi.tbt.CarLocation;
import com.autonavi.tbt.FrameForTBT;
import com.autonavi.tbt.NaviGuideItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Walking navigation: route request and parsing, GPS guidance and emulated navigation.
public class WalkNaviEngine implements NaviEngine {
	// emulated navigation thread: advances along the route points once per second
	static class EmulatorThread extends Thread {
		/**
		 * Engine whose route, position fields and callback the thread reads and writes directly;
		 * only the paused check is done under a lock.
		 */
		final WalkNaviEngine a;

		EmulatorThread(WalkNaviEngine owner) {
			super();
			a = owner;
		}

		/**
		 * Walks the route's flattened points from index 0. Each tick either moves m one step of r
		 * metres toward the next point or snaps m onto that point, then sends a NaviInfo, plays
		 * any due prompt and sleeps a second. The loop stops at the last segment, when stopNavi or
		 * destroy clears s, or on an interrupt. Afterwards the position is reset to the route
		 * start and the end callbacks fire.
		 */
		@Override
		public void run() {
			// Without a route the thread ends at once.
			if (a.f == null) {
				return;
			}
			int stepNum = a.f.i();
			a.s = true;
			List points = a.f.f();
			List list = a.f.e();
			int pointCount = points.size();
			boolean emulating = true;
			int idx = 0;
			NaviLatLng lastPoint = null;
			// The step search starts again from step 0 for every run.
			a.k = 0;
			StringBuffer strBuffer = new StringBuffer();
			// Counts prompts so that only the first prompt of a run gets the start prefix.
			int firstRun = 0;
			// The bound is pointCount - 1 because each tick works on the segment from idx to idx +
			// 1. A route with fewer than two points sends no update and goes straight to the
			// reset.
			while (idx < pointCount - 1 && emulating
					&& a.s && !isInterrupted()) {
				// While paused, the thread blocks here on pauseLock until resumeNavi clears paused and
				// notifies under the same lock. An interrupt during the wait ends the run.
				synchronized (a.pauseLock) {
					if (a.paused) {
						try {
							a.pauseLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							emulating = false;
							continue;
						}
					}
				}
				// Searches forward from the current step for the one whose inclusive point range
				// holds idx. It returns 0 past the last step and -1 only for a null route; -1 ends
				// the run without the reset or the end callbacks.
				a.k = a.findStepIndex(idx, a.f, a.k);
				if (a.k == -1) {
					return;
				}
				NaviLatLng curPoint = (NaviLatLng) points.get(idx);
				NaviLatLng nextPoint2 = (NaviLatLng) points.get(idx + 1);
				// The first tick starts from the route's first point.
				if (lastPoint == null) {
					lastPoint = (NaviLatLng) points.get(idx);
				}
				// The threshold uses integer division, so with a step of 5 it is 5 + 2 = 7. When it is
				// exceeded, m moves one step toward the next point and idx is decremented, so the
				// increment at the bottom keeps the thread on the same segment for the next tick.
				// The point index reported below is the segment's own, taken before that decrement.
				NaviLatLng nextPoint;
				int pointIndex = idx;
				// r is 0 below 4 km/h or after a fix at rest: the step is then 1 m, so the run goes on
				int step = a.r > 0 ? a.r : 1;
				// more than 1.5 steps away: move one step towards the next
				// point and stay on the same segment
				if (GeoUtils.distance(lastPoint, nextPoint2) > step + step / 2) {
					// Example with r = 5 and the next point 20 m away: the marker moves to 15, 10
					// and then 5 m off over three ticks. At 5 m it is within 7, so the fourth tick
					// snaps onto the point. While moving, the heading runs from the segment's
					// start to its end.
					a.m = GeoUtils.pointTowards(lastPoint, nextPoint2, step);
					nextPoint = nextPoint2;
					nextPoint2 = curPoint;
					idx--;
				} else {
					// Snapping onto the point finishes the segment. idx + 3 is a valid index only
					// while idx < pointCount - 3; nearer the end, the heading is computed with the
					// same point twice.
					a.m = nextPoint2;
					if (idx < pointCount - 3) {
						nextPoint = (NaviLatLng) points.get(idx + 3);
					} else {
						nextPoint = nextPoint2;
					}
				}
				// Emulated updates pass 2 to a(...) where GPS updates pass 1. l mirrors the
				// reported point index, so playNaviManual can repeat guidance for this position.
				NaviInfo naviInfo = new NaviInfo();
				naviInfo.m_Latitude = a.m.getLatitude();
				naviInfo.m_Longitude = a.m.getLongitude();
				naviInfo.l(0);
				naviInfo.m(pointIndex);
				a.l = pointIndex;
				naviInfo.k(a.k);
				naviInfo.a(2);
				// Fills the distance to the step's end, the icon and the next-step text from step
				// k.
				a.fillStepInfo(naviInfo, a.k, stepNum, list, a.m, points);
				a.setDirection(naviInfo, nextPoint2, nextPoint);
				lastPoint = a.m;
				naviInfo.b(0xffffffff);
				// The guide manager decides whether a prompt is due for this step, point, position
				// and speed. The buffer is cleared before each prompt, so only the current text is
				// played, with the prefix added to the first one only.
				if (a.h != null) {
					if (a.f == null) {
						a.f = a.getRoute();
					}
					GuideVoice voiceNode = a.h.findDueGuideVoice(a.k, a.l,
							a.m, a.f, a.r);
					if (voiceNode != null) {
						if (voiceNode.text != null) {
							strBuffer.delete(0, strBuffer.length());
							if (firstRun == 0) {
								strBuffer.append("模拟导航开始,");
								firstRun++;
							}
							strBuffer.append(voiceNode.text);
							a.g.playNaviSound(2, strBuffer.toString());
						}
					}
				}
				// The update goes out every tick, whether or not a prompt was played.
				a.g.updateNaviInfo(naviInfo);
				try {
					// An interrupt during the one-second sleep ends the loop after this tick's
					// idx++.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					emulating = false;
				}
				idx++;
			}
			// Every exit from the loop, but not the -1 return, puts the position back at the route
			// start and reports it before the end callbacks.
			a.resetToRouteStart();
			if (a.g != null) {
				a.g.endEmulatorNavi();
				a.g.playNaviSound(1, "模拟导航结束");
			}
			// Cleared last, so a run that ends on its own allows the next startEmulatorNavi only
			// after its reset is done.
			a.s = false;
			// The thread was built without a Runnable, so Thread.run adds nothing here.
			super.run();
		}
	}

	/**
	 * Singleton created by getInstance and cleared by destroy through clearInstance.
	 */
	private static WalkNaviEngine instance;
	private Context context;
	private NetRequestListener listener;
	private NetRequester requester;
	// start point
	private NaviLatLng startPoint;
	// destination of the last route request
	private NaviLatLng destination;
	// parsed route
	WalkRoute f;
	// guide manager
	GuideManager h;
	// location matcher
	private RouteNaviController n;
	/**
	 * Callback that receives NaviInfo updates, prompt text, route request states, car locations
	 * and off-route events. destroy sets it to null.
	 */
	FrameForTBT g;
	// lock object used for pause/resume
	Object pauseLock;
	// current step index
	int k;
	// current point index
	int l;
	// current matched point
	NaviLatLng m;
	// emulator speed in meters per second
	int r;
	// emulator thread
	private Thread emulatorThread;
	// whether the emulator is running
	boolean s;
	/**
	 * Set only by initRouteUrl; both requestRoute overloads pass it as the request URL.
	 */
	private String routeUrl;
	// whether navigation is paused
	boolean paused;
	// last error state reported by the route service
	private static int q;

	static {
		// 1 is the no-error value: setNetRequestState reports q only when it differs from 1.
		q = 1;
	}

	private WalkNaviEngine(Context context, NetRequestListener listener, FrameForTBT callback) {
		this.pauseLock = new Object();
		f = null;
		k = 0;
		l = 0;
		m = null;
		// r starts at 5 m per tick until setEmulatorSpeed or a matched GPS fix changes it.
		r = 5;
		s = false;
		paused = false;
		this.context = context;
		this.listener = listener;
		this.g = callback;
		AppConfig.getInstance(this.context);
		h = GuideManager.getInstance();
		n = RouteNaviController.getInstance(this.g);
	}

	// returns the index of the step containing the point, starting the search at startStep
	@SuppressWarnings("rawtypes")
	private int findStepIndex(int pointIndex, WalkRoute route, int startStep) {
		if (route == null) {
			return -1;
		}
		// The search only moves forward from startStep, so callers pass the last step found to
		// keep lookups monotonic. Ranges are inclusive: with steps covering 0–3 and 4–6, point 4
		// gives step 1. A null step list or null steps are skipped, which ends in the 0 result.
		for (int i = startStep;; i++) {
			if (i >= route.i()) {
				return 0;
			}
			if (route.e() == null) {
				continue;
			}
			WalkStep routeStep = (WalkStep) route
					.e().get(i);
			if (routeStep == null) {
				continue;
			}
			if ((pointIndex < routeStep.d())
					|| (pointIndex > routeStep.e())) {
				continue;
			}
			return i;
		}
	}

	/**
	 * Maps a step's instruction text to an icon number, and an arrival action overrides the
	 * instruction. Exact matches are tried first, then substring matches in a fixed order, so text
	 * holding two of the listed substrings gets the number of the earlier one. A null instruction
	 * or unmatched text gives 0 unless the action is the arrival action.
	 */
	private int getIconType(String instruction, String action) {
		int result = 9;
		if ((action != null) && ("到达目的地".equals(action))) {
			result = 15;
		} else if ("右转".equals(instruction)) {
			result = 3;
		} else if ("左转".equals(instruction)) {
			result = 2;
		} else if ("向右后方行走".equals(instruction)) {
			result = 7;
		} else if ("向左后方行走".equals(instruction)) {
			result = 6;
		} else if ("向右前方行走".equals(instruction)) {
			result = 5;
		} else if ("向左前方行走".equals(instruction)) {
			result = 4;
		} else if (("往前走".equals(instruction))
				|| ((instruction != null) && (instruction.contains("直行")))) {
			result = 9;
		} else if ((instruction != null) && (instruction.contains("靠左"))) {
			result = 17;
		} else if ((instruction != null) && (instruction.contains("靠右"))) {
			result = 18;
		} else if ((instruction != null)
				&& (instruction.contains("通过人行横道"))) {
			result = 19;
		} else if ((instruction != null)
				&& (instruction.contains("通过过街天桥"))) {
			result = 20;
		} else if ((instruction != null)
				&& (instruction.contains("通过地下通道"))) {
			result = 21;
		} else if ((instruction != null) && (instruction.contains("通过广场"))) {
			result = 22;
		} else if ((instruction != null)
				&& (instruction.contains("到道路斜对面"))) {
			result = 23;
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Only the first call creates the instance. Later calls return it and ignore their arguments
	 * until destroy() clears it.
	 */
	public static synchronized WalkNaviEngine getInstance(Context context,
			NetRequestListener navilistener, FrameForTBT callback) {
		// Synchronized on the class, so two first calls cannot both construct an instance.
		if (instance == null) {
			instance = new WalkNaviEngine(context, navilistener, callback);
		}
		return instance;
	}

	/**
	 * Returns an empty string when the object is null, the key is absent or the value's text is
	 * exactly []. Otherwise it returns the value as text.
	 */
	private String a(JSONObject jsonObject, String key)
			throws JSONException {
		String result = "";
		if (jsonObject == null) {
			return result;
		}
		if (jsonObject.has(key)
				&& !jsonObject.getString(key).equals("[]")) {
			result = jsonObject.optString(key);
		}
		return result;
	}

	/**
	 * Fills the per-step parts of a NaviInfo for step idx: the distance from curPoint to the
	 * step's last point, and i() as naviInfo.f() scaled by the step's g()/f() ratio, skipped when
	 * f() is zero. It also sets the icon from getIconType, step.a(), and the next step's a(), or a
	 * fixed destination text on the last step. It then walks every later step and sets f() and g()
	 * from that step's values plus d() and e(). Nothing is filled when idx >= stepCount. The
	 * later-step loop reads the engine's own route f, not stepList.
	 */
	final void fillStepInfo(NaviInfo naviInfo, int idx, int stepCount,
			List stepList, NaviLatLng curPoint, List points) {
		if (idx >= stepCount) {
			return;
		}
		int endIndex;
		if (stepList != null) {
			WalkStep step = (WalkStep) stepList
					.get(idx);
			if (step != null) {
				endIndex = step.e();
				// distance to the end of the current step
				naviInfo.h(GeoUtils.distance(curPoint, (NaviLatLng) points.get(endIndex)));
				if (step.f() != 0) {
					naviInfo.i(naviInfo.f() * step.g() / step.f());
				}
				naviInfo.a(step.a());

				int action = getIconType(step.b(), step.c());
				naviInfo.e(action);
				if (idx < stepList.size() - 1) {
					WalkStep nextStep = (WalkStep) stepList
							.get(idx + 1);
					if (nextStep != null) {
						naviInfo.b(nextStep.a());
					}
				} else {
					naviInfo.b("目的地");
				}
			}
		}
		naviInfo.f(naviInfo.f());
		naviInfo.g(naviInfo.g());
		endIndex = idx + 1;
		while (true) {
			if (endIndex >= stepCount) {
				return;
			}
			List allSteps = f.e();
			if (allSteps != null) {
				WalkStep laterStep = (WalkStep) allSteps
						.get(endIndex);
				if (laterStep != null) {
					naviInfo.f(laterStep.f() + naviInfo.d());
					naviInfo.g(laterStep.g() + naviInfo.e());
				}
			}
			++endIndex;
		}
	}

	/**
	 * Stores in j() the bearing from nextPoint to nextnextPoint, as NaviUtil.direction computes it
	 * from the longitude/latitude pairs, truncated to an int.
	 */
	private void setDirection(NaviInfo naviInfo, NaviLatLng nextPoint,
			NaviLatLng nextnextPoint) {
		int dist = (int) NaviUtil.direction(nextPoint.getLongitude(),
				nextPoint.getLatitude(), nextnextPoint.getLongitude(),
				nextnextPoint.getLatitude());
		naviInfo.j(dist);
	}

	// returns true if the response reports an error; the error state is kept in q
	public static boolean isErrorResponse(String responseText) {
		// q is reset on every call, so it reflects only the last response checked. Status 1 is
		// success. Status 0 is an error only for the listed info values, each of which sets its
		// own q. Other info values with status 0, any other status, or a missing status or info
		// all count as success and leave q at 1. Text that does not parse is an error, with q left
		// at 1.
		q = 1;
		boolean error = false;
		try {
			JSONObject jsonObj = new JSONObject(responseText);
			if (jsonObj.has("status") && jsonObj.has("info")) {
				String status = jsonObj.getString("status");
				String infoStr = jsonObj.getString("info");
				if (status.equals("1")) {
					error = false;
				} else if (status.equals("0")) {
					if ((infoStr.equals("INVALID_USER_KEY"))
							|| (infoStr.equals("INSUFFICIENT_PRIVILEGES"))) {
						if (infoStr.equals("INVALID_USER_KEY")) {
							q = 13;
						}
						if (infoStr.equals("INSUFFICIENT_PRIVILEGES")) {
							q = 16;
						}
						error = true;
					} else if ((infoStr.equals("SERVICE_NOT_EXIST"))
							|| (infoStr.equals("SERVICE_RESPONSE_ERROR"))
							|| (infoStr.equals("OVER_QUOTA"))
							|| (infoStr.equals("UNKNOWN_ERROR"))) {
						if (infoStr.equals("SERVICE_NOT_EXIST")) {
							q = 14;
						}
						if (infoStr.equals("SERVICE_RESPONSE_ERROR")) {
							q = 15;
						}
						if (infoStr.equals("OVER_QUOTA")) {
							q = 17;
						}
						if (infoStr.equals("UNKNOWN_ERROR")) {
							q = 19;
						}
						error = true;
					} else if (infoStr.equals("INVALID_PARAMS")) {
						if (infoStr.equals("INVALID_PARAMS")) {
							q = 18;
						}
						error = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = true;
		}
		return error;
	}

	private synchronized void clearInstance() {
		instance = null;
	}

	private String getRouteUrl() {
		return "http://restapi.amap.com/v3/direction/walking?";
	}

	// sends the first guide info and the start announcement for GPS navigation
	private void announceStart() {
		if (f == null) {
			f = getRoute();
		}
		if (f == null) {
			return;
		}
		// The duration from f.h() is converted to milliseconds before it is formatted.
		String destDistance = NaviUtil.distanceText(f.g());
		String durationStr = NaviUtil.durationText(NaviUtil.secondsToMillis(f.h()));
		// Builds a match placed at the route's first point with fixed step, point and speed
		// values, as if the walker stood at the start. m is set to the same point, so
		// playNaviManual has a position before any fix.
		LocationMatch match = new LocationMatch();
		match.d(0);
		match.a(f.a());
		m = f.a();
		match.b(0);
		match.a(false);
		match.c(1);
		match.a(0);
		if (!match.b()) {
			GuideVoice voiceNode = h.findDueGuideVoice(match.a(), match.c(),
					match.f(), f, match.d());
			List points = f.f();
			List list = f.e();
			if (list != null) {
				int stepNum = f.i();
				NaviInfo locationInfo = new NaviInfo();
				if (match.f() != null) {
					locationInfo.a(match.f().getLatitude());
					locationInfo.b(match.f().getLongitude());
					locationInfo.l(0);
					locationInfo.m(match.c());
					locationInfo.k(match.a());
					locationInfo.a(1);
					fillStepInfo(locationInfo, match.a(), stepNum,
							list, match.f(), points);
					locationInfo.j(match.e());
					locationInfo.b(0xffffffff);
					g.updateNaviInfo(locationInfo);
					// The opening prompt joins total distance, duration and the first due prompt,
					// and it is played only when a prompt is due.
					if (voiceNode != null && voiceNode.text != null) {
						String msg = "导航开始,全程" + destDistance + ",耗时"
								+ durationStr + "," + voiceNode.text;
						g.playNaviSound(2, msg);
					}
				}
			}
		}
	}

	// resets the position to the route start and sends its guide info
	final void resetToRouteStart() {
		// Indices and m are cleared even without a route. An update needs a step list and more
		// than two points; it then reports point 0 with the heading toward point 1.
		k = 0;
		l = 0;
		m = null;
		if (f == null) {
			return;
		}
		List points = f.f();
		List list = f.e();
		if (list != null) {
			int numSteps = f.i();
			if (points != null && points.size() > 2) {
				NaviLatLng curPoint = (NaviLatLng) points.get(0);
				NaviLatLng nextPoint = (NaviLatLng) points.get(1);
				NaviInfo naviInfo = new NaviInfo();
				naviInfo.m_Latitude = curPoint.getLatitude();
				naviInfo.m_Longitude = curPoint.getLongitude();
				naviInfo.l(0);
				naviInfo.m(0);
				naviInfo.k(0);
				naviInfo.a(2);
				fillStepInfo(naviInfo, 0, numSteps, list, curPoint, points);
				setDirection(naviInfo, curPoint, nextPoint);
				naviInfo.b(0xffffffff);
				if (g != null) {
					g.updateNaviInfo(naviInfo);
				}
			}
		}
	}

	public int requestRoute(NaviLatLng destinationPoint) {
		int result = 0;
		// Returns 0 without sending a request until a start point has been set through
		// setStartPoint.
		if (startPoint != null) {
			destination = destinationPoint;
			byte[] requestBody = buildRouteRequest(startPoint, destinationPoint);
			requester = NetRequester.getInstance(context, listener);
			// Request id 20 is the id that onResponse and setNetRequestState filter on. routeUrl is set
			// only by initRouteUrl, so it must run before any request.
			NetRequest routeRequest = new NetRequest(routeUrl, 0, null,
					20, 0, requestBody, requestBody.length);
			requester.send(routeRequest);
			result = 1;
		}
		return result;
	}

	/**
	 * Same as the single-argument form but with an explicit origin, so it needs no setStartPoint.
	 * The origin is not stored; only the destination is kept for reroute.
	 */
	public int requestRoute(NaviLatLng fromPoint,
			NaviLatLng toPoint) {
		destination = toPoint;
		byte[] requestBody = buildRouteRequest(fromPoint, toPoint);
		requester = NetRequester.getInstance(context, listener);
		NetRequest routeRequest = new NetRequest(routeUrl, 0, null, 20,
				0, requestBody, requestBody.length);
		requester.send(routeRequest);
		return 1;
	}

	/**
	 * Decodes a route reply and replaces f with a new route built from the first path only. Empty
	 * input, an empty body or a reply without route reports state 5 and returns null. An error
	 * reply reports state 4, but parsing still continues. A JSON error returns null. The
	 * controller's arrived flag is cleared before anything else.
	 */
	public WalkRoute parseRoute(int requestId, byte[] data,
			int length) {

		if (n != null) {
			n.setArrived(false);
		}

		// length is only checked to hold two bytes; the whole array is decoded.
		if ((data != null) && (length >= 2)) {
			// gzip magic bytes
			if ((data[0] == 31) && (data[1] == -117)) {
				data = NaviUtil.gunzip(data);
			}
			String response = null;
			try {
				response = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if ((response == null) || (response.equals(""))) {
				if (g != null) {
					g.setRouteRequestState(5);
				}
				return null;
			} else {
				if ((isErrorResponse(response)) && (g != null)) {
					g.setRouteRequestState(4);
				}
				boolean error = true;
				try {
					JSONObject jsonObj = new JSONObject(response);
					if (!jsonObj.has("route")) {
						if (g != null) {
							g.setRouteRequestState(5);
						}
						return null;
					} else {
						// f is replaced as soon as route exists. Without paths, state 5 is
						// reported, but the new empty route is still returned.
						f = new WalkRoute();
						JSONObject routeObj = jsonObj.getJSONObject("route");
						if (!routeObj.has("paths")) {
							if (g != null) {
								g.setRouteRequestState(5);
							}
						} else {
							JSONArray pathsArray = routeObj
									.getJSONArray("paths");
							if (pathsArray.length() > 0) {
								JSONObject pathObj = pathsArray.getJSONObject(0);
								String strVal = NaviUtil.getString(pathObj,
										"distance");
								f
										.a(Integer
												.parseInt(strVal));
								strVal = a(pathObj, "duration");
								f
										.c((int) Double.parseDouble(strVal));
								ArrayList polylinePoints = new ArrayList();
								if (pathObj.has("steps")) {
									JSONArray stepsArray = pathObj
											.getJSONArray("steps");
									ArrayList stepList = new ArrayList();
									if (stepsArray == null) {
										return null;
									}
									// Points are numbered across the whole route. A step of 3
									// points after one of 4 gets the inclusive range 4 to 6, which
									// findStepIndex and fillStepInfo use to index the flattened
									// list.
									int startIndex = 0;
									for (int i = 0; i < stepsArray.length(); i++) {
										WalkStep routeStep = new WalkStep();
										JSONObject stepObj = stepsArray
												.getJSONObject(i);
										strVal = a(stepObj,
												"instruction");
										routeStep
												.b(strVal);
										strVal = a(stepObj,
												"orientation");
										routeStep
												.e(strVal);
										strVal = a(stepObj, "road");
										// An empty or [] road gets a fixed placeholder name.
										if ("".equals(strVal)) {
											strVal = "无名路";
										}
										routeStep.a(strVal);
										strVal = a(stepObj,
												"distance");
										routeStep
												.c(Integer
														.parseInt(strVal));
										strVal = a(stepObj,
												"duration");
										routeStep
												.d(Integer
														.parseInt(strVal));
										List points = NaviUtil.getPolyline(
												stepObj, "polyline");
										// widen the route bounds
										for (int j = 0; j < points.size(); j++) {
											if (f.c()
													.getLatitude() < ((NaviLatLng) points
													.get(j)).getLatitude()) {
												f
														.c()
														.setLatitude(
																((NaviLatLng) points
																		.get(j))
																		.getLatitude());
											}
											if (f.c()
													.getLongitude() < ((NaviLatLng) points
													.get(j)).getLongitude()) {
												f
														.c()
														.setLongitude(
																((NaviLatLng) points
																		.get(j))
																		.getLongitude());
											}
											if (f.d()
													.getLatitude() > ((NaviLatLng) points
													.get(j)).getLatitude()) {
												f
														.d()
														.setLatitude(
																((NaviLatLng) points
																		.get(j))
																		.getLatitude());
											}
											if (f.d()
													.getLongitude() > ((NaviLatLng) points
													.get(j)).getLongitude()) {
												f
														.d()
														.setLongitude(
																((NaviLatLng) points
																		.get(j))
																		.getLongitude());
											}
										}
										routeStep.a(startIndex);
										if (points != null) {
											startIndex += points.size();
										}
										routeStep.b(startIndex - 1);
										routeStep.a(points);
										polylinePoints.addAll(routeStep
												.h());
										strVal = a(stepObj, "action");
										routeStep.c(strVal);
										strVal = a(stepObj,
												"assistant_action");
										routeStep
												.d(strVal);
										stepList.add(routeStep);
									}
									// The first point of the first step becomes the start point
									// that announceStart reads back through f.a().
									if (polylinePoints.size() > 0) {
										NaviLatLng naviLatLng = (NaviLatLng) polylinePoints
												.get(0);
										f.a(naviLatLng);
									}
									f.c(polylinePoints);
									f.b(stepList);
									// The step count is the reply's array length; other methods
									// use it as the bound on indices into the step list.
									f.d(stepsArray
											.length());
								}
							}
							// d() serves as the southwest corner and c() as the northeast corner.
							// After the center and bounds are stored, the route goes to the
							// matcher and the guide manager, so both work from the same parsed
							// route.
							NaviLatLng center = NaviUtil.center(
									f.d().getLatitude(),
									f.d().getLongitude(),
									f.c().getLatitude(),
									f.c().getLongitude());
							LatLng swBound = new LatLng(f.d()
									.getLatitude(), f.d()
									.getLongitude());
							LatLng neBound = new LatLng(f.c()
									.getLatitude(), f.c()
									.getLongitude());
							LatLngBounds bounds = new LatLngBounds(swBound,
									neBound);
							f.c(center);
							f.a(bounds);
							if (n != null) {
								n.setRoute(f);
							}
							if (h != null) {
								h.buildGuideMap(f);
							}
						}
					}
					// Reached only without a JSONException; on a parse error, error stays set and
					// null is returned.
					error = false;
				} catch (JSONException e) {
				}
				if (error) {
					return null;
				}
			}
		} else {
			if (g != null) {
				g.setRouteRequestState(5);
			}
			return null;
		}
		return f;
	}

	/**
	 * Stops the emulator thread and matching, and clears the singleton so the next getInstance
	 * builds a new instance. It also drops the context, listener and callback.
	 */
	public void destroy() {
		// The interrupt ends the emulator at its wait or its sleep.
		if (emulatorThread != null) {
			emulatorThread.interrupt();
		}
		if (h != null) {
			h.clear();
		}
		s = false;
		if (n != null) {
			n.clear();
		}
		clearInstance();
		context = null;
		listener = null;
		g = null;
		requester = null;
	}

	public void setCharWidth(int charWidth) {
		if (h != null) {
			h.charWidth = charWidth;
		}
	}

	/**
	 * index is not used. The same NaviLatLng is updated in place on later calls.
	 */
	public void setStartPoint(int index, double longitude,
			double latitude) {
		if (startPoint == null) {
			startPoint = new NaviLatLng();
		}
		startPoint.setLatitude(latitude);
		startPoint.setLongitude(longitude);
	}

	/**
	 * Only request id 20 is handled. f takes the parse result even when that is null, and state 1
	 * is reported only for a parsed route.
	 */
	public void onResponse(int requestId, int connectionId,
			byte[] data, int length) {
		if (requestId == 20) {
			f = parseRoute(requestId, data,
					length);

			if (f != null && g != null) {
				g.setRouteRequestState(1);
			}
		}
	}

	public void initRouteUrl() {
		routeUrl = getRouteUrl();
	}

	/**
	 * Builds the query from the app key, origin and destination formatted by NaviUtil.lonLatText,
	 * a single path and JSON output, and returns the body signed by AuthManager.
	 */
	byte[] buildRouteRequest(NaviLatLng origin, NaviLatLng destination) {
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("key=").append(AppConfig.getInstance(null).getAppKey());
		requestParams.append("&origin=").append(
				NaviUtil.lonLatText(origin));
		requestParams.append("&destination=").append(
				NaviUtil.lonLatText(destination));
		requestParams.append("&multipath=0");
		requestParams.append("&output=json");
		String query = requestParams.toString();
		return AuthManager.buildSignedBody(query);
	}

	public WalkRoute getRoute() {
		return f;
	}

	@Override
	public NaviGuideItem[] getNaviGuideList() {
		// Builds one GuideItem per step, up to f.i(). A null step leaves a null slot. The item's
		// point is the step's last point when the point list reaches that index. Returns null when
		// there is no route or no step list.
		if (f != null) {
			int stepCount = f.i();
			List points = f.f();
			GuideItem[] guides = new GuideItem[stepCount];
			List list = f.e();
			if (list != null) {
				for (int i = 0; i < stepCount; i++) {
					WalkStep step = (WalkStep) list.get(i);
					if (step != null) {
						GuideItem guideItem = new GuideItem();
						guideItem.a(step.a());
						guideItem.a(step.f());
						int action = getIconType(step.b(),
								step.c());
						guideItem.b(action);
						guideItem.c(step.g());
						if ((points != null)
								&& (points.size() > step.e())) {
							NaviLatLng curPoint = (NaviLatLng) points.get(step
									.e());
							guideItem.a(curPoint);
						}
						guides[i] = guideItem;
					}
				}
				return guides;
			}
		}
		return null;
	}

	@Override
	public void pauseNavi() {
		// Only the emulator reads this flag, at the top of each tick, so a pause takes effect
		// after the current one-second sleep. GPS updates keep flowing.
		paused = true;
	}

	@Override
	public int playNaviManual() {
		// Asks for the prompt at the current step, point, position and speed, which the emulator
		// or the last matched fix keep current. Returns 1 only when a prompt exists and the
		// callback is set.
		if (h != null) {
			GuideVoice voiceNode = h.getGuideVoice(k,
					l, m, f, r);
			if (voiceNode != null) {
				if (g != null) {
					g.playNaviSound(1, voiceNode.text);
					return 1;
				}
			}
		}
		return 0;
	}

	@Override
	public int reroute(int type, int flag) {
		// type and flag are not used. The matcher is reset and a new route is requested from the
		// stored start point to the last destination, so the result is 0 until a destination has
		// been recorded.
		int result = 0;
		if (destination != null) {
			n.reset();
			result = requestRoute(destination);
		}
		return result;
	}

	@Override
	public void resumeNavi() {
		// notify wakes the emulator if it is waiting. Clearing paused under the same lock means a
		// thread about to wait sees the cleared flag instead of missing the signal.
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notify();
		}
	}

	/**
	 * Converts km/h to m/s with integer division and caps the result at 10. For example, 36 km/h
	 * gives 10, 18 gives 5, and anything under 4 gives 0, at which the emulator moves 1 m a tick.
	 */
	@Override
	public void setEmulatorSpeed(int speed) {
		// km/h to m/s, at most 10
		int i = speed * 1000 / 3600;
		// Each matched GPS fix later overwrites r with match.d().
		if (i > 10) {
			r = 10;
		} else {
			r = i;
		}
	}

	/**
	 * Ignores its arguments; fixes reach the engine through setGpsInfo.
	 */
	@Override
	public void setGPSInfo(int offset, double longitude,
			double latitude, double speed, double direction,
			int year, int month, int day, int hour,
			int minute, int second) {
	}

	/**
	 * Feeds each fix to the matcher. A match copies step, point, position and speed into k, l, m
	 * and r. If the match is on route, it sends a NaviInfo and any due prompt and marks the car
	 * location matched; otherwise it raises offRoute. The car location, with bearing and speed
	 * truncated to int, is reported at the end, also when the matcher returns null. The early
	 * returns for a missing step list or matched point skip that report.
	 */
	@Override
	public void setGpsInfo(int locationType, Location location) {
		if (f == null) {
			f = getRoute();
		}
		if (f == null) {
			return;
		}
		if (location == null) {
			return;
		}
		CarLocation carLoc = new CarLocation();
		carLoc.m_CarDir = (int) location.getBearing();
		carLoc.m_Latitude = location.getLatitude();
		carLoc.m_Longitude = location.getLongitude();
		carLoc.m_Speed = (int) location.getSpeed();
		carLoc.m_MatchStatus = 0;
		LocationMatch match = n.onLocationChanged(location, locationType);
		if (match != null) {
			k = match.a();
			l = match.c();
			m = match.f();
			r = match.d();
			if (!match.b()) {
				GuideVoice guideVoice = h.findDueGuideVoice(match.a(),
						match.c(), match.f(), f,
						match.d());
				List points = f.f();
				List list = f.e();
				if (list == null) {
					return;
				}
				int stepNum = f.i();
				NaviInfo matchLocation = new NaviInfo();
				if (match.f() == null) {
					return;
				}
				matchLocation.a(match.f().getLatitude());
				matchLocation.b(match.f().getLongitude());
				matchLocation.l(0);
				matchLocation.m(match.c());
				matchLocation.k(match.a());
				matchLocation.a(1);
				fillStepInfo(matchLocation, match.a(), stepNum,
						list, match.f(), points);
				matchLocation.j(match.e());
				matchLocation.b(0xffffffff);
				g.updateNaviInfo(matchLocation);
				if (guideVoice != null && guideVoice.text != null) {
					g.playNaviSound(2, guideVoice.text);
				}
				carLoc.m_MatchStatus = 1;
			} else {
				carLoc.m_MatchStatus = 0;
				g.offRoute();
			}
		}
		g.carLocationChange(carLoc);
	}

	@Override
	public void setNetRequestState(int requestId, int connectionId, int state) {
		if (requestId == 20) {
			if (state == 2) {
				if (g != null) {
					g.setRouteRequestState(3);
				}
			} else if (q != 1) {
				if (g != null) {
					g.setRouteRequestState(q);
				}
			}
		}
	}

	@Override
	public int startEmulatorNavi() {
		int result = 0;
		// s is set here, before the thread starts, so a start is refused while a run is in progress
		// and a stop right after the start reaches the new thread.
		if (s) {
			return 0;
		}
		// Without a route nothing starts, and 0 is returned.
		if (f != null) {
			s = true;
			emulatorThread = new EmulatorThread(this);
			emulatorThread.start();
			result = 1;
		}
		return result;
	}

	/**
	 * Enables matching, resets the matcher and announces the start. Returns 1 even without a
	 * route, in which case announceStart does nothing.
	 */
	@Override
	public int startGPSNavi() {
		n.setMatchEnabled(true);
		n.reset();
		announceStart();
		return 1;
	}

	@Override
	public void stopNavi() {
		// Matching is switched off for GPS. The emulator is interrupted only while s says it runs,
		// and clearing s also ends its loop at the next check.
		n.setMatchEnabled(false);
		if ((emulatorThread != null) && (this.s)) {
			emulatorThread.interrupt();
		}
		s = false;
		// a stopped run is no longer paused, so the next start is not blocked
		paused = false;
	}
}
