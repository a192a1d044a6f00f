/*
 * Dialog click listener that cancels the activity's message dialog and re-enables the
 * security-type button, whichever dialog button was pressed.
 */
package com.alrobex.small.robot;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ChangeDeviceNetworkActivity activity;

    CancelDialogListener(ChangeDeviceNetworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.messageDialog.cancel();
        activity.setEncTypeButton.setEnabled(true);
    }
}
