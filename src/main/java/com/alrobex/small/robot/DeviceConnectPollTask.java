/*
 * Background poll started on its own thread after the phone joins the router network. Every 12
 * seconds it looks up the session id of the device at the activity's position and sends 1603 to
 * the activity's handler as soon as the id is non-negative. If no id turns up, it re-adds and
 * enables the saved configuration for targetSsid, refreshes the cameras and sends 1604.
 */
package com.alrobex.small.robot;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Map;

class DeviceConnectPollTask implements Runnable {
    final NetworkConfigHandler handler;
    int attempts;

    DeviceConnectPollTask(NetworkConfigHandler handler) {
        this.handler = handler;
        attempts = 0;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(12000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            attempts++;
            // Session checks run after waits 1 to 5; on the sixth wake, about 72 seconds in, the
            // loop gives up without another check.
            if (attempts > 5) {
                WifiManager wifiManager = (WifiManager) handler.activity
                        .getSystemService(handler.activity.WIFI_SERVICE);
                // The SSID is wrapped in double quotes, the form WifiConfiguration uses for SSIDs.
                WifiConfiguration tempConfig = handler.activity.findConfiguredNetwork("\""
                        + handler.activity.targetSsid + "\"", wifiManager);
                if (tempConfig != null) {
                    int networkId = wifiManager.addNetwork(tempConfig);
                    boolean enabled = wifiManager.enableNetwork(networkId,
                            true);
                    handler.activity.deviceManager.refreshCameras(true);
                }
                handler.activity.handler
                        .sendEmptyMessage(1604);
                Log.e("e", "......,,,,,,,...failed......");
                break;
            }
            Map<String, Object> data = handler.activity.deviceManager
                    .getCamera(handler.activity.position);
            handler.activity.devId = (String) data.get("dev_id");
            int handle = handler.activity.deviceManager
                    .getSessionId(handler.activity.devId);
            Log.e("e", "......,,,,,,,........." + handle);
            if (handle >= 0) {
                Log.e("e", "......,,,,,,,...success......");
                handler.activity.handler
                        .sendEmptyMessage(1603);
                break;
            }
        }
    }
}
