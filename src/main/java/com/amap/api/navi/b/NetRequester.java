/*
 * Posts each NetRequest's body to its url on a fresh thread with AppConfig's headers, reads the
 * whole reply, and gives it to the listener before reporting state 1; an IOException reports state
 * 2 instead. One shared instance keeps the context and listener from the most recent getInstance
 * call, and each thread reads them as it runs, so answers go to whichever listener is current at
 * that moment. Callbacks run on the worker thread.
 */
package com.amap.api.navi.b;

import android.content.Context;

import com.amap.api.navi.auth.AppConfig;
import com.amap.api.navi.auth.CodecUtils;
import com.amap.api.navi.auth.HttpRequester;
import com.amap.api.navi.NetRequestListener;

import java.io.IOException;
import java.net.HttpURLConnection;

// The requester: sends each request on its own thread and reports the answer to the listener.
public class NetRequester {
	private static NetRequester instance;
	private Context context;
	private NetRequestListener listener;

	// the one requester; it keeps the latest context and listener
	public static synchronized NetRequester getInstance(Context context, NetRequestListener listener) {
		if (instance == null) {
			instance = new NetRequester();
		}
		instance.context = context;
		instance.listener = listener;
		return instance;
	}

	public void send(final NetRequest request) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = HttpRequester.request(request.url,
							request.data, AppConfig.getRequestParams(context));
					byte[] response = CodecUtils.readAllBytes(connection.getInputStream());
					listener.onResponse(request.requestId, request.connectionId, response, response.length);
					listener.setNetRequestState(request.requestId, request.connectionId, 1);
				} catch (IOException e) {
					e.printStackTrace();
					listener.setNetRequestState(request.requestId, request.connectionId, 2);
				}
			}
		}.start();
	}
}
