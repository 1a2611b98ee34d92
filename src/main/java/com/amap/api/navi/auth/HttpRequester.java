/*
 * Sends a body by POST with the caller's headers and returns the connection, from which the caller
 * reads the answer.
 */
package com.amap.api.navi.auth;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequester {
	// POSTs the body with the given headers and returns the connection
	public static HttpURLConnection request(String url, byte[] body, Map<String, String> params)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		for (Map.Entry<String, String> param : params.entrySet()) {
			connection.setRequestProperty(param.getKey(), param.getValue());
		}
		// Headers must be set before getOutputStream, which connects; reading the response is left
		// to the caller.
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		return connection;
	}
}
