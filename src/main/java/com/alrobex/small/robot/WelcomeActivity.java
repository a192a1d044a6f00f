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
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable navigationTask = new DevicesListNavigationTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		handler.postDelayed(navigationTask, 2000L);
	}

	@Override
	protected void onDestroy() {
		// Leaving the welcome screen early (Back) must not open the list afterwards.
		handler.removeCallbacks(navigationTask);
		super.onDestroy();
	}
}
