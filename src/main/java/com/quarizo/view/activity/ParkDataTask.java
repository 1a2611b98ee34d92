package com.quarizo.view.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

// The map's fetch of parks from the app's server, off the main thread.
public class ParkDataTask extends AsyncTask<Void, Void, String> {

	final Activity activity;
	private final String url;

	public ParkDataTask(Activity activity, String uri, String param) {
		this.activity = activity;
		// param is appended as given, unencoded.
		this.url = "http://www.parkingapp.example" + uri + "?" + param;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.d("parkfinder", "park request failed: " + e);
			// null is how onPostExecute learns of failure; an empty body still goes on to
			// showParks.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String body) {
		if (body == null) {
			Toast.makeText(activity, "网络错误，请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			showParks(body);
		} catch (JSONException e) {
			Log.d("parkfinder", e.getLocalizedMessage());
		}
	}

	// What the answer is for: by default the map's markers; the park list makes rows of it.
	void showParks(String json) throws JSONException {
		// The default cast needs a NearbyParkMapActivity; other screens override this method.
		NearbyParkMapActivity.showParks((NearbyParkMapActivity) activity, json);
	}
}
