package com.quarizo.view.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Keeps the privacy page's links inside its WebView.
public class ParkWebViewClient extends WebViewClient {

	public ParkWebViewClient(PrivacyActivity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loadUrl keeps every link, whatever its scheme, inside this WebView.
		view.loadUrl(url);
		return true;
	}
}
