package com.amap.api.navi.auth;

import android.util.Base64;

public class ByteEncoder {
	// Base64 on one line
	public static String encode(byte[] bytes) {
		// NO_WRAP leaves out the line breaks that the default flags insert every 76 characters.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
