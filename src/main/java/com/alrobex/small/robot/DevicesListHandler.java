/*
 * Runs list refreshes on the handler's thread: message 1 calls updateList on the activity, message
 * 2 only notifies the adapter, once it exists, that its data changed, and any other message is
 * ignored.
 */
package com.alrobex.small.robot;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that refreshes the device list.
 *
 */
class DevicesListHandler extends Handler {
    final DevicesListActivity activity;

    DevicesListHandler(DevicesListActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.updateList();
                break;
            case 2:
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
        }
    }
}
