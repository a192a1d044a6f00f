/*
 * Runnable that opens the device list screen and finishes the welcome activity, so going back does
 * not return to it.
 */
package com.alrobex.small.robot;

import android.content.Intent;

class DevicesListNavigationTask implements Runnable {
	final WelcomeActivity activity;

	DevicesListNavigationTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startActivity(new Intent(activity, DevicesListActivity.class));
		activity.finish();
	}
}
