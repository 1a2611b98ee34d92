/*
 * Declares the calls a walking-navigation engine answers: starting GPS or emulated guidance,
 * pausing, resuming and stopping it, rerouting, taking position fixes and request states, and
 * giving its guide list.
 */
package com.amap.api.navi;

import android.location.Location;

import com.autonavi.tbt.NaviGuideItem;

// The walking-navigation engine.
public interface NaviEngine {
	NaviGuideItem[] getNaviGuideList();

	void pauseNavi();

	int playNaviManual();

	int reroute(int type, int flag);

	void resumeNavi();

	void setEmulatorSpeed(int speed);

	void setGPSInfo(int offset, double longitude, double latitude, double speed, double direction,
			int year, int month, int day, int hour, int minute, int second);

	void setGpsInfo(int locationType, Location location);

	void setNetRequestState(int requestId, int connectionId, int state);

	int startEmulatorNavi();

	int startGPSNavi();

	void stopNavi();
}
