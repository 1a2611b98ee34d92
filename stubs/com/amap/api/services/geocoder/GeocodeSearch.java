// Stand-in for the geocoding service's GeocodeSearch: asks the geocoding service (the HTTP stand-in) off the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	// rCode 0 with the places found, 27 when the service can't be reached or answers garbage.
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		new Thread(() -> {
			GeocodeResult result = null;
			int rCode = 0;
			try {
				InputStream in = new URL("http://restapi.amap.com/v3/geocode/geo?address="
						+ URLEncoder.encode(query.locationName, "UTF-8")).openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				in.close();
				JSONArray geocodes = new JSONObject(out.toString("UTF-8")).getJSONArray("geocodes");
				List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
				for (int i = 0; i < geocodes.length(); i++) {
					JSONObject g = geocodes.getJSONObject(i);
					String[] lonLat = g.getString("location").split(",");
					addresses.add(new GeocodeAddress(g.getString("province"), g.getString("city"), g
							.getString("district"), g.getString("formatted_address"), new LatLonPoint(Double
							.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]))));
				}
				result = new GeocodeResult(addresses);
			} catch (Exception e) {
				rCode = 27;
			}
			final GeocodeResult found = result;
			final int code = rCode;
			main.post(() -> listener.onGeocodeSearched(found, code));
		}).start();
	}
}
