/*
 * Background task that stores each searched device not yet marked as added. It then sends what 2
 * to the search handler with the number stored in arg1.
 */
package com.alrobex.small.robot;

import android.content.ContentValues;
import android.os.Message;

class DeviceSaveTask implements Runnable {
    final SearchDevicesActivity activity;

    DeviceSaveTask(SearchDevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int addNum = 0;
        String added = activity.getString(R.string.added);
        for (int i = 0; i < activity.devIds.size(); i++) {
            String devId = activity.devIds.get(i);
            // Ids ending in the added marker are skipped; a positive insert result appends the
            // marker, so a rerun skips them as well.
            if (!devId.endsWith(added)) {
                ContentValues values = new ContentValues();
                values.put("cam_name", devId);
                values.put("dev_id", devId);
                // A new entry uses the id as its name and a fixed default password.
                values.put("dev_pwd", "88888888");
                long result = activity.deviceManager.insertCamera(values);
                if (result > 0) {
                    activity.devIds.set(i, devId + added);
                    addNum++;
                }
            }
        }
        Message message = activity.searchHandler
                .obtainMessage(2);
        message.arg1 = addNum;
        message.sendToTarget();

    }
}
