/*
 * Checks the live screen from a device that cannot be reached yet through to decoded pictures in
 * the device's colour, the normal and HD notices with their backgrounds, the panels shown for
 * product type 2, and that a surface's draw thread ends when its surface is destroyed. open stores
 * and loads the row without connecting, so each test decides when DCamAPI knows the device.
 * hasDeviceColour is also used by the snapshot and playback tests.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.p2p.DCamAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
    private ActivityController<DeviceLiveActivity> live;

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        if (live != null) {
            live.pause().stop().destroy();
        }
    }

    /** The device's colour at the centre of the picture, within H.264 and RGB_565 error. */
    static boolean hasDeviceColour(Bitmap bitmap) {
        // Compares the centre pixel with DCamAPI's colour channel by channel at shifts 0, 8 and
        // 16, ignoring alpha, and fails on any difference above 24. For example, 0xFF3366 against
        // 0xE83A70 differs by 23, 7 and 10, so it passes.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), d = DCamAPI.colorOf(Host.ID1);
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((c >> shift) & 0xFF) - ((d >> shift) & 0xFF)) > 24) {
                return false;
            }
        }
        return true;
    }

    private DeviceLiveActivity open() {
        Host.store("Cleaner", Host.ID1, Host.PWD, 2, 0);
        Host.manager().loadCameras();
        live = Host.start(DeviceLiveActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceLiveActivity.class).putExtra("position_of_data", 0));
        return live.get();
    }

    @Test
    public void connectsAndShowsTheDevicesPicturesNoticeAndPanel() {
        DeviceLiveActivity activity = open();
        Host.waitFor("searching", () -> activity.searchView != null && activity.searchView.getVisibility() == View.VISIBLE);
        // The device is added only after the search view shows. The stop, restart, start and
        // resume cycle then brings the activity to connect, after which searchView is GONE.
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        live.pause().stop().restart().start().resume();
        Host.waitFor("a picture", () -> activity.videoTask != null && activity.videoTask.getBitmap() != null);
        assertEquals(View.GONE, activity.searchView.getVisibility());
        assertTrue(hasDeviceColour(activity.videoTask.getBitmap()));
        // The normal stream is 320 wide, and after the HD toggle it becomes 640×480.
        assertEquals(320, activity.videoTask.getBitmap().getWidth());
        Host.waitFor("normal notice", () -> ShadowToast.showedToast(activity.getString(R.string.normal)));
        assertEquals(R.drawable.fesawe, shadowOf(activity.normalHdText.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.cleanerLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.bodyCtrlLayout.getVisibility());
    }

    @Test
    public void aClosedSurfaceEndsItsWaitingDrawThread() throws Exception {
        // The view is built with no activity, and the surface callbacks are called by hand.
        // surfaceCreated starts drawThread, which then waits, and surfaceDestroyed must let it
        // finish within the 2 s join.
        MySurfaceView surface = new MySurfaceView(RuntimeEnvironment.getApplication());
        surface.surfaceCreated(surface.getHolder());
        Thread draw = surface.drawThread;
        Host.waitFor("waiting", () -> draw.getState() == Thread.State.WAITING);
        surface.surfaceDestroyed(surface.getHolder());
        draw.join(2000);
        assertFalse(draw.isAlive());
    }

    @Test
    public void hdToggleChangesTheStreamSizeAndNotice() {
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        DeviceLiveActivity activity = open();
        Host.waitFor("a picture", () -> activity.videoTask != null && activity.videoTask.getBitmap() != null);
        Host.waitFor("normal notice", () -> ShadowToast.showedToast(activity.getString(R.string.normal)));
        activity.normalHdNewView.performClick();
        Host.waitFor("an HD picture", () -> activity.videoTask.getBitmap() != null && activity.videoTask.getBitmap().getWidth() == 640);
        assertEquals(480, activity.videoTask.getBitmap().getHeight());
        assertTrue(hasDeviceColour(activity.videoTask.getBitmap()));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.hd)));
        assertEquals(R.drawable.hd_new, shadowOf(activity.normalHdText.getBackground()).getCreatedFromResId());
    }
}
