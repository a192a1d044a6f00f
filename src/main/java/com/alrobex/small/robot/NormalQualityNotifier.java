/*
 * Posted by VideoPlayThread onto the quality label when the decoded width is 320 or less, so it
 * runs on the UI thread; it re-enables the switch, sets the normal-quality background and shows a
 * toast.
 */
package com.alrobex.small.robot;

import android.widget.Toast;

/**
 * 显示"标清"状态
 */
class NormalQualityNotifier implements Runnable {
    final VideoPlayThread owner;

    NormalQualityNotifier(VideoPlayThread videoPlayThread) {
        this.owner = videoPlayThread;
    }

    public void run() {
        owner.activity.normalHdText.setClickable(true);
        owner.activity.normalHdNewView.setOnClickListener(owner.activity);
        owner.activity.normalHdText.setBackgroundResource(R.drawable.fesawe);
        Toast.makeText(owner.activity, R.string.normal, Toast.LENGTH_SHORT).show();
    }
}
