/*
 * Collects one guidance update for the frame: matched position, step and point indexes, road
 * names, icon, direction, and the distance and time left for the step and for the route.
 */
package com.amap.api.navi.model;

// Navigation info handed to FrameForTBT.updateNaviInfo.
public class NaviInfo {
	public double m_Latitude;
	public double m_Longitude;
	private int type;
	private int b;
	private int step;
	private int l;
	private int pointIndex;
	private String road;
	private String nextRoad;
	private int icon;
	private int direction;
	private int stepDistanceLeft;
	private int stepTimeLeft;
	private int routeDistanceLeft;
	private int routeTimeLeft;

	/**
	 * The argument type picks the field: a(30.5) sets the latitude but a(30) sets the type, and
	 * b(double) sets the longitude while b(int) sets the field b and b(String) the next road.
	 */
	public void a(double latitude) {
		m_Latitude = latitude;
	}

	public void b(double longitude) {
		m_Longitude = longitude;
	}

	public void a(int type) {
		this.type = type;
	}

	public void b(int b) {
		this.b = b;
	}

	public void k(int step) {
		this.step = step;
	}

	public void l(int l) {
		this.l = l;
	}

	public void m(int pointIndex) {
		this.pointIndex = pointIndex;
	}

	public void a(String road) {
		this.road = road;
	}

	public void b(String nextRoad) {
		this.nextRoad = nextRoad;
	}

	// next road name
	public String b() {
		return nextRoad;
	}

	public void e(int icon) {
		this.icon = icon;
	}

	public void j(int direction) {
		this.direction = direction;
	}

	public void h(int stepDistanceLeft) {
		this.stepDistanceLeft = stepDistanceLeft;
	}

	/**
	 * Returns the value set by h(int), not by f(int), which sets the route distance that d()
	 * returns.
	 */
	public int f() {
		return stepDistanceLeft;
	}

	public void i(int stepTimeLeft) {
		this.stepTimeLeft = stepTimeLeft;
	}

	public int g() {
		return stepTimeLeft;
	}

	public void f(int routeDistanceLeft) {
		this.routeDistanceLeft = routeDistanceLeft;
	}

	// distance left on the route, in metres
	public int d() {
		return routeDistanceLeft;
	}

	public void g(int routeTimeLeft) {
		this.routeTimeLeft = routeTimeLeft;
	}

	public int e() {
		return routeTimeLeft;
	}
}
