package com.amap.api.navi.b;

// One HTTP request: the body goes by POST to the url. The requester sends the whole body with
// AppConfig's headers, so type, head and length are not kept.
public class NetRequest {
	final String url;
	final int requestId;
	final int connectionId;
	final byte[] data;

	public NetRequest(String url, int type, Object head, int requestId, int connectionId, byte[] data,
			int length) {
		this.url = url;
		this.requestId = requestId;
		this.connectionId = connectionId;
		// The array is stored as given, not copied, so it must not change before the request is
		// sent.
		this.data = data;
	}
}
