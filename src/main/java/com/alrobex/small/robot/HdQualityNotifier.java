/*
 * Posted by VideoPlayThread onto the quality label when the decoded width exceeds 320, so it runs
 * on the UI thread; it re-enables the switch, sets the HD background and shows a toast.
 */
package com.alrobex.small.robot;

import android.widget.Toast;

/**
 * 显示"高清"状态
 */
class HdQualityNotifier implements Runnable {
    final VideoPlayThread owner;

    HdQualityNotifier(VideoPlayThread videoPlayThread) {
        this.owner = videoPlayThread;
    }

    public void run() {
        owner.activity.normalHdText.setClickable(true);
        owner.activity.normalHdNewView.setOnClickListener(owner.activity);
        owner.activity.normalHdText.setBackgroundResource(R.drawable.hd_new);
        Toast.makeText(owner.activity, R.string.hd, Toast.LENGTH_SHORT).show();
    }
}
