/*
 * Destination screen shown inside the common frame. The map screen stores the tapped marker's
 * position in destination before launching it.
 */
package com.quarizo.view.activity;

import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.quarizo.view.list.CommonActivity;

public class SetDestinationActivity extends CommonActivity {

	public static LatLng destination = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_parking_destination);
		initView(this);

	}

}
