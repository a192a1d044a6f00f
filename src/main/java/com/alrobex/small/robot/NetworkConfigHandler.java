/*
 * Main-thread handler that drives ChangeDeviceNetworkActivity's network change from device replies
 * and internal events. A what of 8 carries the result of applying a Wi-Fi setting. Statuses 1 and
 * 255 update the wait dialog and dismiss it after a delay, while status 2 joins the phone to the
 * router typed in the first SSID field and starts DeviceConnectPollTask. A what of 25 parses the
 * device's current network info into hints, inputs, security type and mode. 222 handles a
 * disconnect, and 1603 and 1604 carry the poll's success and failure.
 */
package com.alrobex.small.robot;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class NetworkConfigHandler extends Handler {
    final ChangeDeviceNetworkActivity activity;

    NetworkConfigHandler(ChangeDeviceNetworkActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 8:
                if (msg.obj != null) {
                    byte[] data = (byte[]) msg.obj;
                    // The status is the first byte read unsigned, so a refusal (0xFF) reads as 255.
                    int result = data[0] & 0xff;
                    Log.e("toAP_INFO", "result=" + result);
                    // Status 1: the wait dialog names the SSID from the field for the current mode
                    // and closes after 10 seconds.
                    if (result == 1) {
                        Log.e("e", "1: WiFi -> AP Success");
                        // sendingConfig is cleared only on statuses 1, 2 and 255; any other status
                        // leaves it set.
                        activity.sendingConfig = false;
                        if (activity.waitDialog != null) {
                            activity.waitDialog
                                    .setMessage(activity
                                            .getString(R.string.set_successss)
                                            + " "
                                            + activity.ssidInputs[activity.mode]
                                            .getText().toString()
                                            .trim()
                                            + ","
                                            + activity
                                            .getString(R.string.please_wait));
                            // The dismissal is posted only when a wait dialog exists.
                            this.postDelayed(new ApplyResultDismissTask(this), 10000);
                        }
                    } else if (result == 2) {
                        Log.e("e", "2: WiFi Set Finish");
                        activity.sendingConfig = false;

                        // Status 2 reads the index 0 fields, the router SSID and password,
                        // whatever the current mode is.
                        String ssid = activity.ssidInputs[0].getText().toString()
                                .trim();
                        String password = activity.pwdInputs[0].getText()
                                .toString().trim();

                        WifiManager wifiManager = (WifiManager) activity
                                .getSystemService(Context.WIFI_SERVICE);
                        List<ScanResult> scanResults = wifiManager
                                .getScanResults();
                        // An empty scan list shows the error text, dismisses it after 1.2 seconds
                        // and joins nothing.
                        if (scanResults.size() < 1) {
                            if (activity.waitDialog != null) {
                                activity.waitDialog
                                        .setMessage(activity
                                                .getString(R.string.set_error));
                                this.postDelayed(new RetryDismissTask(this), 1200);
                            }
                            return;
                        }
                        ScanResult match = null;
                        Iterator<ScanResult> iterator = scanResults.iterator();
                        while (iterator.hasNext()) {
                            ScanResult scanResult = iterator.next();
                            // The first scan result whose SSID exactly equals the trimmed input
                            // wins, and the comparison is case-sensitive.
                            if (scanResult.SSID.equals(ssid)) {
                                match = scanResult;
                                break;
                            }
                        }
                        // With no matching SSID nothing more happens here: the dialog is neither
                        // updated nor dismissed, and no poll starts.
                        if (match == null) {
                            return;
                        }

                        boolean joined = activity.addAndEnableNetwork(wifiManager,
                                match.SSID, password);
                        // After a successful join the cameras are refreshed 5 seconds later; on
                        // failure the progress dialog is replaced by the failure message.
                        if (joined) {
                            postDelayed(
                                    new ConnectAllDevicesTask(this),
                                    5000L);
                        } else {
                            activity.dismissProgress();
                            activity.showProgressDialog(activity
                                    .getString(R.string.set_failds));
                        }
                        // The poll thread starts only when the join succeeded and a wait dialog
                        // exists; it reports back through 1603 or 1604.
                        if (activity.waitDialog != null && joined) {
                            new Thread(new DeviceConnectPollTask(this)).start();
                        }
                    } else if (result == 0xFF) {
                        activity.sendingConfig = false;
                        if (activity.waitDialog != null) {
                            activity.waitDialog
                                    .setMessage(activity
                                            .getString(R.string.set_error));
                            this.postDelayed(new ErrorDismissTask(this), 1200);
                        }
                    }
                }
                break;
            case 25:
                if (msg.obj != null) {
                    byte[] data = (byte[]) msg.obj;
                    // The reply needs at least 160 bytes: a 64-byte AP name at 0, the mode at 84,
                    // the security type at 95 and a 64-byte router SSID at 96 to 159.
                    if (data.length < 96 + 64) {
                        break;
                    }
                    int network_mode = data[84] & 0xff;
                    Log.e(activity.getClass().getSimpleName(), "network_mode="
                            + network_mode);
                    byte[] byte_ap_ssid = new byte[64];
                    Arrays.fill(byte_ap_ssid, (byte) 0);
                    System.arraycopy(data, 0, byte_ap_ssid, 0,
                            byte_ap_ssid.length);
                    // The AP name is decoded with the platform charset; trim also removes the zero
                    // padding, since those characters are below space.
                    String ap_ssid = new String(byte_ap_ssid).trim();
                    // baseHint grows with every 25 message, because the name is appended to its
                    // previous value.
                    activity.baseHint = activity.baseHint + " "
                            + ap_ssid + "  \u05ae\ufffd\u00a1\ufffd";
                    activity.connectHint2.setText(activity.baseHint);
                    // 记录AP名称
                    activity.targetSsid = "AP@" + ap_ssid;
                    Log.e(activity.getClass().getSimpleName(), "ap_ssid="
                            + activity.targetSsid);

                    activity.ssidInputs[1].setText(ap_ssid);
                    // The AP password field shows a fixed mask rather than a value from the reply.
                    activity.pwdInputs[1].setText("********");

                    int router_wifiap_enctype = data[95] & 0xff;

                    byte[] byte_wifi_ssid = new byte[64];
                    Arrays.fill(byte_wifi_ssid, (byte) 0);
                    System.arraycopy(data, 96, byte_wifi_ssid, 0,
                            byte_wifi_ssid.length);
                    // The router SSID is decoded with ByteUtils.bytesToString, unlike the AP name
                    // above.
                    String wifi_ssid = ByteUtils.bytesToString(byte_wifi_ssid);
                    Log.i("ChangeDeviceNetworkActivity", "router_wifiap_enctype=" + router_wifiap_enctype);
                    Log.i("ChangeDeviceNetworkActivity", "wifi_ssid=" + wifi_ssid);
                    activity.hintText = activity.getString(R.string.connect_hintt);
                    activity.hintText= activity.hintText+"  "+wifi_ssid+"  \u05ae\ufffd\ufffd";
                    activity.connectHint1.setText(activity.hintText);
                    Log.e("e","............"+activity.hintText);
                    // The first mode switch is disabled every time a long enough info reply
                    // arrives.
                    activity.modeSwitches[0].setEnabled(false);
                    activity.ssidInputs[0].setText(wifi_ssid);

                    // A security type outside encTypeNames keeps the previous index and labels;
                    // for example, with 5 names a type of 5 is ignored.
                    if (router_wifiap_enctype < ChangeDeviceNetworkActivity.encTypeNames.length) {
                        activity.encTypeIndex = router_wifiap_enctype;
                        activity.encTypeView.setText(ChangeDeviceNetworkActivity.encTypeNames[router_wifiap_enctype]);
                        activity.encTypeNewView.setText(ChangeDeviceNetworkActivity.encTypeNames[router_wifiap_enctype]);
                    }

                    // Mode 1 selects index 1, the AP fields, and checks its switch; mode 2 selects
                    // index 0 and unchecks switch 0; any other value leaves the mode and the
                    // connect hint unchanged.
                    if (network_mode == 1) {
                        activity.mode = 1;
                        activity.modeSwitches[activity.mode].setCheck(true);
                        activity.connectHint
                                .setText(activity.getString(R.string.connected_hinnnt)+" "+ap_ssid);
                        Log.i("ChangeDeviceNetworkActivity", "ap_ssid=" + ap_ssid);
                    } else if (network_mode == 2) {
                        activity.mode = 0;
                        activity.connectHint
                                .setText(activity.getString(R.string.connected_hinnnt)+" "+wifi_ssid);
                        String ssid = activity.ssidInputs[activity.mode].getText().toString()
                                .trim();
                        activity.modeSwitches[0].setCheck(false);
                        Log.i("ChangeDeviceNetworkActivity", "wifi_ssid=" + wifi_ssid);
                    }
                }
                break;
            case 222:
                if (msg.arg1 == -12
                        || msg.arg1 == -13
                        || msg.arg1 == -14) {
                    // Only the -12, -13 and -14 events for this activity's userData count.
                    // camHandle -1 then marks no handle, and the mode and security-type controls
                    // are disabled.
                    if (activity.userData == msg.arg2) {
                        activity.camHandle = -1;
                        activity.connectHint.setTextColor(Color.RED);
                        activity.connectHint
                                .setText(R.string.disconnected_hint);
                        activity.modeSwitches[1].setEnabled(false);
                        activity.modeSwitches[0].setEnabled(false);
                        activity.setEncTypeButton.setEnabled(false);
                        if (activity.resumed) {
                        }
                    }
                }
                break;
            // 1603 comes from the poll on success: the hint shows the connected text with the
            // router SSID, and the dialog shows the finish message.
            case 1603:
                String msgConnect = activity.getString(R.string.connected_hinnnt)+" "+activity.ssidInputs[0].getText().toString().trim();
                activity.connectHint.setTextColor(0xff009ad8);
                activity.connectHint.setText(msgConnect);
                activity.dismissProgress();
                activity.showProgressDialog(activity
                        .getString(R.string.set_finish));
                break;
            // 1604 comes from the poll after it gives up: the hint shows the plain connected text,
            // and the dialog shows the failure message.
            case 1604:
                activity.connectHint.setTextColor(0xff009ad8);
                activity.connectHint.setText(activity
                        .getString(R.string.connected_hint));
                activity.dismissProgress();
                activity.showProgressDialog(activity
                        .getString(R.string.set_failds));
                break;
        }
    }
}
