/*
 * Shows a privacy page in a WebView inside the common screen frame. Page loading is handled by
 * ParkWebViewClient, which is given this activity.
 */
package com.quarizo.view.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.quarizo.view.list.CommonActivity;

public class PrivacyActivity extends CommonActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		initView(this);
		WebView webView1 = (WebView) findViewById(R.id.webView1);
		webView1.setWebViewClient(new ParkWebViewClient(this));
		webView1.loadUrl("http://www.parkingapp.example/privacy.html");
		webView1.requestFocus();
	}

}
