package com.amap.api.navi.model;

// A spoken guide text placed on the route; sorted by distance from its step's start.
public class GuideVoice implements Comparable<GuideVoice> {
	public int distance;
	public String text;
	public NaviLatLng point;
	public boolean played;
	public int pointIndex;
	public int priority;

	@Override
	public int compareTo(GuideVoice other) {
		// Orders by distance only, so two voices at the same distance compare equal whatever their
		// text or priority.
		return Integer.compare(distance, other.distance);
	}
}
