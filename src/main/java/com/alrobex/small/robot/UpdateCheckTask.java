/*
 * Background update check started by CameraManager, posting message 99 when an update is found.
 */
package com.alrobex.small.robot;

import android.os.Environment;
import android.os.Message;

import com.rjone.client.yinxin.upgrade.UpdateChecker;

class UpdateCheckTask implements Runnable {
	final CameraManager owner;
	UpdateCheckTask(CameraManager manager) {
		owner = manager;
	}
	@Override
	public void run() {
		// Up to 20 tries three seconds apart, about one minute in total.
		int triesLeft = 20;
		while (true){
			if(triesLeft <= 0)break;
			triesLeft--;
			// Runs the check only when a network is connected and external storage is mounted.
			if (owner.isNetworkAvailable(owner.context)
					&& Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				String apkName = UpdateChecker.checkForUpdate(owner.context);
				if (apkName != null) {
					Message msg = owner.messageHandler.obtainMessage(99);
					msg.obj = apkName;
					msg.sendToTarget();
				}
				// One check ends the loop whether or not an update was found.
				break;
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
