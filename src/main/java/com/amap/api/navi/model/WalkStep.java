/*
 * Holds one walking step's texts, road, length, time, index range into the route's points, own
 * point list and actions; the RouteStep getters return the same fields as the one-letter getters,
 * so both views always agree.
 */
package com.amap.api.navi.model;

import java.util.List;

// One step of a walking route; its points run from index d() to e() of the route's points.
public class WalkStep implements RouteStep {
	private String instruction;
	private String orientation;
	private String road;
	private int distance;
	private int duration;
	private int startIndex;
	private int endIndex;
	private List points;
	private String action;
	private String assistantAction;

	public void b(String instruction) {
		this.instruction = instruction;
	}

	public String b() {
		return instruction;
	}

	public void e(String orientation) {
		this.orientation = orientation;
	}

	public void a(String road) {
		this.road = road;
	}

	public String a() {
		return road;
	}

	public void c(int distance) {
		this.distance = distance;
	}

	public int f() {
		return distance;
	}

	public void d(int duration) {
		this.duration = duration;
	}

	public int g() {
		return duration;
	}

	/**
	 * Overloads differ by type: a(int) sets the start index, a(String) the road and a(List) the
	 * points, while b(int) sets the end index and b(String) the instruction.
	 */
	public void a(int startIndex) {
		this.startIndex = startIndex;
	}

	public int d() {
		return startIndex;
	}

	public void b(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * Both e() and getEndIndex() read this; for a step over route points 4 to 9, d() gives 4 and
	 * e() gives 9.
	 */
	public int e() {
		return endIndex;
	}

	public void a(List points) {
		this.points = points;
	}

	public List h() {
		return points;
	}

	public void c(String action) {
		this.action = action;
	}

	public String c() {
		return action;
	}

	public void d(String assistantAction) {
		this.assistantAction = assistantAction;
	}

	public List getPoints() {
		return points;
	}

	public int getLength() {
		return distance;
	}

	public String getRoadName() {
		return road;
	}

	public String getAction() {
		return action;
	}

	public String getAssistantAction() {
		return assistantAction;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}
}
