package com.amap.api.navi.model;

import java.util.List;

// A route as GuideManager reads it.
public interface Route {
	/**
	 * Raw lists: callers cast the elements, as WalkRoute.b() casts to NaviLatLng.
	 */
	List getPoints();

	List getSteps();
}
