/*
 * Drives press-and-hold control: pressing a control view sends its action message to the device,
 * and lifting or cancelling sends a stop message, so the device is told to act only while the
 * finger is down. Messages use the same layout as the click path: 8 bytes, request type 13, the
 * action code in byte 0 and 1 in byte 1, sent through activity.camApi on activity.sessionHandle.
 * The arrow-style views also swap between pressed and normal backgrounds, so the screen tracks the
 * held state. fixedClearText sends nothing on press or release. Instead, its release toggles
 * between showing activity.lastErrorCode and its normal label, tracked in activity.showErrorCode.
 */
package com.alrobex.small.robot;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class PtzTouchListener
        implements View.OnTouchListener {
    /**
     * Shared activity that holds the view fields matched below, the session and camApi used for
     * sending, and the error-display state that is read and written on release.
     */
    final DeviceLiveActivity activity;

    PtzTouchListener(DeviceLiveActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for every event, so views with this listener never reach their own click
     * handling. Only press (0), release (1) and cancel (3) do anything; all other actions are
     * consumed silently. A cancelled gesture ends as a release does, but leaves fixedClearText
     * as it was.
     */
    public boolean onTouch(View view, MotionEvent event) {
        // Any action other than a press takes this branch, including moves while the finger is
        // held. Only release and cancel act here, so dragging never resends the action.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            // On release or cancel, the pressed arrow image goes back to its normal state. Views
            // without a pressed image, such as leftView or powerText, skip this chain but still get
            // the stop command below.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Only the eight arrow views have pressed images, and each one is reset to the
                // normal counterpart of the image its press set. forwardView, cleanerUpView and
                // upView share up_normal, and backwardView, cleanerDownView and downView share
                // down_normal.
                if (view == activity.forwardView)
                    activity.forwardView.setBackgroundResource(R.drawable.up_normal);
                else if (view == activity.backwardView)
                    activity.backwardView.setBackgroundResource(R.drawable.down_normal);
                else if (view == activity.tnLeftView)
                    activity.tnLeftView.setBackgroundResource(R.drawable.tnleft_normal);
                else if (view == activity.tnRightView)
                    activity.tnRightView.setBackgroundResource(R.drawable.tnright_normal);
                else if (activity.cleanerUpView == view)
                    activity.cleanerUpView.setBackgroundResource(R.drawable.up_normal);
                else if (activity.cleanerDownView == view)
                    activity.cleanerDownView.setBackgroundResource(R.drawable.down_normal);
                else if (activity.upView == view)
                    activity.upView.setBackgroundResource(R.drawable.up_normal);
                else if (activity.downView == view)
                    activity.downView.setBackgroundResource(R.drawable.down_normal);
                // Releasing fixedClearText toggles a pending state instead of sending a command,
                // and nothing changes while lastErrorCode is -1.
                if (activity.fixedClearText == view) {
                    // Each completed tap flips showErrorCode, so taps alternate between the error
                    // code and the normal label. Two taps in a row bring the button back to its
                    // label.
                    if (activity.lastErrorCode != -1 && event.getAction() == MotionEvent.ACTION_UP) {
                        activity.showErrorCode = !activity.showErrorCode;
                        // While pending, the button shows lastErrorCode with a leading zero in the
                        // digital typeface. For example, lastErrorCode 5 shows "05" at 20sp.
                        if (activity.showErrorCode) {
                            if (activity.lastErrorCode != -1) {
                                activity.fixedClearText.setBackgroundResource(R.drawable.func_pressed);
                                activity.fixedClearText.setTypeface(activity.digitalTypeface);
                                activity.fixedClearText.setTextSize(20F);
                                activity.fixedClearText.setText("0" + activity.lastErrorCode);
                            }
                        } else {
                            // Undoes each change made when showing the code; passing a null
                            // typeface returns the text to the default one.
                            activity.fixedClearText.setBackgroundResource(R.drawable.func_normal);
                            activity.fixedClearText.setTypeface(null);
                            activity.fixedClearText.setTextSize(11F);
                            activity.fixedClearText.setText(R.string.question);
                        }
                    }
                } else {
                    // releasing or cancelling any other control sends the stop command
                    byte new_cmd[] = new byte[8];
                    java.util.Arrays.fill(new_cmd, (byte) 0);
                    // Code 0 is the stop message. Any view that reaches this branch gets it,
                    // including views whose press set no pressed image, such as powerText or
                    // chargeView, and even a view whose press sent nothing here.
                    new_cmd[0] = 0;
                    new_cmd[1] = 1;
                    activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
                }
            }
            // Returning here keeps release handling apart from the press dispatch below, which
            // must run only for ACTION_DOWN.
            return true;
        }
        // From here on the action is ACTION_DOWN. The matched view gets its pressed image where it
        // has one, and its action code is sent once for the whole hold. Each view's code is the
        // same one PtzClickListener sends for that view.
        if (activity.forwardView == view) {
            activity.forwardView.setBackgroundResource(R.drawable.up_pressed);
            byte new_cmd[] = new byte[8];
            java.util.Arrays.fill(new_cmd, (byte) 0);
            new_cmd[0] = 14;
            new_cmd[1] = 1;
            activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
        } else if (activity.backwardView == view) {
            activity.backwardView.setBackgroundResource(R.drawable.down_pressed);
            byte new_cmd[] = new byte[8];
            java.util.Arrays.fill(new_cmd, (byte) 0);
            new_cmd[0] = 15;
            new_cmd[1] = 1;
            activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
        } else if (activity.tnLeftView == view) {
            activity.tnLeftView.setBackgroundResource(R.drawable.tnleft_pressed);
            byte new_cmd[] = new byte[8];
            java.util.Arrays.fill(new_cmd, (byte) 0);
            new_cmd[0] = 16;
            new_cmd[1] = 1;
            activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
        } else if (activity.tnRightView == view) {
            activity.tnRightView.setBackgroundResource(R.drawable.tnright_pressed);
            byte[] new_cmd = new byte[8];
            java.util.Arrays.fill(new_cmd, (byte) 0);
            new_cmd[0] = 17;
            new_cmd[1] = 1;
            activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
        } else if (activity.powerText == view) {
            byte[] new_cmd = new byte[8];
            java.util.Arrays.fill(new_cmd, (byte) 0);
            new_cmd[0] = 18;
            new_cmd[1] = 1;
            activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
        } else if (activity.chargeView == view) {
            byte[] new_cmd = new byte[8];
            java.util.Arrays.fill(new_cmd, (byte) 0);
            new_cmd[0] = 22;
            new_cmd[1] = 1;
            activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
        } else if (activity.speedText == view) {
            byte[] new_cmd = new byte[8];
            java.util.Arrays.fill(new_cmd, (byte) 0);
            new_cmd[0] = 21;
            new_cmd[1] = 1;
            activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
        } else if (activity.autoCleanView == view) {
            byte[] new_cmd = new byte[8];
            java.util.Arrays.fill(new_cmd, (byte) 0);
            new_cmd[0] = 19;
            new_cmd[1] = 1;
            activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
        } else if (activity.fixedClearText != view) {
            if (activity.cleanerUpView == view) {
                activity.cleanerUpView.setBackgroundResource(R.drawable.up_pressed);
                byte[] new_cmd = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 1;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.cleanerDownView == view) {
                activity.cleanerDownView.setBackgroundResource(R.drawable.down_pressed);
                byte[] new_cmd = new byte[8];
                java.util.Arrays.fill(new_cmd, (byte) 0);
                new_cmd[0] = 2;
                new_cmd[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, new_cmd, new_cmd.length);
            } else if (activity.leftView == view) {
                // leftView and rightView send codes 3 and 4 but set no pressed image. The release
                // chain likewise leaves their backgrounds alone and only sends the stop.
                byte[] tmp = new byte[8];
                java.util.Arrays.fill(tmp, (byte) 0);
                tmp[0] = 3;
                tmp[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, tmp, tmp.length);
            } else if (activity.rightView == view) {
                byte[] p_data = new byte[8];
                java.util.Arrays.fill(p_data, (byte) 0);
                p_data[0] = 4;
                p_data[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, p_data, p_data.length);
            } else if (activity.upView == view) {
                Log.e("e", "aaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                // upView and downView set pressed images here, and the release chain above resets
                // them.
                activity.upView.setBackgroundResource(R.drawable.up_pressed);
                byte[] p_data = new byte[8];
                java.util.Arrays.fill(p_data, (byte) 0);
                p_data[0] = 5;
                p_data[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, p_data, p_data.length);
            } else if (activity.downView == view) {
                activity.downView.setBackgroundResource(R.drawable.down_pressed);
                byte[] p_data = new byte[8];
                java.util.Arrays.fill(p_data, (byte) 0);
                p_data[0] = 6;
                p_data[1] = 1;
                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, p_data, p_data.length);
            }
        }
        return true;
    }
}
