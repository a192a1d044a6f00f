/*
 * A dialog button callback that holds the DeviceLiveActivity it closes. The same action runs for
 * any button, since which is never read.
 */
package com.alrobex.small.robot;

import android.content.DialogInterface;

/**
 * OK on the too-many-users dialog closes the dialog and the whole activity, as Back does.
 */
class DialogClickListener implements DialogInterface.OnClickListener {
    final DeviceLiveActivity activity;

    DialogClickListener(DeviceLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
