/*
 * A Runnable that leaves the activity's sessionHandle and avChannel ready for video and reports
 * the outcome to uiHandler. It works with other tasks through deviceDataManager's per-uid busy
 * flag: markBusy is set before RJONE_LibConnect and clearBusy after it, so while one task
 * connects, another only polls. On success the new session is wired with RJONE_Lib_set_cb and
 * RJONE_LibSethandle, then stored with markConnected and given a status. On failure the stored
 * connection is removed and the status is set to disconnected.
 */
package com.alrobex.small.robot;

/**
 * Gets a session for uid, either by reusing one already stored or by connecting. It reports the
 * result to uiHandler with message 5 on success and 6 on failure.
 */
class LiveConnectTask
        implements Runnable {
    final DeviceLiveActivity activity;
    private final String password;
    private final String uid;

    LiveConnectTask(DeviceLiveActivity activity, String uid, String password) {
        this.activity = activity;
        this.uid = uid;
        this.password = password;
    }

    public void run() {
        // The loop repeats only while another connect to this uid is in progress; every other path
        // leaves after one pass.
        do {
            // This branch never calls markBusy or clearBusy.
            if (activity.deviceDataManager.isConnected(uid)) {
                // An existing session and its channel are reused as they are, with no new connect.
                int nSess = activity.deviceDataManager.getSessionId(uid);
                activity.sessionHandle = nSess;
                activity.avChannel = activity.deviceDataManager.getUserData(uid);
                activity.uiHandler.sendEmptyMessage(5);
                System.out.println("1. did=" + activity.devId + ", nSess=" + nSess);
            } else {
                // another connect attempt is in progress: wait and check again
                if (activity.deviceDataManager.isBusy(uid)) {
                    try {
                        // Polls every 2 s; an interrupt is printed and polling goes on.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // In a do-while(true), continue jumps to the always-true condition, so the
                    // next pass checks isConnected first and reuses a uid that got connected
                    // meanwhile.
                    continue;
                }
                // Marked before connecting so other tasks for this uid wait instead of connecting
                // twice. The flag is cleared below after either outcome.
                activity.deviceDataManager.markBusy(uid);
                // The lengths passed are String.length() values. They equal the getBytes() array
                // lengths only when every character encodes to one byte.
                int sSess = activity.camApi.RJONE_LibConnect(1, 1,
                        uid.getBytes(), uid.length(), password.getBytes(),
                        password.length(), 5);
                System.out.println("connect_test: nSess=" + sSess);
                // On failure, sessionHandle keeps its previous value and the stored session for
                // uid is removed.
                if (sSess < 0) {
                    // A live surface that is showing is toggled off, so a failed connect leaves it
                    // hidden.
                    if (activity.liveSurface.getShowState())
                        activity.liveSurface.toggleShow();
                    activity.deviceDataManager.removeConnection(uid);
                    activity.deviceDataManager.setStatus(uid,
                            activity.getString(R.string.disconnected));
                    activity.uiHandler.sendEmptyMessage(6);
                } else {
                    activity.sessionHandle = sSess;
                    // The channel id comes from deviceDataManager for this uid. It goes both to
                    // the callback registration and to markConnected.
                    int nChannel = activity.deviceDataManager.allocateUserDataId(uid);
                    // The callback and handle are set before the session is stored, so anything
                    // that reads it through deviceDataManager finds it already wired.
                    activity.camApi.RJONE_Lib_set_cb(sSess, nChannel);
                    activity.camApi.RJONE_LibSethandle(sSess);
                    activity.deviceDataManager.markConnected(uid, activity.sessionHandle,
                            nChannel);
                    activity.deviceDataManager.setStatus(uid,
                            activity.getString(R.string.connected));
                    // avChannel and sessionHandle are both set before message 5, so the handler
                    // sees the new values.
                    activity.avChannel = nChannel;
                    activity.uiHandler.sendEmptyMessage(5);
                    System.out.println("2. did=" + activity.devId + ", nSess=" + sSess);
                }
                // Reached after both outcomes, so the busy flag does not stay set once the connect
                // call has returned.
                activity.deviceDataManager.clearBusy(uid);
            }
            break;
        } while (true);
    }
}
