/*
 * Follows a connected device from settings to the playback list and on to the playback screen. It
 * checks that the one recording listed has a date-and-time style name and plays as pictures in the
 * device's colour. The test destroys the three screens itself, newest first.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.p2p.DCamAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void theDevicesRecordingsAreListedAndOnePlaysThroughTheVideoPath() {
        Host.connect(Host.ID1, "Robot", 1);
        // IO type 46 with eight zero bytes is sent directly through the manager's camApi on the
        // session connect opened, before any screen starts.
        Host.manager().getCamApi().DCAM_SendIOCtrl2(Host.manager().getSessionId(Host.ID1), 46, new byte[8], 8);
        ActivityController<DeviceSettingsActivity> settings = Host.start(DeviceSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class).putExtra("position_of_data", 0));
        settings.get().findViewById(R.id.remote_playback).performClick();
        ActivityController<PlaybackListActivity> list = Host.startNext(settings.get());
        ListView rows = list.get().findViewById(R.id.listview);
        Host.waitFor("the recording", () -> rows.getAdapter().getCount() == 1);
        // The name must be eight digits, an underscore, and six digits.
        assertTrue(list.get().records.get(0).get("name").matches("\\d{8}_\\d{6}"));
        rows.performItemClick(null, 0, 0);
        ActivityController<PlaybackLiveActivity> play = Host.startNext(list.get());
        PlaybackLiveActivity activity = play.get();
        Host.waitFor("a picture", () -> activity.videoTask != null && activity.videoTask.getBitmap() != null);
        assertTrue(LiveViewTest.hasDeviceColour(activity.videoTask.getBitmap()));
        // Playing the row sent IO type 42 to the device.
        assertTrue(DCamAPI.ioTypesOf(Host.ID1).contains(42));
        play.pause().stop().destroy();
        list.pause().stop().destroy();
        settings.pause().stop().destroy();
    }
}
