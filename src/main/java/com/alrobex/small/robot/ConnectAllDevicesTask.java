/*
 * Runnable posted 5 seconds after the phone joins the new network; it asks the device manager to
 * refresh its cameras with true.
 */
package com.alrobex.small.robot;

import android.util.Log;

class ConnectAllDevicesTask implements Runnable {
    final NetworkConfigHandler handler;

    ConnectAllDevicesTask(NetworkConfigHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.e("e", "connect_all_devices ......");
        handler.activity.deviceManager
                .refreshCameras(true);
    }
}
