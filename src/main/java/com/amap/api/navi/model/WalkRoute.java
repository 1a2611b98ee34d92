/*
 * Holds one walking route's totals, start point, full point list, steps, bounding corners, centre
 * and bounds; getPoints and getSteps hand out the same lists as f() and e() to code that reads
 * routes through Route.
 */
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

// A walking route.
public class WalkRoute implements Route {
	private int distance;
	private int duration;
	private NaviLatLng startPoint;
	private List points;
	private List steps;
	private int stepCount;
	// north-east and south-west corners: the first point widened into them sets both
	private NaviLatLng northEast = new NaviLatLng(-90, -180);
	private NaviLatLng southWest = new NaviLatLng(90, 180);
	private NaviLatLng center;
	private LatLngBounds bounds;

	public void a(int distance) {
		this.distance = distance;
	}

	public int g() {
		return distance;
	}

	public void c(int duration) {
		this.duration = duration;
	}

	public int h() {
		return duration;
	}

	public void a(NaviLatLng startPoint) {
		this.startPoint = startPoint;
	}

	public NaviLatLng a() {
		return startPoint;
	}

	/**
	 * c is overloaded: c(int) sets the duration, c(List) the points and c(NaviLatLng) the centre.
	 */
	public void c(List points) {
		this.points = points;
	}

	public List f() {
		return points;
	}

	public void b(List steps) {
		this.steps = steps;
	}

	public List e() {
		return steps;
	}

	public void d(int stepCount) {
		this.stepCount = stepCount;
	}

	public int i() {
		return stepCount;
	}

	public NaviLatLng c() {
		return northEast;
	}

	public NaviLatLng d() {
		return southWest;
	}

	public void c(NaviLatLng center) {
		this.center = center;
	}

	public void a(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	// the end point: the route's last point
	public NaviLatLng b() {
		// For points A to Z this gives Z whatever the separate start point says; an empty or unset
		// list throws.
		return (NaviLatLng) points.get(points.size() - 1);
	}

	public List getPoints() {
		return points;
	}

	public List getSteps() {
		return steps;
	}
}
