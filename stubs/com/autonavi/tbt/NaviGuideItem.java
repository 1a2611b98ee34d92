// Stand-in for the navigation engine frame's guide list item: the fields the engine fills.
package com.autonavi.tbt;

import com.amap.api.navi.model.NaviLatLng;

public class NaviGuideItem {
	public String name;
	public int length;
	public int icon;
	public int time;
	public NaviLatLng point;
}
