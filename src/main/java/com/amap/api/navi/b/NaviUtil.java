package com.amap.api.navi.b;

import com.amap.api.navi.auth.CodecUtils;
import com.amap.api.navi.model.NaviLatLng;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

// Helpers of the engine: geometry, texts, gzip and JSON fields.
public class NaviUtil {
	// the foot of the perpendicular from p onto the segment p1-p2, kept on the segment
	public static NaviLatLng footOnSegment(NaviLatLng p1, NaviLatLng p2, NaviLatLng p) {
		// Longitude differences are scaled by cos(latitude at p1), so both axes are in comparable
		// units near p1.
		double scale = Math.cos(Math.toRadians(p1.getLatitude()));
		double dx = (p2.getLongitude() - p1.getLongitude()) * scale;
		double dy = p2.getLatitude() - p1.getLatitude();
		double px = (p.getLongitude() - p1.getLongitude()) * scale;
		double py = p.getLatitude() - p1.getLatitude();
		double lengthSquared = dx * dx + dy * dy;
		// a segment of no length has its start as the foot
		double t = lengthSquared == 0 ? 0 : (px * dx + py * dy) / lengthSquared;
		// Clamping keeps the foot on the segment: t below 0 gives p1 and t above 1 gives p2.
		t = Math.max(0, Math.min(1, t));
		return new NaviLatLng(p1.getLatitude() + (p2.getLatitude() - p1.getLatitude()) * t,
				p1.getLongitude() + (p2.getLongitude() - p1.getLongitude()) * t);
	}

	/**
	 * Direction from (x1, y1) to (x2, y2), x the longitude, y the latitude, as 360 minus the
	 * compass bearing, in (0, 360]: east gives 270, north 360, so that RouteNaviController can
	 * compare it with 360 - a device bearing.
	 */
	public static double direction(double x1, double y1, double x2, double y2) {
		// atan2 of the east and north components gives the compass bearing in (-180, 180].
		double bearing = Math.toDegrees(Math.atan2((x2 - x1) * Math.cos(Math.toRadians(y1)), y2 - y1));
		double angle = -bearing;
		// A bearing of 0 gives 360 rather than 0. Two equal points give atan2(0, 0) = 0, so their
		// direction is 360.
		if (angle <= 0) {
			angle += 360;
		}
		return angle;
	}

	// distance text: "850米", "1.2公里"
	public static String distanceText(int metres) {
		if (metres < 1000) {
			return metres + "米";
		}
		// Locale.US keeps the decimal point a dot. For example, 1240 gives "1.2公里".
		return String.format(Locale.US, "%.1f公里", metres / 1000.0);
	}

	// seconds as the milliseconds that durationText formats
	public static long secondsToMillis(int seconds) {
		// The long literal makes the product long, so large second counts do not overflow int.
		return seconds * 1000L;
	}

	// duration text in whole minutes, rounded up: "12分钟", "1小时5分钟"
	public static String durationText(long millis) {
		// Adding 59999 rounds up: 1 ms gives 1 minute, 60000 gives 1, 60001 gives 2, and 0 gives
		// 0.
		long minutes = (millis + 59999) / 60000;
		if (minutes < 60) {
			return minutes + "分钟";
		}
		// For example, 3900000 ms is 65 minutes, which gives "1小时5分钟".
		return minutes / 60 + "小时" + minutes % 60 + "分钟";
	}

	// gunzip
	public static byte[] gunzip(byte[] data) {
		try {
			return CodecUtils.readAllBytes(new GZIPInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
			e.printStackTrace();
			// A corrupt or truncated stream gives null instead of bytes.
			return null;
		}
	}

	// a string field, "" when absent or "[]"
	public static String getString(JSONObject json, String key) {
		String value = json.optString(key);
		// optString gives "" for an absent key. An empty JSON array is read as "" as well.
		return "[]".equals(value) ? "" : value;
	}

	// a polyline field "lon,lat;lon,lat" as a list of NaviLatLng
	public static List getPolyline(JSONObject json, String key) {
		ArrayList points = new ArrayList();
		// An empty field splits into one empty string, which the length check skips, so the list
		// comes back empty.
		for (String pair : getString(json, key).split(";")) {
			if (pair.length() > 0) {
				String[] lonLat = pair.split(",");
				// Pairs are written lon,lat but NaviLatLng takes the latitude first, so index 1 is
				// read before index 0.
				points.add(new NaviLatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])));
			}
		}
		return points;
	}

	// the centre of two corners
	public static NaviLatLng center(double lat1, double lon1, double lat2, double lon2) {
		return new NaviLatLng((lat1 + lat2) / 2, (lon1 + lon2) / 2);
	}

	// the request's "lon,lat" text
	public static String lonLatText(NaviLatLng p) {
		// Longitude comes first here, the reverse of the NaviLatLng constructor.
		return p.getLongitude() + "," + p.getLatitude();
	}
}
