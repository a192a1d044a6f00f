/*
 * Tracks the brightness and contrast seek bars of DeviceLiveActivity. While a bar moves, it stores
 * the progress on the activity and refreshes the label. When the finger lifts, it sends the stored
 * value to the device as one IO control of type 30. Brightness is labelled as a percentage of 255;
 * contrast is labelled raw.
 */
package com.alrobex.small.robot;

import android.widget.SeekBar;

import java.util.Arrays;

class BrightnessContrastListener
        implements SeekBar.OnSeekBarChangeListener {
    final DeviceLiveActivity activity;


    BrightnessContrastListener(DeviceLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress,
                                  boolean fromUser) {
        if (activity.brightnessBar == seekbar) {
            activity.brightnessValue = progress;
            // The label scales progress to 0..100 with integer division, so 255 gives 100 and 128
            // gives 50.
            activity.brightnessText
                    .setText(new StringBuilder(String.valueOf(activity.getString(R.string.brightness)))
                            .append(" ").append(activity.brightnessValue * 100 / 255).toString());
            return;
        }
        if (activity.contrastBar == seekbar) {
            activity.contrastValue = progress;
            activity.contrastText
                    .setText(new StringBuilder(String.valueOf(activity.getString(R.string.contrast)))
                            .append(" ").append(activity.contrastValue).toString());
            return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        // Sending only on release gives one command per drag, not one per change. It is skipped
        // while sessionHandle is negative, which DeviceLiveHandler sets on a drop.
        if (activity.contrastBar == seekbar) {
            if (activity.sessionHandle >= 0) {
                byte data[] = new byte[16];
                Arrays.fill(data, (byte) 0);
                // Flag 8 with the value at byte 6 selects contrast; flag 0x10 with the value at
                // byte 7 selects brightness. These are the offsets DeviceLiveHandler reads back.
                data[0] = 8;
                // The cast keeps the low eight bits, so 200 travels as byte -56 and reads back as
                // 200 once masked with 0xFF.
                data[6] = (byte) activity.contrastValue;

                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 30, data, data.length);
            }
        } else if (activity.brightnessBar == seekbar) {
                if (activity.sessionHandle >= 0){
                    byte data[] = new byte[16];
                    Arrays.fill(data, (byte) 0);
                    data[0] = (byte) 0x10;
                    data[7] = (byte) activity.brightnessValue;
                    activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 30, data, data.length);
            }
        }
    }
}
