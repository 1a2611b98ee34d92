package com.amap.api.navi.model;

import com.autonavi.tbt.NaviGuideItem;

// One entry of the guide list: a step's road, length, icon, time and end point.
public class GuideItem extends NaviGuideItem {
	/**
	 * The fields live in NaviGuideItem; each setter here only assigns one of them, with no checks.
	 */
	public void a(String name) {
		this.name = name;
	}

	public void a(int length) {
		this.length = length;
	}

	public void b(int icon) {
		this.icon = icon;
	}

	public void c(int time) {
		this.time = time;
	}

	public void a(NaviLatLng point) {
		this.point = point;
	}
}
