/*
 * Runnable posted 1.2 seconds after a 0xFF status; it dismisses the activity's progress dialog.
 */
package com.alrobex.small.robot;

class ErrorDismissTask implements Runnable {
    final NetworkConfigHandler handler;

    ErrorDismissTask(NetworkConfigHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.dismissProgress();
    }
}
