/*
 * Keeps no state of its own: each SurfaceHolder callback is logged to standard output, and the two
 * lifetime callbacks write straight into the activity's isRendering field.
 */
package com.alrobex.small.robot;

import android.view.SurfaceHolder;

/**
 * isRendering mirrors the surface's lifetime: it is true from surfaceCreated until
 * surfaceDestroyed.
 */
class SurfaceStateCallback
        implements SurfaceHolder.Callback {
    final DeviceLiveActivity activity;


    SurfaceStateCallback(DeviceLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder,
                               int format,
                               int width,
                               int height) {
        System.out.println("surfaceChanged");

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated");
        // Set on every creation, so a surface that is recreated after being destroyed turns
        // rendering back on.
        activity.isRendering = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceDestroyed");
        // Cleared once the surface is gone. surfaceChanged leaves the flag as it is.
        activity.isRendering = false;
    }
}
