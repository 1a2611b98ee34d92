package com.amap.api.navi;

// What the requester reports a finished request to.
public interface j {
	void a(int requestId, int connectionId, byte[] data, int length);

	void setNetRequestState(int requestId, int connectionId, int state);
}
