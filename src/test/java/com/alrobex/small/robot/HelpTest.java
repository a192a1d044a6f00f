/*
 * Drives the help screen with horizontal swipes and checks, after each one, the page counter text
 * and which of the three images is the only one visible. Host.reset runs before the activity
 * starts, and each swipe idles the main looper so posted view changes are applied before the
 * asserts.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private HelpMeActivity help;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        help = Host.start(HelpMeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelpMeActivity.class)).get();
    }

    /**
     * Sends a down and, 100 ms later, an up at the same height but moved by dx pixels. A negative
     * dx is a leftward swipe that moves forward a page, and a positive dx moves back.
     */
    private void swipe(float dx, String page, View shown) {
        long t = SystemClock.uptimeMillis();
        help.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
        help.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 240 + dx, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, help.helpItems.getText().toString());
        for (View image : new View[] {help.helpImageA, help.helpImageB, help.helpImageC}) {
            assertEquals(image == shown ? View.VISIBLE : View.GONE, image.getVisibility());
        }
    }

    @Test
    public void swipesMoveThroughThreePagesAndStopAtTheEnds() {
        // A 50-pixel move leaves the screen on page 1, so a short drag is not a swipe. The
        // repeated swipes at 3/3 and at 1/3 check that paging stops at both ends.
        swipe(-50, "1/3", help.helpImageA);
        swipe(-200, "2/3", help.helpImageB);
        swipe(-200, "3/3", help.helpImageC);
        swipe(-200, "3/3", help.helpImageC);
        swipe(200, "2/3", help.helpImageB);
        swipe(200, "1/3", help.helpImageA);
        swipe(200, "1/3", help.helpImageA);
    }
}
