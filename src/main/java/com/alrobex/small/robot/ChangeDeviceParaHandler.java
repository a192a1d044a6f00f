/*
 * Applies device replies and connection events to ChangeDeviceParaActivity on the Handler's
 * thread. A save result is shown as a toast, and a read of the current settings fills both seek
 * bars and their labels. A drop of the tracked channel disables the OK button and marks the screen
 * disconnected. Replies arrive as byte arrays in message.obj, and byte 0 must equal 24 before
 * anything else is read.
 */
package com.alrobex.small.robot;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ChangeDeviceParaHandler extends Handler {
    final ChangeDeviceParaActivity activity;

    ChangeDeviceParaHandler(ChangeDeviceParaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 31: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    // Byte 1 holds the outcome: 0 means saved, and any other value is reported as
                    // a failure.
                    if ((data[0] & 0xFF) == 24) {
                        int result = data[1] & 0xFF;
                        if (result == 0) {
                            Toast.makeText(activity, R.string.save_ok, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.save_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }

            case 33: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    if ((data[0] & 0xFF) == 24) {
                        // Contrast sits at byte 6 and brightness at byte 7. A payload shorter than
                        // eight bytes throws inside this try before any field is set, so it is
                        // only printed and the screen stays as it was.
                        try {
                            int contrast = data[6] & 0xFF;
                            int brightness = data[7] & 0xFF;
                            // Both the saved and the current values take the reply, so the two are
                            // equal after each read.
                            activity.savedContrast = contrast;
                            activity.savedBrightness = brightness;
                            activity.contrast = activity.savedContrast;
                            activity.brightness = activity.savedBrightness;
                            activity.contrastBar.setProgress(activity.savedContrast);
                            activity.brightnessBar.setProgress(activity.savedBrightness);
                            activity.contrastText
                                    .setText(new StringBuilder(String
                                            .valueOf(activity
                                                    .getString(R.string.cur_val)))
                                            .append(" ")
                                            .append(activity.savedContrast)
                                            .toString());
                            // Contrast is shown raw but brightness as a percentage of 255; for
                            // example, 191 gives 19100 / 255 = 74.
                            activity.brightnessText
                                    .setText(new StringBuilder(String
                                            .valueOf(activity
                                                    .getString(R.string.cur_val)))
                                            .append(" ").append(brightness * 100 / 255).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case 222: {
                // Only error codes -12, -13 and -14 in arg1 count as a disconnect; other codes are
                // ignored.
                if (message.arg1 == -12 || message.arg1 == -13
                        || message.arg1 == -14) {
                    System.out.println("OM_ERR_CODE, disconnected with device err=" + message.arg1);
                    // Reacts only when the drop is for the channel this screen tracks (arg2 equal
                    // to userData). A camHandle of -1 marks no session.
                    if (activity.userData == message.arg2) {
                        activity.camHandle = -1;

                        activity.okButton.setEnabled(false);
                        activity.connectHint.setTextColor(Color.RED);
                        activity.connectHint.setText(R.string.disconnected_hint);
                        // The toast is skipped when resumed is false, so a screen that is not in
                        // front only updates its views.
                        if (activity.resumed)
                            Toast.makeText(activity, R.string.device_disconnected, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                break;
        }

    }
}
