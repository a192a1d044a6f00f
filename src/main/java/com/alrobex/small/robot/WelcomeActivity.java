/*
 * Shows a title-less welcome layout and, from onCreate, schedules the move to the device list once
 * on the main looper.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

/**
 * The launcher: shows the app name, then after about 2 s DevicesListNavigationTask opens the
 * device list and finishes this screen.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		// The delay is counted from onCreate, so the screen stays about 2 s before the task runs.
		new Handler(Looper.getMainLooper()).postDelayed(new DevicesListNavigationTask(this), 2000L);
	}
}
