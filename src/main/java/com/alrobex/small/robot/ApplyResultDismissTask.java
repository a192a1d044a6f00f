/*
 * Runnable posted 10 seconds after a status-1 reply; when run it dismisses the activity's progress
 * dialog.
 */
package com.alrobex.small.robot;

class ApplyResultDismissTask implements Runnable {
    final NetworkConfigHandler handler;

    ApplyResultDismissTask(NetworkConfigHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.dismissProgress();
    }
}
