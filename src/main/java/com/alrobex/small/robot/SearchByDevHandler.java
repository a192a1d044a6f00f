/*
 * Handles what 6 messages, each carrying one network record from the device. Each message closes
 * the progress dialog if it is showing, then parses the record into wifiList and refreshes the
 * list.
 */
package com.alrobex.small.robot;

import android.os.Handler;
import android.os.Message;

class SearchByDevHandler extends Handler {
    final WifisActivity_search_by_dev activity;

    SearchByDevHandler(WifisActivity_search_by_dev activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                if (msg.obj != null) {
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog.cancel();
                    }
                    byte[] data = (byte[]) msg.obj;
                    // Records are only appended, never deduplicated, so a network reported twice
                    // appears twice.
                    activity.wifiList.add(activity.parseWifiInfo(data));
                    activity.adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
