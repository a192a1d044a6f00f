/*
 * Runnable posted 1.2 seconds after a status-2 reply finds no scan results; it dismisses the
 * progress dialog.
 */
package com.alrobex.small.robot;

class RetryDismissTask implements Runnable {
    final NetworkConfigHandler handler;

    RetryDismissTask(NetworkConfigHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.dismissProgress();
    }
}
