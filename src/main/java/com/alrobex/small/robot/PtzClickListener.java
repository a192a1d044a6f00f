/*
 * Turns a click on one of the live screen's control views into one IO-control message to the
 * device, sent through activity.camApi on the session in activity.sessionHandle. The clicked view
 * is matched by reference against the activity's view fields, and the first match alone decides
 * the message, so a click sends at most one. Every message is an 8-byte payload. openDoorView
 * sends request type 54 with all bytes zero. Every other view sends type 13 with its action code
 * in byte 0 and 1 in byte 1. Clicks that arrive while sessionHandle is negative are dropped.
 */
package com.alrobex.small.robot;

import android.util.Log;
import android.view.View;

class PtzClickListener
        implements View.OnClickListener {
    /**
     * Shared activity that supplies the view fields to match, plus the camApi and sessionHandle
     * that carry the message. It is read on each click, so a changed handle takes effect on the
     * next click.
     */
    final DeviceLiveActivity activity;

    PtzClickListener(DeviceLiveActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // A negative handle means there is no usable session, so the click is ignored with no
        // message and no feedback.
        if (activity.sessionHandle >= 0) {
            // Views are compared by reference, so a view not held in one of these fields matches
            // nothing and its click does nothing.
            if (activity.openDoorView == view) {
                byte[] new_cmd = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                // Request type 54 goes out as eight zero bytes, with no action code set, unlike
                // every branch below.
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 54, new_cmd, new_cmd.length);
            } else if (activity.leftView == view) {
                byte new_cmd[] = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 3;
                new_cmd[1] = 1;
                // The payload for leftView is {3, 1, 0, 0, 0, 0, 0, 0}, sent as type 13 with
                // length 8. The other type-13 branches differ only in byte 0.
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.rightView == view) {
                byte new_cmd[] = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 4;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.upView == view) {
                Log.e("e", "aaaaaaaaaaaaaa22222aaaaaaaaaaaaaa");
                byte new_cmd[] = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 5;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.downView == view) {
                byte new_cmd[] = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 6;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.tnLeftView == view) {
                byte new_cmd[] = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 16;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.tnRightView == view) {
                byte new_cmd[] = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 17;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.forwardView == view) {
                byte new_cmd[] = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 14;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.backwardView == view) {
                byte new_cmd[] = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 15;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.autoCleanView == view) {
                byte new_cmd[] = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 19;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.chargeView == view) {
                byte[] new_cmd = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 22;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.speedText == view) {
                // speedText and powerText are handled like the buttons, each sending its own
                // action code (21 and 18).
                byte[] new_cmd = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 21;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.powerText == view) {
                byte[] new_cmd = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 18;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.fixedClearText == view) {
                byte[] new_cmd = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 20;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.cleanerUpView == view) {
                // The two cleaner controls use the lowest action codes, 1 and 2. Code 0 is never
                // sent from this listener; only the touch listener sends it, on release.
                byte[] new_cmd = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 1;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.cleanerDownView == view) {
                byte[] new_cmd = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 2;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            }
        }
    }
}
