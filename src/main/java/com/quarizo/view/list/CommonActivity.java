package com.quarizo.view.list;

import android.app.Activity;
import android.content.Context;

import com.quarizo.view.activity.R;

// Base of the secondary screens: a title bar whose back button closes the screen.
public class CommonActivity extends Activity {

	protected Context context = this;

	public void initView(final Activity activity) {
		// Needs a title_back_btn in the current layout, so call it after setContentView.
		activity.findViewById(R.id.title_back_btn).setOnClickListener(v -> {
			activity.finish();
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		});
	}
}
