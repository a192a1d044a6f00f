/*
 * Main-thread handler for ChangeDeviceInfoActivity that reacts to two message kinds. A what of 51
 * carries a byte reply whose first byte, read unsigned, is the status; 0 means success, and then
 * the pending name and password are written to the stored record for the activity's dev_id. A what
 * of 222 with arg1 -12, -13 or -14 marks the activity's channel as disconnected in the UI. The
 * sending flag is cleared on both outcomes of a 51 reply.
 */
package com.alrobex.small.robot;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class ChangeDeviceInfoHandler extends Handler {
	final ChangeDeviceInfoActivity activity;

	ChangeDeviceInfoHandler(final ChangeDeviceInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 51:
			if (msg.obj != null) {
				Log.e("e", "..............11111............");
				byte[] reply = (byte[]) msg.obj;
				Log.e("e", "..............11111............  "
						+ (reply[0] & 0xff));
				// Status 0 is the only success; any other value, such as 1 or 255, shows the
				// failure toast and writes nothing.
				if ((reply[0] & 0xff) == 0) {
					Toast.makeText(activity, R.string.change_pwd_success,
							Toast.LENGTH_SHORT).show();
					String devId = (String) activity.deviceInfo.get("dev_id");
					ContentValues values = new ContentValues();
					values.put("cam_name",
							activity.pendingName);
					values.put("dev_pwd",
							activity.pendingPwd);
					// The stored-update result is tested against 0: a positive value shows the
					// saved toast, and 0 or less shows the save-failed toast.
					int result = activity.deviceManager.updateCamera(values, devId);
					activity.sending = false;
					if (result > 0) {
						Toast.makeText(activity, R.string.save_db_success,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.save_db_failed,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					activity.sending = false;
					Toast.makeText(activity, R.string.change_pwd_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 222:
			if (msg.arg1 == -12
					|| msg.arg1 == -13
					|| msg.arg1 == -14) {
				// The event counts only for this activity's channel. sessionId -1 then marks no
				// connection.
				if (activity.userData == msg.arg2) {
					activity.sessionId = -1;
					activity.pwdBackground.setBackgroundResource(R.drawable.pwd_a);
					activity.changePwdSwitch.setEnabled(false);
					activity.connectHintView.setTextColor(Color.RED);
					activity.connectHintView.setText(R.string.disconnected_hint);
					
					// The toast is shown only while the activity is resumed; the disconnected UI
					// changes above happen either way.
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
