/*
 * Between polls it sleeps 500 ms, so it gives up without notifying after about five seconds, and
 * stop() ends the loop before the next poll.
 */
package com.alrobex.small.robot;

/**
 * Polls the device state up to ten times and notifies the UI handler once it
 * reaches state 1 or 2.
 *
 */
class ReadyCheckThread implements Runnable {
    final DeviceLiveActivity activity;
    /**
     * Volatile so that a stop() call from another thread is seen by the polling loop.
     */
    private volatile boolean running;

    ReadyCheckThread(DeviceLiveActivity activity) {
        this.activity = activity;
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    public void run() {
        int turn = 10;

        while (this.running && turn > 0) {
            --turn;
            int state = this.activity.deviceManager.getState();
            switch (state) {
                case -1:
                case 0:
                default:
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                case 2:
                    // Message 0x03 goes to the activity's UI handler, and returning here means at
                    // most one message is sent.
                    activity.uiHandler.sendEmptyMessage(0x03);
                    return;
            }
        }

    }
}
