/*
 * Builds and serves spoken navigation prompts for a route. buildGuideMap walks the route's steps
 * in order and, for each step, runs up to five builders that append GuideVoice entries to one
 * shared map keyed by step index. Each entry carries a trigger point, a step-local point index, a
 * distance from the step start and a priority. The step's list is then sorted and thinned of
 * entries that sit too close together. While moving, findDueGuideVoice hands back the next
 * unplayed prompt near the current position and flags it played, and getGuideVoice composes a
 * fresh turn prompt from the distance left to the next step; both return null until buildGuideMap
 * has filled the map.
 */
package com.amap.api.navi.route;

import com.amap.api.navi.util.GeoUtils;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.Route;
import com.amap.api.navi.model.RouteStep;
import com.amap.api.navi.model.GuideVoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GuideManager {
	/**
	 * Created on the first getInstance call and returned to every later caller.
	 */
	private static GuideManager instance = null;
	/**
	 * Per-character allowance in thousandths, scaled by radius in findDueGuideVoice, so longer
	 * texts fire earlier. It is public and read on each check, so a change applies to the next
	 * lookup.
	 */
	public int charWidth = 220;
	/**
	 * Metres before a step's end at which addApproachVoices places a turn prompt, one prompt per
	 * entry. With the single entry 40 the index is always 0, so those prompts never speak a metre
	 * figure.
	 */
	private int[] distances = { 40 };
	/**
	 * Maps step index (Integer) to an ArrayList of GuideVoice. It stays null until the first
	 * buildGuideMap, then the same object is cleared and refilled on each rebuild.
	 */
	HashMap guideMap;

	GuideManager() {
	}

	public static GuideManager getInstance() {
		if (instance == null) {
			instance = new GuideManager();
		}
		return instance;
	}

	public void clear() {

	}

	// Adds a "follow the road" reminder for every 300 m of the step.
	private void addFollowRoadVoices(int stepIndex, NaviLatLng startPoint, RouteStep step,
			RouteStep nextStep, boolean isEndOfRoute, HashMap guides) {
		// The anchor starts at the step's start point and moves to each placed prompt, so
		// reminders fall 300 m apart in straight-line distance. Each route point yields at most
		// one reminder. The prompt's distance is measured in a straight line from startPoint, not
		// along the path. Example on the last step, length 900: a prompt 650 m from the start
		// leaves 250 m, which is under 300, so the arrival text with 250 replaces the follow-road
		// text.
		List points = step.getPoints();
		if (points != null) {
			// Reuses prompts already added for this step, so all builders fill one list.
			ArrayList voices = (ArrayList) guides.get(Integer.valueOf(stepIndex));
			if (voices == null) {
				voices = new ArrayList();
			}
			NaviLatLng start = new NaviLatLng(startPoint.getLatitude(),
					startPoint.getLongitude());
			int i2 = 0;
			NaviLatLng anchor = start;
			while (true) {
				int i3 = i2;
				if (i3 >= points.size()) {
					break;
				}
				NaviLatLng point = (NaviLatLng) points.get(i3);
				if (GeoUtils.distance(anchor, point) > 300) {
					point = GeoUtils.pointTowards(anchor, point, 300);
					GuideVoice guideVoice = new GuideVoice();
					guideVoice.distance = GeoUtils.distance(startPoint, point);
					int remaining = step.getLength() - guideVoice.distance;
					if (!isEndOfRoute || remaining >= 300) {
						guideVoice.text = "请沿当前道路行走";
					} else {
						guideVoice.text = "前方" + remaining + "米，到达目的地";
					}
					guideVoice.point = point;
					guideVoice.played = false;
					guideVoice.pointIndex = i3;
					guideVoice.priority = 1;
					voices.add(guideVoice);
					// the next reminder is measured from this one
					anchor = point;
				}
				i2 = i3 + 1;
			}
			guides.put(Integer.valueOf(stepIndex), voices);
		}
	}

	// Adds the turn announcement placed shortly before the end of the step.
	private void addApproachVoices(int stepIndex, RouteStep step, RouteStep nextStep,
			boolean isNearEndOfRoute, boolean isEndOfRoute, HashMap guides) {
		List points = step.getPoints();
		if (points != null) {
			ArrayList existing = (ArrayList) guides.get(Integer.valueOf(stepIndex));
			ArrayList voices = existing == null ? new ArrayList() : existing;
			// Scans back from the last point for the first point lying farther than the threshold
			// from the end point, and places the prompt that far from the end toward it. Index 0
			// is never examined, so if every other point lies within the threshold, no prompt is
			// added.
			NaviLatLng endPoint = (NaviLatLng) points.get(points.size() - 1);
			for (int i2 = 0; i2 < distances.length; i2++) {
				int index = points.size() - 1;
				while (true) {
					if (index <= 0) {
						break;
					}
					NaviLatLng point = (NaviLatLng) points.get(index);
					if (GeoUtils.distance(endPoint, point) <= distances[i2]) {
						index--;
					} else {
						NaviLatLng target = GeoUtils.pointTowards(endPoint, point, distances[i2]);
						GuideVoice guideVoice = new GuideVoice();
						// Distance from the step start is approximated as step length minus the
						// threshold: a 250 m step gives 210.
						guideVoice.distance = step.getLength() - distances[i2];
						// When the next step is longer than 20 m, the text is a plain turn or an
						// arrival. Otherwise it adds the following step's action so that both are
						// spoken together. A null or empty next road name is spoken as an unnamed
						// road.
						if (!isNearEndOfRoute) {
							if (isEndOfRoute) {
								guideVoice.text = "前方"
										+ ((i2 == 0) ? ""
												: new StringBuilder(
														String.valueOf(distances[i2]))
														.append("米").toString())
										+ "到达目的地";
							} else if (nextStep == null
									|| nextStep.getRoadName() == null
									|| "".equals(nextStep.getRoadName())) {
								guideVoice.text = new StringBuilder("前方")
										.append((i2 == 0) ? ""
														: new StringBuilder(
																String.valueOf(distances[i2]))
																.append("米")
																.toString())
										.append("请")
										.append(step.getAction()).append("进入无名路")
										.toString();
							} else {
								guideVoice.text = new StringBuilder("前方")
										.append((i2 == 0) ? ""
														: new StringBuilder(
																String.valueOf(distances[i2]))
																.append("米")
																.toString())
										.append("请")
										.append(step.getAction())
										.append("进入")
										.append(nextStep.getRoadName())
										.toString();
							}
						} else if (!isEndOfRoute) {
							if (nextStep != null) {
								if (nextStep.getRoadName() == null || "".equals(nextStep
										.getRoadName())) {
									guideVoice.text = new StringBuilder("前方")
											.append((i2 == 0) ? ""
															: new StringBuilder(
																	String.valueOf(distances[i2]))
																	.append("米")
																	.toString())
											.append("请")
											.append(step.getAction())
											.append("进入无名路,然后请")
											.append(nextStep.getAction()).toString();
								} else {
									guideVoice.text = new StringBuilder("前方")
											.append((i2 == 0) ? ""
															: new StringBuilder(
																	String.valueOf(distances[i2]))
																	.append("米")
																	.toString())
											.append("请")
											.append(step.getAction())
											.append("进入")
											.append(nextStep.getRoadName())
											.append(",然后请")
											.append(nextStep.getAction()).toString();
								}
							}
						} else if (nextStep == null
								|| nextStep.getRoadName() == null
								|| "".equals(nextStep.getRoadName())) {
							guideVoice.text = new StringBuilder("前方")
									.append((i2 == 0) ? ""
													: new StringBuilder(
															String.valueOf(distances[i2]))
															.append("米")
															.toString())
									.append("请").append(step.getAction())
									.append("进入无名路,")
									.append(",然后到达目的地").toString();
						} else {
							guideVoice.text = new StringBuilder("前方")
									.append((i2 == 0) ? ""
													: new StringBuilder(
															String.valueOf(distances[i2]))
															.append("米")
															.toString())
									.append("请").append(step.getAction())
									.append("进入").append(nextStep.getRoadName())
									.append(",然后到达目的地").toString();
						}
						guideVoice.point = target;
						guideVoice.played = false;
						// Step-local index of the point found beyond the threshold;
						// findDueGuideVoice adds the earlier steps' point counts to it.
						guideVoice.pointIndex = index;
						guideVoice.priority = 3;
						voices.add(guideVoice);
						// Stops the backward scan, so each threshold adds at most one prompt.
						break;
					}
				}
			}
			guides.put(Integer.valueOf(stepIndex), voices);
		}
	}

	// Of two voices less than 60 m apart, keeps the one with the higher priority.
	private void removeCloseVoices(List list) {
		// Lists of size 0 or 1 are left unchanged; for an empty list the loop bound is -1, so the
		// method returns at once.
		if (list != null && list.size() != 1) {
			int i = 0;
			while (true) {
				int i2 = i;
				if (i2 >= list.size() - 1) {
					return;
				}
				GuideVoice guideVoice = (GuideVoice) list.get(i2);
				GuideVoice guideVoice2 = (GuideVoice) list.get(i2 + 1);
				// Depends on the caller's sort order. Priorities are route start 4, approach 3,
				// step start 2, follow road 1 and short step 0. Example: a 110 m step gets a start
				// prompt at 20 (priority 2) and an approach prompt at 70 (priority 3); since 70 -
				// 20 = 50 < 60, the start prompt is removed. On equal priority the earlier prompt
				// goes.
				if (guideVoice2.distance - guideVoice.distance < 60) {
					if (guideVoice2.priority >= guideVoice.priority) {
						list.remove(guideVoice);
					} else {
						list.remove(guideVoice2);
					}
					// the kept voice is compared again with its new neighbour
					continue;
				}
				i = i2 + 1;
			}
		}
	}

	// Adds the announcement 20 m after the start of a step.
	private void addStepStartVoice(int stepIndex, NaviLatLng startPoint, RouteStep step,
			RouteStep nextStep, boolean isEndOfRoute, HashMap guides) {
		List points = step.getPoints();
		if (points != null) {
			ArrayList voices = (ArrayList) guides.get(Integer.valueOf(stepIndex));
			if (voices == null) {
				voices = new ArrayList();
			}
			NaviLatLng start = new NaviLatLng(startPoint.getLatitude(),
					startPoint.getLongitude());
			// Takes the first step point more than 20 m from the start and places the prompt 20 m
			// from the start toward it. If no point is that far, no prompt is added.
			for (int i2 = 0; i2 < points.size(); i2++) {
				NaviLatLng point = (NaviLatLng) points.get(i2);
				if (GeoUtils.distance(start, point) > 20) {
					NaviLatLng target = GeoUtils.pointTowards(startPoint, point, 20);
					GuideVoice guideVoice = new GuideVoice();
					guideVoice.distance = 20;
					int remaining = step.getLength() - guideVoice.distance;
					// Remaining length after the first 20 m, rounded down to tens: a 137 m step
					// leaves 117, spoken as 110.
					int rounded = (remaining / 10) * 10;
					if (isEndOfRoute) {
						guideVoice.text = "前方" + rounded + "米，到达目的地";
					} else if (nextStep == null
							|| nextStep.getRoadName() == null
							|| "".equals(nextStep.getRoadName())) {
						guideVoice.text = "前方" + rounded + "米，请" + step.getAction()
								+ "进入无名路";
					} else {
						guideVoice.text = "前方" + rounded + "米，请" + step.getAction() + "进入"
								+ nextStep.getRoadName();
					}
					guideVoice.point = target;
					guideVoice.played = false;
					guideVoice.pointIndex = i2;
					guideVoice.priority = 2;
					voices.add(guideVoice);
					break;
				}
			}
			guides.put(Integer.valueOf(stepIndex), voices);
		}
	}

	// Adds the announcement 5 m into a step that follows another short step.
	private void addShortStepVoice(int stepIndex, RouteStep step, RouteStep nextStep,
			boolean isNearEndOfRoute, boolean isEndOfRoute, HashMap guides) {
		List points = step.getPoints();
		if (points != null) {
			ArrayList voices = (ArrayList) guides.get(Integer.valueOf(stepIndex));
			if (voices == null) {
				voices = new ArrayList();
			}
			// Measures from the step's own first point, not from the previous step's end, and
			// expects a non-empty points list. The scan stops before the last point, so it finds
			// nothing when all earlier points lie within 5 m.
			NaviLatLng firstPoint = (NaviLatLng) points.get(0);
			int i2 = 0;
			while (true) {
				int i3 = i2;
				if (i3 >= points.size() - 1) {
					break;
				}
				NaviLatLng point = (NaviLatLng) points.get(i3);
				if (GeoUtils.distance(firstPoint, point) <= 5) {
					i2 = i3 + 1;
				} else {
					NaviLatLng target = GeoUtils.pointTowards(firstPoint, point, 5);
					GuideVoice guideVoice = new GuideVoice();
					guideVoice.distance = 5;
					if (isEndOfRoute) {
						guideVoice.text = "前方到达目的地";
					} else if (nextStep == null
							|| nextStep.getRoadName() == null
							|| "".equals(nextStep.getRoadName())) {
						guideVoice.text = "前方请" + step.getAction() + "进入无名路";
					} else {
						guideVoice.text = "前方请" + step.getAction() + "进入"
								+ nextStep.getRoadName();
					}
					guideVoice.point = target;
					guideVoice.played = false;
					guideVoice.pointIndex = i3;
					// Lowest priority, so removeCloseVoices drops this prompt in favour of any
					// neighbour less than 60 m away.
					guideVoice.priority = 0;
					voices.add(guideVoice);
					break;
				}
			}
			guides.put(Integer.valueOf(stepIndex), voices);
		}
	}

	// Adds the announcement at the very first point of the route.
	private void addRouteStartVoice(int stepIndex, RouteStep step, RouteStep nextStep,
			boolean isNearEndOfRoute, boolean isEndOfRoute, HashMap guides) {
		List points = step.getPoints();
		if (points != null) {
			ArrayList existing = (ArrayList) guides.get(Integer.valueOf(stepIndex));
			ArrayList voices = existing == null ? new ArrayList() : existing;
			int length = step.getLength();
			// Length rounded down to tens for the spoken figure, which is omitted below 40 m: a
			// 256 m step says 250.
			int rounded = (length / 10) * 10;
			int i3 = 0;
			while (true) {
				int i4 = i3;
				if (i4 >= points.size() - 1) {
					return;
				}
				NaviLatLng point = (NaviLatLng) points.get(i4);
				GuideVoice guideVoice = new GuideVoice();
				// Only point 0 of step 0 produces a prompt, because the second pass returns here.
				// So at most one prompt is added, and a step with fewer than two points gets none.
				if (stepIndex != 0 || i4 != 0) {
					return;
				}
				guideVoice.distance = 0;
				if (!isNearEndOfRoute) {
					if (isEndOfRoute) {
						guideVoice.text = "前方"
								+ ((length < 40) ? ""
										: new StringBuilder(String.valueOf(rounded))
												.append("米").toString())
								+ "到达目的地";
					} else if (nextStep == null
							|| nextStep.getRoadName() == null
							|| "".equals(nextStep.getRoadName())) {
						guideVoice.text = new StringBuilder("前方")
								.append((length < 40) ? ""
												: new StringBuilder(String.valueOf(rounded))
														.append("米").toString())
								.append("请").append(step.getAction())
								.append("进入无名路").toString();
					} else {
						guideVoice.text = new StringBuilder("前方")
								.append((length < 40) ? ""
												: new StringBuilder(String.valueOf(rounded))
														.append("米").toString())
								.append("请").append(step.getAction())
								.append("进入").append(nextStep.getRoadName())
								.toString();
					}
				} else if (!isEndOfRoute) {
					if (nextStep != null) {
						if (nextStep.getRoadName() == null || "".equals(nextStep.getRoadName())) {
							guideVoice.text = new StringBuilder("前方")
									.append((length < 40) ? ""
													: new StringBuilder(String.valueOf(rounded))
															.append("米").toString())
									.append("请").append(step.getAction())
									.append("进入无名路,然后请")
									.append(nextStep.getAction()).toString();
						} else {
							guideVoice.text = new StringBuilder("前方")
									.append((length < 40) ? ""
													: new StringBuilder(String.valueOf(rounded))
															.append("米").toString())
									.append("请").append(step.getAction())
									.append("进入").append(nextStep.getRoadName())
									.append(",然后请").append(nextStep.getAction())
									.toString();
						}
					}
				} else if (nextStep == null
						|| nextStep.getRoadName() == null
						|| "".equals(nextStep.getRoadName())) {
					guideVoice.text = new StringBuilder("前方")
							.append((length < 40) ? ""
											: new StringBuilder(String.valueOf(rounded))
													.append("米").toString())
							.append("请").append(step.getAction())
							.append("进入无名路,,然后到达目的地").toString();
				} else {
					guideVoice.text = new StringBuilder("前方")
							.append((length < 40) ? ""
											: new StringBuilder(String.valueOf(rounded))
													.append("米").toString())
							.append("请").append(step.getAction())
							.append("进入").append(nextStep.getRoadName())
							.append(",然后到达目的地").toString();
				}
				guideVoice.point = point;
				guideVoice.played = false;
				guideVoice.pointIndex = i4;
				guideVoice.priority = 4;
				voices.add(guideVoice);
				// Stored inside the loop because every exit from this method is a return that
				// skips any later store.
				guides.put(Integer.valueOf(stepIndex), voices);
				i3 = i4 + 1;
			}
		}
	}

	/**
	 * Builds a new prompt rather than reading guideMap, which is only checked for null.
	 * currentPointInStep is used as an index into the route-wide point list. Distance is summed
	 * along that list up to the point just before the next step's start index. Returns null on the
	 * last step, on an out-of-range step index, when no distance is left, or when the step has
	 * neither the arrival assistant action nor a non-empty action.
	 */
	public GuideVoice getGuideVoice(int currentStepIndex, int currentPointInStep,
			NaviLatLng point, Route route, int radius) {
		GuideVoice guideVoice = null;
		if (route == null)
			return null;
		if (point == null)
			return null;
		if (guideMap == null)
			return null;

		int dis = 0;
		List allPointList = route.getPoints();
		List steps = route.getSteps();
		RouteStep curStep = null;
		RouteStep nextStep = null;
		// With no steps or an out-of-range index, dis stays 0. That yields null later, before
		// curStep is ever dereferenced.
		if ((steps == null) || (currentStepIndex >= steps.size())) {
			dis = 0;
		} else {
			curStep = (RouteStep) steps.get(currentStepIndex);
			if (currentStepIndex < steps.size() - 1) {
				nextStep = (RouteStep) steps.get(currentStepIndex + 1);
			}
			if (nextStep == null)
				return null;
			int nextStepFirstIndex = nextStep.getStartIndex();
			// Distance is also zero once the current index is at or past the next step's start.
			if ((allPointList == null)
					|| (nextStepFirstIndex >= allPointList.size())
					|| (currentPointInStep >= nextStepFirstIndex)) {
				dis = 0;
			} else {
				// distance left along the route up to the next step
				int i = currentPointInStep;
				for (dis = 0; i < nextStepFirstIndex - 1; i++) {
					dis += GeoUtils.distance(
							(NaviLatLng) allPointList.get(i),
							(NaviLatLng) allPointList.get(i + 1));
				}
			}
		}

		if (dis == 0) {
			guideVoice = null;
		} else {
			// Rounds up to the next multiple of ten: 121 becomes 130, while 120 stays 120. The
			// figure is spoken only when it exceeds 40.
			dis += 9;
			dis = dis / 10 * 10;
			// The arrival text is chosen by the assistant action; otherwise an empty action yields no
			// voice.
			String action = curStep.getAction();
			String assistantAction = curStep.getAssistantAction();
			guideVoice = new GuideVoice();
			if ((("到达目的地".equals(assistantAction)))) {
				guideVoice.text = ("前方"
						+ (dis > 40 ? new StringBuilder(
								String.valueOf(dis)).append("米")
								.toString() : "")
						+ ",到达目的地");
			} else if ((action != null) && (!"".equals(action))) {
				String nextRoadName = "";
				if (nextStep != null)
					nextRoadName = nextStep.getRoadName();
				if ((nextRoadName == null)
						|| (nextRoadName
								.equals(""))) {
					guideVoice.text = ("前方"
							+ (dis > 40 ? new StringBuilder(
									String.valueOf(dis)).append("米")
									.toString() : "")
							+ ",请" + action + "进入无名路");
				} else {
					guideVoice.text = ("前方"
							+ (dis > 40 ? new StringBuilder(
									String.valueOf(dis)).append("米")
									.toString() : "") + ",请"
							+ action + "进入" + nextRoadName);
				}
			} else {
				guideVoice = null;
			}
		}
		return guideVoice;
	}

	// Returns the first unplayed voice of the step that is due at the given point and marks it played.
	public GuideVoice findDueGuideVoice(int currentStepIndex, int currentPointIndex,
			NaviLatLng point, Route route, int radius) {
		// Prompts are checked in list order, so the earliest qualifying unplayed one wins. Played
		// flags persist until buildGuideMap replaces the objects.
		if (guideMap == null)
			return null;
		List stepGuideVoice = (List) guideMap
				.get(Integer.valueOf(currentStepIndex));
		if (stepGuideVoice == null)
			return null;
		int numOfGuides = stepGuideVoice.size();
		List steps = route.getSteps();
		int indexOffset = 0;
		if ((steps == null) || (currentStepIndex >= steps.size())) {
			indexOffset = 0;
		} else {
			// Adds up the point counts of all earlier steps (end minus start plus one each; null
			// steps count as zero). This turns a prompt's step-local pointIndex into a route-wide
			// index comparable with currentPointIndex.
			for (int i = 0; i < currentStepIndex; i++) {
				RouteStep tmpStep = (RouteStep) steps.get(i);
				if (tmpStep != null) {
					indexOffset += (tmpStep.getEndIndex() - tmpStep.getStartIndex() + 1);
				}
			}
		}
		for (int i = 0; i < numOfGuides; i++) {
			GuideVoice tmpGuide = (GuideVoice) stepGuideVoice.get(i);
			// A prompt stays a candidate until the current index has passed its point.
			if ((tmpGuide != null)
					&& (currentPointIndex <= indexOffset + tmpGuide.pointIndex)
					&& (!tmpGuide.played)) {
				int charLimit = 0;
				if (tmpGuide.text != null) {
					// Trigger slack grows with text length and radius. Example: 12 characters give
					// 220 * 12 / 1000 = 2 after integer division, and radius 5 makes that 10. The
					// prompt then fires once its point is under 20 m away.
					charLimit = charWidth * tmpGuide.text.length() / 1000;
				}
				charLimit *= radius;
				int diff = GeoUtils.distance(point, tmpGuide.point) - charLimit;

				if (diff < 10) {
					tmpGuide.played = true;
					return tmpGuide;
				}
			}
		}
		return null;
	}

	/**
	 * Refills guideMap for the route and returns that same map object, so a map returned earlier
	 * is emptied and refilled. Returns null without touching the map when route is null. A null
	 * step is skipped and gets no entry.
	 */
	public HashMap buildGuideMap(Route route) {
		if (route == null)
			return null;
		List steps = null;
		if (guideMap == null)
			guideMap = new HashMap();
		else {
			guideMap.clear();
		}
		steps = route.getSteps();
		for (int i = 0; i < steps.size(); i++) {
			RouteStep step = (RouteStep) steps.get(i);
			if (step == null)
				continue;
			boolean isNearEndOfRoute = false;
			boolean isEndOfRoute = false;
			RouteStep preStep = null;
			RouteStep nextStep = null;
			NaviLatLng startPoint = null;
			long remainedDistance = 0L;

			// startPoint is where this step begins: the first point of step 0, or the last point
			// of the previous step, which must have points.
			if (i == 0) {
				if ((step.getPoints() != null) && (step.getPoints().size() > 0))
					startPoint = (NaviLatLng) step.getPoints().get(0);
			} else {
				preStep = (RouteStep) steps.get(i - 1);
				if (preStep != null) {
					startPoint = (NaviLatLng) preStep.getPoints().get(
							preStep.getPoints().size() - 1);
				}
			}
			// The last step has no next step and counts as the end of the route.
			if (i >= steps.size() - 1) {
				nextStep = null;
				isEndOfRoute = true;
			} else {
				nextStep = (RouteStep) steps.get(i + 1);
				if (nextStep != null) {
					remainedDistance = nextStep.getLength();
				}

			}

			// A next step of 20 m or less sets the near-end flag, so this step's prompts also
			// announce the following action.
			if ((nextStep != null) && (remainedDistance <= 20L)) {
				isNearEndOfRoute = true;
				if (i + 1 == steps.size()) {
					isEndOfRoute = true;
				}
			}
			if (i == 0) {
				addRouteStartVoice(i, step, nextStep, isNearEndOfRoute, isEndOfRoute, guideMap);
			}

			// Follow-road reminders are added only above 420 m, and the 20 m start prompt only
			// above 100 m. The 5 m prompt needs this step and the previous one both under 40 m,
			// and the approach prompt is always attempted. Example: a 500 m step gets follow-road,
			// start and approach prompts.
			if (step.getLength() > 420) {
				addFollowRoadVoices(i, startPoint, step, nextStep, isEndOfRoute, guideMap);
			}

			if (step.getLength() > 100) {
				addStepStartVoice(i, startPoint, step, nextStep, isEndOfRoute, guideMap);
			}

			if ((preStep != null) && (preStep.getLength() < 40)
					&& (step.getLength() < 40)) {
				addShortStepVoice(i, step, nextStep, isNearEndOfRoute, isEndOfRoute, guideMap);
			}

			addApproachVoices(i, step, nextStep, isNearEndOfRoute, isEndOfRoute, guideMap);

			ArrayList guideVoices = (ArrayList) guideMap.get(Integer
					.valueOf(i));
			if (guideVoices == null)
				guideVoices = new ArrayList();
			// Order comes from GuideVoice's own comparison; removeCloseVoices compares neighbours
			// in this order.
			Collections.sort(guideVoices);

			removeCloseVoices(guideVoices);

			// Stored even when empty, so every non-null step has an entry.
			guideMap.put(Integer.valueOf(i), guideVoices);
		}

		return guideMap;
	}
}
