/*
 * Handler on a given looper that shows each message's String object as a short toast, using
 * AuthManager.appContext.
 */
package com.amap.api.navi.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler {
	public ToastHandler(Looper mLooper) {
		super(mLooper);
		try {
			// Prepares a looper for the constructing thread. If that thread already has one,
			// prepare throws and the exception is swallowed here.
			Looper.prepare();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String content = (String) msg.obj;
			// 0 is Toast.LENGTH_SHORT. An obj that is not a String throws ClassCastException,
			// which is caught below.
			Toast toast = Toast.makeText(AuthManager.appContext, content, 0);
			toast.show();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
