package com.alrobex.small.robot;

import android.view.SurfaceHolder;

/**
 * isRendering mirrors the surface's lifetime: it is true from surfaceCreated until
 * surfaceDestroyed.
 */
class SurfaceStateCallback
        implements SurfaceHolder.Callback {
    final DeviceLiveActivity activity;


    SurfaceStateCallback(DeviceLiveActivity deviceliveactivity) {
        activity = deviceliveactivity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder,
                               int i,
                               int j,
                               int k) {
        System.out.println("surfaceChanged");

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        System.out.println("surfaceCreated");
        activity.isRendering = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        System.out.println("surfaceDestroyed");
        // Cleared once the surface is gone. surfaceChanged leaves the flag as it is.
        activity.isRendering = false;
    }
}
