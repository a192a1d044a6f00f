/*
 * The main-thread end of SearchDevicesActivity's worker threads. It updates the dialog, list and
 * toasts for them, and on what 2 also finishes the activity. Any other code is ignored.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * SearchDevicesActivity's messages. what 1: the search is over, arg1 devices found. what 2:
 * DeviceSaveTask is over, arg1 devices added; the result also closes AddDeviceActivity ("flags").
 */
class SearchDevicesHandler extends Handler {
	final SearchDevicesActivity activity;

	SearchDevicesHandler(SearchDevicesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The user may already have cancelled the dialog, so it is dismissed only if it exists
			// and is still showing.
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			// The adapter is refreshed once the search is over, not once per device.
			activity.adapter.notifyDataSetChanged();
			Toast.makeText(activity,
					activity.getString(R.string.search_found, msg.arg1), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(activity,
					activity.getString(R.string.search_saved, msg.arg1), Toast.LENGTH_SHORT).show();
			Intent data = new Intent();
			data.putExtra("flags", true);
			// This overwrites the RESULT_CANCELED result set in onCreate.
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
			break;
		}
	}
}
