// Stand-in for the navigation engine frame: the callbacks the engine makes, plain methods to override.
package com.autonavi.tbt;

import com.amap.api.navi.model.NaviInfo;

public class FrameForTBT {
	public void arriveWay(int type) {
	}

	public void updateNaviInfo(NaviInfo naviInfo) {
	}

	public void playNaviSound(int type, String text) {
	}

	public void endEmulatorNavi() {
	}

	public void setRouteRequestState(int state) {
	}

	public void offRoute() {
	}

	public void carLocationChange(CarLocation location) {
	}
}
