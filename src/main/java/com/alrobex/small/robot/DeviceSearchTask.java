/*
 * Runs a device search, fills the activity's search results and display ids, and sends what 1 to
 * the search handler. arg1 holds the number of devices found, or 0 when the search returns null.
 * Each found id is compared with the stored ids after lowercasing both and removing hyphens, and a
 * match gets the added marker appended.
 */
package com.alrobex.small.robot;

import android.os.Message;

import com.p2p.Info;

import java.util.ArrayList;

class DeviceSearchTask implements Runnable {
    final SearchDevicesActivity activity;

    DeviceSearchTask(SearchDevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both lists are cleared first, so a null search leaves them empty.
        activity.searchResults.clear();
        activity.devIds.clear();

        int[] p = new int[1];
        Info[] infos = activity.camApi.RJONE_LibSearchData(10);
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                String id = infos[i].getName();
                activity.searchResults.add(id);
            }

            ArrayList<String> storedIds = activity.deviceManager.getDeviceIds();
            ArrayList<String> localDevices = new ArrayList<>();
            for (String storedId : storedIds) {
                // Normalising example: "ABCD-123" becomes "abcd123", so differences in case and
                // hyphens still match.
                localDevices.add(storedId.toLowerCase().replaceAll("-", ""));
            }
            for (int i = 0; i < activity.searchResults.size(); i++) {
                String key = activity.searchResults.get(i);
                String id = key;
                key = key.toLowerCase().replaceAll("-", "");
                boolean stored = false;
                for (int k = 0; k < localDevices.size(); k++) {
                    String dev = localDevices.get(k);
                    if (dev.equals(key)) {
                        stored = true;
                        // A matched stored id is removed, so if two found ids normalise to the
                        // same value, only the first is marked as added.
                        localDevices.remove(k);
                        break;
                    }

                }
                if (stored) {
                    System.out.println("Contains " + id);
                    activity.devIds.add(id + activity.getString(R.string.added));
                } else {
                    System.out.println("Not contains " + id);
                    activity.devIds.add(id);
                }
            }

            Message message = activity.searchHandler
                    .obtainMessage(1);
            message.arg1 = infos.length;
            message.sendToTarget();
        } else {
            Message message = activity.searchHandler
                    .obtainMessage(1);
            message.arg1 = 0;
            message.sendToTarget();
        }
    }
}
