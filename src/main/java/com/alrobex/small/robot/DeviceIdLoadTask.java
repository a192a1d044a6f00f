/*
 * Reads every stored device id from the manager and writes a normalized copy to the activity's
 * existingIds field.
 */
package com.alrobex.small.robot;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Device id load task in background Thread
 * 
 */
class DeviceIdLoadTask implements Runnable {
	final AddDeviceActivity activity;
	DeviceIdLoadTask(AddDeviceActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		ArrayList list = activity.deviceManager.getDeviceIds();
		ArrayList idList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String devId = (String) iter.next();
			// Lowercased with hyphens removed, so ABC-12 becomes abc12.
			idList.add(devId.toLowerCase().replaceAll("-", ""));
		}
		activity.existingIds = idList;
	}
}
