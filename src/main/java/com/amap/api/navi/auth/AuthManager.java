/*
 * Authenticates the app with a remote init endpoint and reports the result. authenticate builds a
 * body that is sorted, timestamped and signed, sends it through HttpRequester, opens the response
 * (unwrapping gzip when present) and parses a JSON status. The outcome is kept in the static
 * fields authStatus and authInfo. On failure the info text goes to ToastHandler, which reads
 * appContext and shows it on the main thread.
 */
package com.amap.api.navi.auth;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class AuthManager {
	static Context appContext = null;

	/**
	 * Starts at -1 and changes only when a response carries status 0 or 1, so any other status
	 * keeps the value from an earlier call.
	 */
	static int authStatus = -1;

	static String authInfo = "";

	static HttpURLConnection connection = null;

	private static ToastHandler toastHandler;

	/**
	 * Synchronized because each call overwrites the shared static context, handler and connection.
	 * Returns true for status 1 and false for status 0 or an unreadable response.
	 */
	public static synchronized boolean authenticate(Context context) {
		appContext = context;
		InputStream inputStream = null;
		// Stays true when the request itself throws.
		boolean result = true;

		try {
			// The handler is bound to the main looper, so the failure toast runs on the UI thread
			// whatever thread calls this.
			Looper mLooper = appContext.getMainLooper();
			toastHandler = new ToastHandler(mLooper);

			String urlStr = getInitUrl();
			byte[] body = buildInitBody();

			connection = HttpRequester.request(urlStr, body, AppConfig.getRequestParams(appContext));
			inputStream = openResponseStream(connection);
			result = parseAuthResponse(inputStream);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return result;
	}

	/**
	 * The result follows the static authStatus, not just this response: a reply without "status"
	 * returns whatever an earlier call stored. A null stream throws inside readAllBytes and ends
	 * up as false.
	 */
	private static boolean parseAuthResponse(InputStream inputStream) {
		boolean flag = false;

		try {
			byte[] dataBytes = CodecUtils.readAllBytes(inputStream);
			String content = new String(dataBytes, "UTF-8");
			JSONObject json = new JSONObject(content);

			if (json.has("status")) {
				int status = json.getInt("status");

				if (status == 1) {
					authStatus = 1;
				} else if (status == 0) {
					authStatus = 0;
				}
			}

			if (json.has("info")) {
				authInfo = json.getString("info");
			}

			// Only the failure case logs the info and posts it to the handler as the message
			// object.
			if (authStatus == 0) {
				Log.i("AuthFailure", authInfo);
				Message message = Message.obtain();
				message.obj = authInfo;
				toastHandler.sendMessage(message);
			}

			if (authStatus == 1) {
				flag = true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return flag;
	}

	/**
	 * Sorting happens before signing, so the scode covers the same canonical string that is sent.
	 * Returns null only if UTF-8 encoding is unavailable.
	 */
	public static byte[] buildSignedBody(String paramString) {
		byte[] body = null;

		try {
			String sorted = sortAndJoinParams(paramString);
			String withSignature = appendSignature(sorted);
			body = withSignature.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			body = null;
			e.printStackTrace();
		}

		return body;
	}

	/**
	 * Example: the three pairs sort to "ec=1&encode=UTF-8&resType=json", and then "&ts=…&scode=…"
	 * is appended.
	 */
	private static byte[] buildInitBody() {
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("resType=json");
		paramBuf.append("&encode=UTF-8");
		paramBuf.append("&ec=1");
		byte[] body = buildSignedBody(paramBuf.toString());
		return body;
	}

	public static String appendSignature(String paramString) {
		StringBuffer buf = new StringBuffer();
		buf.append(paramString);
		String timestamp = CodecUtils.makeTimestamp();
		buf.append("&ts=" + timestamp);
		// The scode is computed over the parameters as they were before ts and scode were added,
		// using the same timestamp that is appended.
		String scode = CodecUtils.computeScode(timestamp, paramString);
		buf.append("&scode=" + scode);
		paramString = buf.toString();
		return paramString;
	}

	/**
	 * Splits on "&", sorts the pairs lexicographically and rejoins them. Example: "b=2&a=1"
	 * becomes "a=1&b=2&" and is trimmed to "a=1&b=2". For empty input the buffer is just "&"
	 * (length 1), so the input is returned unchanged.
	 */
	public static String sortAndJoinParams(String paramString) {
		String[] items = paramString.split("&");
		Arrays.sort(items);
		StringBuffer buf = new StringBuffer();

		for (String item : items) {
			buf.append(item);
			buf.append("&");
		}

		String result = "";
		result = buf.toString();

		if (result.length() > 1) {
			result = (String) result.subSequence(0, result.length() - 1);
		} else {
			result = paramString;
		}

		return result;
	}

	private static String getInitUrl() {
		String url = "http://restapi.amap.com/v3/log/init";
		return url;
	}

	/**
	 * Returns null if reading fails.
	 */
	protected static InputStream openResponseStream(HttpURLConnection connection) {
		InputStream responseStream = null;

		try {
			InputStream connInputStream = connection.getInputStream();
			PushbackInputStream inputStream = new PushbackInputStream(connInputStream, 2);
			byte[] signature = new byte[2];
			inputStream.read(signature);
			// Pushing the two bytes back means the reader still sees the whole stream, header
			// included. 0x1f 0x8b is the gzip magic header.
			inputStream.unread(signature);
			boolean isGzipStream = (signature[0] == (byte) 0x1f) && (signature[1] == (byte) 0x8b);
			if (isGzipStream) {
				responseStream = new GZIPInputStream(inputStream);
			} else {
				responseStream = inputStream;
			}

		} catch (Throwable t) {
			responseStream = null;
			t.printStackTrace();
		}

		return responseStream;
	}

}
