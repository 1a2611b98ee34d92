/*
 * Helpers for the signing and payload path: timestamp making, scode hashing, reading a whole
 * stream, gzip compression, byte-to-text encoding through ByteEncoder, and rounding.
 */
package com.amap.api.navi.auth;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class CodecUtils {
	/**
	 * US symbols keep "." as the decimal separator, so parseDouble succeeds in any locale.
	 * Example: 1.23456789 formats to "1.234568".
	 */
	public static double roundToSixDecimals(double value) {
		DecimalFormat decimalFormat = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
		String formatString = decimalFormat.format(value);
		double result = Double.parseDouble(formatString);
		return result;
	}
	
	// Current millis with the second-to-last digit replaced by "1".
	public static String makeTimestamp() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		int len = timestamp.length();
		// Example: "12345" becomes "123" + "1" + "5" = "12315".
		timestamp = timestamp.substring(0, len - 2) + "1" + timestamp.substring(len - 1);
		return timestamp;
	}
	
	/**
	 * The hash input is "appKey:timestamp minus its last three characters:params". Example: a
	 * timestamp of "12315" contributes "12".
	 */
	public static String computeScode(String timestamp, String paramString) {
		StringBuffer buf = new StringBuffer();
		AppConfig appConfig = AppConfig.getInstance((Context) null);
		String appKey = appConfig.getAppKey();
		buf.append(appKey + ":");
		buf.append(timestamp.substring(0, timestamp.length() - 3) + ":");
		buf.append(paramString);
		paramString = buf.toString();
		String scode = Digest.hash(paramString);
		return scode;
	}

	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[0x800];
		int bytesRead = 0;

		// Reads in 2048-byte chunks until end of stream and holds the whole body in memory.
		while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}

		byte[] resultBytes = outputStream.toByteArray();
		return resultBytes;
	}

	/**
	 * Returns null if compression throws.
	 */
	public static byte[] gzipCompress(byte[] data) {
		byte[] outputBytes = null;

		try {
			ByteArrayOutputStream byteArrayOutStr = new ByteArrayOutputStream();
			GZIPOutputStream gzipOutStr = new GZIPOutputStream(byteArrayOutStr);
			gzipOutStr.write(data);
			// The gzip stream must be closed before toByteArray so that its trailer is written.
			gzipOutStr.close();
			outputBytes = byteArrayOutStr.toByteArray();
			byteArrayOutStr.close();

		} catch (Throwable t) {

		}

		return outputBytes;
	}

	public static String encodeBytes(byte[] encryptedBytes) {
		return ByteEncoder.encode(encryptedBytes);
	}
}
