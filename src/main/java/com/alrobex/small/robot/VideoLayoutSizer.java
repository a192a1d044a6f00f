/*
 * Sizes the video area to a 4:3 box based on the video view's current width, and gives the same
 * size to its parent and to the searching overlay inside that parent. It then shows or hides that
 * overlay depending on whether the device has a session. As a Runnable it must run after videoView
 * is laid out. Before that, getWidth returns 0 and all three views would get size 0.
 */
package com.alrobex.small.robot;

import android.view.View;

class VideoLayoutSizer
        implements Runnable {
    final DeviceLiveActivity activity;

    VideoLayoutSizer(DeviceLiveActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // keep the video area at a 4:3 aspect ratio
        int width = activity.videoView.getWidth();
        // Integer division rounds the height down. For example, width 1080 gives 810, and width
        // 1001 gives 3003 / 4 = 750.
        int height = width * 3 / 4;
        android.view.ViewGroup.LayoutParams videoParams = activity.videoView.getLayoutParams();
        videoParams.width = width;
        videoParams.height = height;
        activity.videoView.setLayoutParams(videoParams);
        View parent = (View) activity.videoView.getParent();
        android.view.ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
        parentParams.width = width;
        parentParams.height = height;
        parent.setLayoutParams(parentParams);
        // The overlay is looked up under the parent and stored in activity.searchView, replacing
        // any earlier value, before showSearching or hideSearching is called.
        activity.searchView = parent.findViewById(R.id.dlg_layout);
        android.view.ViewGroup.LayoutParams searchParams = activity.searchView.getLayoutParams();
        searchParams.width = width;
        searchParams.height = height;
        activity.searchView.setLayoutParams(searchParams);
        // A negative session id from deviceDataManager for devId means there is no session, so the
        // overlay is shown.
        if (activity.deviceDataManager.getSessionId(activity.devId) < 0)
            activity.showSearching();
        else
            activity.hideSearching();
    }
}
