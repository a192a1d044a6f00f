/*
 * Checks that the welcome screen opens DevicesListActivity once its delay has passed and then
 * finishes itself.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void welcomeOpensTheDeviceListAfterItsDelay() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Moving the main looper 2100 ms ahead runs the delayed start; with a longer welcome delay
        // no activity would have started yet, and next would be null below.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(DevicesListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
    }
}
