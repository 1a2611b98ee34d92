package com.quarizo.view.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quarizo.view.activity.NearbyParkMapActivity;
import com.quarizo.view.activity.PrivacyActivity;
import com.quarizo.view.activity.R;
import com.quarizo.view.activity.SettingsActivity;
import com.quarizo.view.model.ParkInfo;

import org.json.JSONObject;

// Base of the screens that carry the side bar (map, settings).
public class SideBarActivity extends Activity {

	/**
	 * Wires the side bar's entries: each opens its screen. closeOnLeave: whether this screen
	 * closes when an entry opens another one. The map passes false: it is the launcher that the
	 * other screens return to. The settings screen (reached only from the side bar) closes.
	 */
	public void initSideBar(final Activity activity, final boolean closeOnLeave) {
		// One listener serves all three entries. Any id other than the map or settings entry opens
		// the privacy screen.
		View.OnClickListener entries = v -> {
			Class target = v.getId() == R.id.sidebar_map_btn ? NearbyParkMapActivity.class
					: v.getId() == R.id.sidebar_settings_btn ? SettingsActivity.class : PrivacyActivity.class;
			open(activity, target, closeOnLeave);
		};
		activity.findViewById(R.id.sidebar_map_btn).setOnClickListener(entries);
		activity.findViewById(R.id.sidebar_settings_btn).setOnClickListener(entries);
		activity.findViewById(R.id.sidebar_privacy_btn).setOnClickListener(entries);
	}

	/**
	 * Closes on leave by default, as the settings screen does.
	 */
	public void initSideBar(Activity activity) {
		initSideBar(activity, true);
	}

	private static void open(Activity activity, Class target, boolean closeOnLeave) {
		// The entry of the screen already shown does nothing.
		if (activity.getClass() == target) {
			return;
		}
		Intent intent = new Intent(activity, target);
		// REORDER_TO_FRONT brings a running instance of the target forward rather than stacking a
		// second one, so the map stays single.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
		// Called after startActivity so it applies to that start's transition.
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		if (closeOnLeave) {
			// Finished only after the next screen is started, so back leads below this screen, not
			// to it.
			activity.finish();
		}
	}

	public void requestParkData(String uri, String param) {
	}

	public Object convertJson(JSONObject park) {
		return null;
	}

	public ParkInfo buildParkInfo(JSONObject park) {
		return null;
	}
}
