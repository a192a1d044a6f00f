/*
 * Dialog key listener that finishes the owning DeviceLiveActivity when Back is pressed and
 * consumes that key; every other key returns false, so the dialog still gets it.
 */
package com.alrobex.small.robot;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener
        implements DialogInterface.OnKeyListener {
    final DeviceLiveActivity activity;

    BackKeyListener(DeviceLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog,
                         int keyCode,
                         KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            return true;
        } else {
            return false;
        }
    }
}
