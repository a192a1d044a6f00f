package com.alrobex.small.robot;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;

/**
 * Handles toast, doorbell and update messages for CameraManager
 */
class CameraMessageHandler extends Handler {
	final CameraManager manager;
	CameraMessageHandler(CameraManager manager) {
		this.manager = manager;
	}
	@Override
	public void handleMessage(Message msg) {
		// Cases are matched by value, so default sitting before 88 and 99 does not change
		// dispatch.
		switch (msg.what) {
		case 0:
			Toast.makeText(manager.context,  "getDoorBellData", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			String text = (String) msg.getData().get("text");
			Toast.makeText(manager.context, text, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		case 88:
			String did = null;
			int userId = msg.arg1;
			Log.i("DoorBell", "Receive pUserData=" + userId);

			// Finds the device whose user data equals arg1; none found means nothing opens.
			Iterator iterator = this.manager.userDataIds.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				int userData = (Integer) entry.getValue();
				if (userData == userId) {
					did = (String) entry.getKey();
					Log.i("DoorBell", "Receive devID=" + did);
					break;
				}
			}
			if (did != null) {
				int devIndex = -1;
				// The position in cameras is what DeviceLiveActivity receives as position_of_data,
				// matching CameraManager.getCamera.
				for (int i = 0; i < this.manager.cameras.size(); i++) {
					if (did.equals(((Map) this.manager.cameras.get(i)).get("dev_id"))) {
						devIndex = i;
						break;
					}
				}

				if (devIndex != -1) {
					// Open the live view of the ringing camera directly
					Intent intent = new Intent(this.manager.context, DeviceLiveActivity.class);
					intent.putExtra("isByDoorbell", true);
					intent.putExtra("position_of_data", devIndex);
					// Needed because the manager's context may not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.manager.context.startActivity(intent);
				}
			}
			break;
		case 99:
			AlertDialog.Builder builder = new AlertDialog.Builder(manager.context);

			final String apkName = (String) msg.obj;
			builder.setTitle(R.string.software_update).setMessage(R.string.update_txt).setPositiveButton(R.string.update_yes,new UpdateConfirmListener(this, apkName)).setNegativeButton(R.string.update_no, new UpdateCancelListener(this));
			AlertDialog dialog = builder.create();
			// System alert type lets the dialog show without a foreground Activity.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
			break;
		}
	}
}
