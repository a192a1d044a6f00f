/*
 * Checks the settings screen of the first stored camera: its favourite switch, and how each entry
 * starts its screen depending on whether the device has a session. settings() builds the same
 * intent as a tap on list row 0, passing position_of_data 0, and starts it through Host. Stored
 * rows are loaded into the manager before each settings screen starts, since the screen is given
 * its camera only by that position.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.p2p.DCamAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** The settings of list row 0, as the device list's row tap starts them. */
    private static ActivityController<DeviceSettingsActivity> settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class);
        intent.putExtra("position_of_data", 0);
        return Host.start(DeviceSettingsActivity.class, intent);
    }

    @Test
    public void aFavouriteSwitchedOnOpensItsLiveViewOnTheNextList() {
        Host.store("Kitchen", Host.ID1, Host.PWD, 2, 0);
        // Hall starts as the favourite. Switching Kitchen's slip button on and pressing btn1 must
        // move the flag, leaving exactly one favourite row.
        Host.store("Hall", Host.ID2, Host.PWD, 2, 1);
        Host.manager().loadCameras();
        ActivityController<DeviceSettingsActivity> settings = settings();
        settings.get().findViewById(R.id.slipbutton).performClick();
        settings.get().findViewById(R.id.btn1).performClick();
        // The settings screen is torn down before the list opens, as when the user leaves it.
        settings.pause().stop().destroy();
        DevicesListActivity list = Host.start(DevicesListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DevicesListActivity.class)).get();
        // The list starts the favourite's live view by itself, and not necessarily at once, so the
        // next started activity is polled.
        Host.waitFor("the live view", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent live = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceLiveActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra("isFavorite", false));
        // Kitchen (ID1) must now hold favorite 1 and every other row 0. The device id serves as
        // the assertion message.
        for (Object row : Host.manager().cameras) {
            Map camera = (Map) row;
            assertEquals(camera.get("dev_id").toString(), Host.ID1.equals(camera.get("dev_id")) ? 1 : 0, camera.get("favorite"));
        }
    }

    @Test
    public void entriesOpenTheirScreensOnlyWithASession() {
        // The device is registered, but no session is opened yet, so the settings screen treats it
        // as offline.
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        Host.store("Kitchen", Host.ID1, Host.PWD, 2, 0);
        Host.manager().loadCameras();
        DeviceSettingsActivity offline = settings().get();
        // These three entries need a session. Each one shows the offline toast and starts nothing,
        // and the toast count is checked after the loop.
        for (int entry : new int[] {R.id.change_para, R.id.change_network, R.id.about}) {
            offline.findViewById(entry).performClick();
            assertNull(shadowOf(offline).getNextStartedActivity());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(offline.getString(R.string.offline), ShadowToast.getTextOfLatestToast());

        Host.manager().refreshCameras(true);
        Host.waitFor("a session", () -> Host.manager().getSessionId(Host.ID1) >= 0);
        DeviceSettingsActivity online = settings().get();
        // Once online, each entry starts the screen at the same index in screens. Every screen
        // except help passes row 0 on as position_of_data.
        int[] entries = {R.id.change_info, R.id.change_para, R.id.change_network, R.id.about, R.id.remote_playback, R.id.picture_me, R.id.help_me};
        Class<?>[] screens = {ChangeDeviceInfoActivity.class, ChangeDeviceParaActivity.class, ChangeDeviceNetworkActivity.class,
                AboutDeviceActivity.class, PlaybackListActivity.class, PictureManagerActivity.class, HelpMeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            online.findViewById(entries[i]).performClick();
            Intent next = shadowOf(online).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] != HelpMeActivity.class) {
                assertEquals(0, next.getIntExtra("position_of_data", -1));
            }
        }
        // No further toasts appear, so the count is still the three from the offline taps.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
