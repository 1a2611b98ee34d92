package com.amap.api.navi.model;

import java.util.List;

// A route step as GuideManager reads it.
public interface RouteStep {
	/**
	 * A raw list, like Route's; callers cast its elements.
	 */
	List getPoints();

	int getLength();

	String getRoadName();

	String getAction();

	String getAssistantAction();

	int getStartIndex();

	int getEndIndex();
}
