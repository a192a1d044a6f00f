/*
 * Turns a horizontal swipe on the three-page help guide into a page change whenever a message
 * arrives. It takes the activity's recorded touch-down and touch-up x positions and finds the
 * first true entry in pageFlags. It then moves that flag one page back or forward and updates the
 * page counter text and which of the three images shows. Swipes of 90 or less, and swipes past the
 * first or last page, change nothing.
 */
package com.alrobex.small.robot;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class HelpMeHandler extends Handler {
    final HelpMeActivity activity;

    HelpMeHandler(HelpMeActivity helpMeActivity) {
        this.activity = helpMeActivity;
    }

    public void handleMessage(Message msg) {
        // Positive diffX means the finger moved right; for example, down at 300 and up at 150
        // gives -150, which is below -90 and advances a page.
        float diffX = activity.touchUpX - activity.touchDownX;

        for (int index = 0; index < 3; ++index) {
            if (activity.pageFlags[index]) {
                if (diffX > 90.0F) {
                    // go to previous page of guide
                    if (index >= 1) {
                        activity.pageFlags[index] = false;
                        activity.pageFlags[index - 1] = true;

                        if (index == 1) {
                            activity.helpItems.setText("1/3");
                            activity.helpImageA.setVisibility(View.VISIBLE);
                            activity.helpImageB.setVisibility(View.GONE);
                        } else {
                            activity.helpItems.setText("2/3");
                            activity.helpImageB.setVisibility(View.VISIBLE);
                            activity.helpImageC.setVisibility(View.GONE);
                        }
                    }
                } else if (diffX < -90.0F) {
                    // go to next page of guide
                    if (index < 2) {
                        activity.pageFlags[index] = false;
                        activity.pageFlags[index + 1] = true;

                        if (index == 0) {
                            activity.helpItems.setText("2/3");
                            activity.helpImageB.setVisibility(View.VISIBLE);
                            activity.helpImageA.setVisibility(View.GONE);
                        } else {
                            activity.helpItems.setText("3/3");
                            activity.helpImageB.setVisibility(View.GONE);
                            activity.helpImageC.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The loop stops at the active page, so a flag just set at index + 1 is not
                // visited again and one swipe moves only one page.
                break;
            }
        }
    }
}
