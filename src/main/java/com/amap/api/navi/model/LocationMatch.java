/*
 * Holds the result of matching one fix to the route; setters and getters use different letters,
 * e.g. a(int) sets the step index that a() returns, b(int) the point index read by c(), and
 * a(boolean) the off-route flag read by b().
 */
package com.amap.api.navi.model;

// A fix matched onto the route.
public class LocationMatch {
	private int stepIndex;
	private boolean offRoute;
	private int pointIndex;
	private int speed;
	private int direction;
	private NaviLatLng point;

	public void a(int stepIndex) {
		this.stepIndex = stepIndex;
	}

	public int a() {
		return stepIndex;
	}

	public void a(boolean offRoute) {
		this.offRoute = offRoute;
	}

	public boolean b() {
		return offRoute;
	}

	public void b(int pointIndex) {
		this.pointIndex = pointIndex;
	}

	public int c() {
		return pointIndex;
	}

	public void c(int speed) {
		this.speed = speed;
	}

	public int d() {
		return speed;
	}

	public void d(int direction) {
		this.direction = direction;
	}

	public int e() {
		return direction;
	}

	public void a(NaviLatLng point) {
		this.point = point;
	}

	public NaviLatLng f() {
		return point;
	}
}
