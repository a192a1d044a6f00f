package com.alrobex.small.robot;

import android.view.View;

/**
 * Resizes the video view, its parent and the search overlay to one 4:3 box. It then shows or hides
 * the overlay depending on whether the device has a session.
 */
class VideoLayoutSizer
        implements Runnable {
    final DeviceLiveActivity activity;

    VideoLayoutSizer(DeviceLiveActivity deviceliveactivity) {
        activity = deviceliveactivity;
    }

    public void run() {
        // keep the video area at a 4:3 aspect ratio
        int width = activity.videoView.getWidth();
        // Integer division truncates; for example, a width of 1080 gives 810 and 1001 gives 750. A
        // width of 0, before layout, makes every size 0.
        int height = width * 3 / 4;
        android.view.ViewGroup.LayoutParams layoutparams = activity.videoView.getLayoutParams();
        layoutparams.width = width;
        layoutparams.height = height;
        activity.videoView.setLayoutParams(layoutparams);
        View relativelayout = (View) activity.videoView.getParent();
        android.view.ViewGroup.LayoutParams relativelayout_layoutparams = relativelayout.getLayoutParams();
        relativelayout_layoutparams.width = width;
        relativelayout_layoutparams.height = height;
        relativelayout.setLayoutParams(relativelayout_layoutparams);
        // searchView is found inside the video view's parent and cached on the activity.
        activity.searchView = relativelayout.findViewById(R.id.dlg_layout);
        android.view.ViewGroup.LayoutParams searchview_layoutparams = activity.searchView.getLayoutParams();
        searchview_layoutparams.width = width;
        searchview_layoutparams.height = height;
        activity.searchView.setLayoutParams(searchview_layoutparams);
        if (activity.deviceDataManager.getSessionId(activity.devId) < 0)
            activity.showSearching();
        else
            activity.hideSearching();
    }
}
