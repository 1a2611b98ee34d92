package com.amap.api.navi;

// What the requester reports a finished request to.
public interface NetRequestListener {
	void onResponse(int requestId, int connectionId, byte[] data, int length);

	/**
	 * NetRequester sends state 1 after the response has been delivered, and state 2 after an
	 * IOException.
	 */
	void setNetRequestState(int requestId, int connectionId, int state);
}
