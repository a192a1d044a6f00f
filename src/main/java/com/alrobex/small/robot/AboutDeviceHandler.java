/*
 * Turns device replies and connection events into AboutDeviceActivity's screen state on the main
 * thread. Replies 10 and 25 carry byte payloads in msg.obj, which are cut into zero-terminated
 * ASCII fields through ByteUtils.bytesToString. Message 222 carries an event code in arg1 and a
 * channel in arg2, and resets the activity's sessionId when the channel matches.
 */
package com.alrobex.small.robot;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Main-thread handler for AboutDeviceActivity: reply 10 (firmware), reply 25 (network mode and
 * ssid) and message 222, a connection event.
 */
class AboutDeviceHandler extends Handler {
	final AboutDeviceActivity activity;

	AboutDeviceHandler(AboutDeviceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			// Arrays.copyOf pads a payload shorter than 32 bytes with zeros, so bytesToString
			// stops at its end.
			if (msg.obj != null) {
				byte[] data = (byte[]) msg.obj;
				// Bytes 0-31 hold the firmware version text.
				activity.fmverView.setText(ByteUtils.bytesToString(Arrays.copyOf(data, 32)));
			}
			break;
		case 25:
			if (msg.obj != null) {
				byte[] data = (byte[]) msg.obj;
				// Masking with 0xFF reads byte 84 as 0 to 255; any value other than 1 or 2 leaves
				// both views unchanged.
				int mode = data[84] & 0xFF;
				// In access-point mode the ssid in use is the device's own (bytes 0-63); in router
				// mode it is the router's (bytes 96-159).
				if (mode == 1) {
					activity.networkModeView.setText(R.string.network_mode_ap);
					activity.ssidView.setText(ByteUtils.bytesToString(Arrays.copyOfRange(data, 0, 64)));
				} else if (mode == 2) {
					activity.networkModeView.setText(R.string.network_mode_router);
					activity.ssidView.setText(ByteUtils.bytesToString(Arrays.copyOfRange(data, 96, 160)));
				}
			}
			break;
		case 222:
			// Codes -12, -13 and -14 are handled alike, and any other arg1 is ignored.
			if (msg.arg1 == -12
					|| msg.arg1 == -13
					|| msg.arg1 == -14) {
				// Only this screen's channel counts; sessionId -1 then marks no connection.
				if (activity.userData == msg.arg2) {
					activity.sessionId = -1;
					// The toast appears only while the activity is resumed.
					if (activity.resumed) {
						Toast.makeText(activity, R.string.device_disconnected,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}
}
