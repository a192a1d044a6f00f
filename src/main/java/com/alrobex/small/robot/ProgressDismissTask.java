/*
 * A Runnable wrapping one call to ChangeDeviceNetworkActivity.dismissProgress, so the call can be
 * posted or passed around.
 */
package com.alrobex.small.robot;

/**
 * Runnable whose only job is to close the activity's progress dialog.
 */
class ProgressDismissTask implements Runnable {
    final ChangeDeviceNetworkActivity activity;

    ProgressDismissTask(ChangeDeviceNetworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissProgress();
    }
}
