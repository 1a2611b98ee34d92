package com.quarizo.view.activity;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.quarizo.view.list.CommonActivity;
import com.quarizo.view.model.ParkInfo;

public class ParkDetailActivity extends CommonActivity {

	/**
	 * Set by the calling screen before launch; onCreate reads these fields, and the park from the
	 * intent's DATA only when the field is empty, as after the process was recreated.
	 */
	public static ParkInfo parkInfo = null;
	public static Location userLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_detail);
		initView(this);
		if (parkInfo == null) {
			parkInfo = (ParkInfo) getIntent().getSerializableExtra("DATA");
		}
		findViewById(R.id.naviBtn).setOnClickListener(new NaviClickListener(this));
		// If parkInfo is null or a view is missing, the exception is only logged, and the screen
		// stays blank instead of crashing.
		try {
			((TextView) findViewById(R.id.pd_park_name)).setText(parkInfo.getParkName());
			((TextView) findViewById(R.id.pd_total_count)).setText("共车位：" + parkInfo.getCapacity() + "个");
			((TextView) findViewById(R.id.pd_update_time)).setText("");
			((TextView) findViewById(R.id.pd_address)).setText(parkInfo.getAddress());
			((TextView) findViewById(R.id.pd_fee)).setText(parkInfo.getPriceInfo());
			((TextView) findViewById(R.id.pd_park_status)).setText(parkInfo.getStatus());
		} catch (Exception e) {
			Log.d("parkapp", "parkfinder-" + e.getLocalizedMessage());
		}
	}

}
