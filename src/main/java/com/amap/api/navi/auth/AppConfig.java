package com.amap.api.navi.auth;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

// The app's settings for the navigation requests: its key and the request headers.
public class AppConfig {
	private static AppConfig instance;
	private Context context;

	private AppConfig(Context context) {
		this.context = context;
	}

	// one instance; it keeps the first context it is given
	public static synchronized AppConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfig(context);
		} else if (instance.context == null) {
			// A later call fills in the context only if the stored one is null. This matters
			// because buildRouteRequest calls getInstance(null).
			instance.context = context;
		}
		return instance;
	}

	// the key from the application's <meta-data> in the manifest, "" when there is none
	public String getAppKey() {
		String key = "";
		try {
			// If there is no context, no meta-data bundle or no key, the lookup throws, and the
			// catch then leaves the key as "".
			key = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.amap.api.navi.key", "");
		} catch (Throwable t) {
			// no context yet, no meta-data or no key
		}
		return key;
	}

	// the request headers
	public static Map<String, String> getRequestParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Content-Type", "application/x-www-form-urlencoded");
		params.put("Accept-Encoding", "gzip");
		return params;
	}
}
