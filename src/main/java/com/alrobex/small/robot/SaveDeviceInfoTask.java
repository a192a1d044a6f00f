/*
 * Passes a device's dev_type and product type to the activity's deviceDataManager on a worker
 * thread started by DeviceLiveHandler. run() takes the device id from the deviceInfo map under
 * dev_id. It packs the constructor's type and the activity's current productType into
 * ContentValues and calls updateCamera with that id.
 */
package com.alrobex.small.robot;

import android.content.ContentValues;

class SaveDeviceInfoTask implements Runnable {
    final DeviceLiveHandler handler;
    private final int deviceType;

    SaveDeviceInfoTask(DeviceLiveHandler handler, int type) {
        this.handler = handler;
        deviceType = type;
    }

    @Override
    public void run() {
        String deviceId = (String) handler.activity.deviceInfo.get("dev_id");
        ContentValues values = new ContentValues();
        values.put("dev_type", Integer.valueOf(deviceType));
        values.put("product_type", Integer.valueOf(handler.activity.productType));
        handler.activity.deviceDataManager.updateCamera(values, deviceId);
    }
}
