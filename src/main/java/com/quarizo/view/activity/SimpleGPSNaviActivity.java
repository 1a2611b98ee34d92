/*
 * Runs one walking navigation session. onCreate reads the static start, end and park fields,
 * builds the engine with the requester bridge and the frame, and asks for a route. The frame's
 * route-state callback then starts GPS guidance and location updates, and after that each fix goes
 * to the engine, whose frame callbacks update the three text views and speak the prompts.
 * onDestroy stops updates, the engine and speech.
 */
package com.quarizo.view.activity;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.NetRequestListener;
import com.amap.api.navi.c.WalkNaviEngine;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.FrameForTBT;
import com.quarizo.view.list.CommonActivity;
import com.quarizo.view.model.ParkInfo;

import java.util.Locale;

// Walking navigation from startPoint to the park at endPoint, guided by GPS fixes.
public class SimpleGPSNaviActivity extends CommonActivity {

	/**
	 * Set by the calling screen before launch.
	 */
	public static NaviLatLng startPoint = null;
	public static NaviLatLng endPoint = null;
	/**
	 * Must be set as well: onCreate and the frame read its name, and a null throws there.
	 */
	public static ParkInfo parkInfo = null;
	// RouteNaviController keeps the frame of the first screen, so arrival is shown on the screen of now.
	private static SimpleGPSNaviActivity current;

	private WalkNaviEngine engine;
	private LocationManagerProxy locationManager;
	private TextToSpeech tts;
	private TextView stateText;
	private TextView infoText;
	private TextView voiceText;

	// The route requester's answers go on to the engine.
	private final NetRequestListener requester = new NetRequestListener() {
		@Override
		public void onResponse(int requestId, int connectionId, byte[] data, int length) {
			engine.onResponse(requestId, connectionId, data, length);
		}

		@Override
		public void setNetRequestState(int requestId, int connectionId, int state) {
			engine.setNetRequestState(requestId, connectionId, state);
		}
	};

	private final AMapLocationListener gps = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Every AMap fix reaches the engine with location type 1; fixes come only after a
			// route was found, because updates are requested in the route-state callback.
			engine.setGpsInfo(1, location);
		}

		@Override
		public void onLocationChanged(Location location) {
		}
	};

	// The engine calls these off the main thread.
	private final FrameForTBT frame = new FrameForTBT() {
		@Override
		public void setRouteRequestState(final int state) {
			runOnUiThread(() -> {
				// State 1 is the only success: it starts GPS guidance and only then asks for GPS
				// fixes every 1000 ms with no minimum distance; any other state shows that no
				// route was found.
				if (state == 1) {
					stateText.setText("开始导航：" + parkInfo.getParkName());
					engine.startGPSNavi();
					locationManager = LocationManagerProxy.getInstance(SimpleGPSNaviActivity.this);
					locationManager.requestLocationData(LocationManager.GPS_PROVIDER, 1000, 0, gps);
				} else {
					stateText.setText("没有找到路线");
				}
			});
		}

		@Override
		public void updateNaviInfo(final NaviInfo info) {
			runOnUiThread(() -> infoText.setText("下一道路：" + info.b() + "  剩余：" + info.d() + "米"));
		}

		@Override
		public void playNaviSound(int type, final String text) {
			runOnUiThread(() -> {
				voiceText.setText(text);
				// QUEUE_ADD speaks each prompt after any that is still playing, while the text
				// view shows only the latest.
				tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
			});
		}

		@Override
		public void arriveWay(int id) {
			// Reading current once means the thread and the view that are used both belong to the
			// same screen.
			final SimpleGPSNaviActivity screen = current;
			screen.runOnUiThread(() -> screen.stateText.setText("已到达：" + parkInfo.getParkName()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);
		initView(this);
		current = this;
		stateText = (TextView) findViewById(R.id.navi_state);
		infoText = (TextView) findViewById(R.id.navi_info);
		voiceText = (TextView) findViewById(R.id.navi_voice);
		stateText.setText("正在规划路线：" + parkInfo.getParkName());
		tts = new TextToSpeech(this, status -> tts.setLanguage(Locale.CHINESE));
		engine = WalkNaviEngine.getInstance(this, requester, frame);
		engine.initRouteUrl();
		// setStartPoint takes longitude before latitude, unlike NaviLatLng's constructor; a null
		// startPoint throws here.
		engine.setStartPoint(0, startPoint.getLongitude(), startPoint.getLatitude());
		engine.requestRoute(endPoint);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationManager is set only once a route was found, so a screen closed before that has
		// no updates to remove.
		if (locationManager != null) {
			locationManager.removeUpdates(gps);
			locationManager.destroy();
		}
		engine.stopNavi();
		engine.destroy();
		tts.shutdown();
	}
}
