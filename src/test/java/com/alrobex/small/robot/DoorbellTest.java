/*
 * Checks how a doorbell ring reaches the app and the live view it opens, with ID1 connected as a
 * device named Door before each test. A ring from DCamAPI should play the knock sound and start
 * DeviceLiveActivity marked as by doorbell, and a later ring of 0 should close it. Other tests
 * cover a ring for a second device while a live view is open, and the dialog shown when the device
 * allows no more viewers. tearDown tears down the single live controller, so every test must
 * assign it.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import com.p2p.DCamAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorbellTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<DeviceLiveActivity> live;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.connect(Host.ID1, "Door", 3);
    }

    @After
    public void tearDown() {
        live.pause().stop().destroy();
    }

    @Test
    public void ringingPlaysTheKnockAndOpensTheLiveViewAndHangingUpClosesIt() {
        // Robolectric's MediaPlayer needs media info for a source before that source can be
        // prepared and played. The knock resource is described as 1000 ms long with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.door_knock), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Records each player as it is created, in a list that allows adds from another thread
        // while the test reads it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DCamAPI.ring(Host.ID1, 1);
        Intent[] next = new Intent[1];
        // The ring arrives asynchronously. The started intent is captured in the one-element
        // array, since the lambda cannot assign a local.
        Host.waitFor("the live view", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(next[0].getBooleanExtra("isByDoorbell", false));
        // The first player created must be the knock sound, and it must already be started.
        assertEquals(R.raw.door_knock, shadowOf(players.get(0)).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // The captured intent is started for real, to check that it connects to ID1. sensorMonitor
        // is only set once that happens.
        live = Host.start(DeviceLiveActivity.class, next[0]);
        Host.waitFor("connected", () -> live.get().sensorMonitor != null);
        assertEquals(Host.ID1, live.get().devId);
        // A ring with 0 must finish the open live view.
        DCamAPI.ring(Host.ID1, 0);
        Host.waitFor("closed", () -> live.get().isFinishing());
    }

    @Test
    public void aRingForAnotherDeviceMovesTheOpenLiveViewToItsOwnSession() {
        live = Host.start(DeviceLiveActivity.class, new Intent(app, DeviceLiveActivity.class).putExtra("position_of_data", 0));
        DeviceLiveActivity activity = live.get();
        Host.waitFor("connected", () -> activity.sensorMonitor != null);
        DCamAPI.addDevice(Host.ID2, Host.PWD, 3);
        Host.store("Gate", Host.ID2, Host.PWD, 3, 0);
        Host.manager().loadCameras();
        // The live view is paused, given a doorbell intent for row 1, then resumed, as when a ring
        // for another device arrives while it is in front. It must switch to Gate's session rather
        // than keep Door's.
        live.pause().newIntent(new Intent(app, DeviceLiveActivity.class).putExtra("isByDoorbell", true).putExtra("position_of_data", 1)).resume();
        Host.waitFor("the gate's session", () -> Host.manager().getSessionId(Host.ID2) >= 0);
        assertEquals(Host.manager().getSessionId(Host.ID2), activity.sessionHandle);
        assertNotEquals(Host.manager().getSessionId(Host.ID1), activity.sessionHandle);
    }

    @Test
    public void tooManyViewersShowsTheDialogWhoseOkClosesTheLiveView() {
        // With a viewer limit of 0, the too-many-users dialog appears, and its positive button
        // must finish the live view.
        DCamAPI.setMaxViewers(Host.ID1, 0);
        live = Host.start(DeviceLiveActivity.class, new Intent(app, DeviceLiveActivity.class).putExtra("position_of_data", 0));
        Host.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.too_many_users_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("closed", () -> live.get().isFinishing());
    }
}
