/*
 * Exercises the live screen's controls against the DCamAPI device: drive buttons and the speed
 * toggle with its machine-state reply, the status poll across pause and resume, door opening, the
 * brightness and contrast popup, and remote recording. open connects the device through Host,
 * starts the activity on row 0 and waits for sensorMonitor, so each test begins on a live session.
 * The asserts read the commands and IO types that DCamAPI recorded for the device id, in the order
 * they were sent.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveControlsTest {
    private ActivityController<DeviceLiveActivity> live;

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        live.pause().stop().destroy();
    }

    /** The live view of a device the list has connected, as its row opens it. */
    private DeviceLiveActivity open(int productType) {
        Host.connect(Host.ID1, "Robot", productType);
        live = Host.start(DeviceLiveActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceLiveActivity.class).putExtra("position_of_data", 0));
        DeviceLiveActivity activity = live.get();
        Host.waitFor("connected", () -> activity.sensorMonitor != null);
        return activity;
    }

    /**
     * The position and times are zero, and the asserts depend only on the action.
     */
    private static void press(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void driveControlSendsItsCodeThenStopAndMachineStateSetsSpeedPowerAndFault() {
        DeviceLiveActivity activity = open(2);
        // A down sends the control's code, and both an up and a cancel send 0, which yields 14, 0,
        // 15, 0.
        press(activity.forwardView, MotionEvent.ACTION_DOWN);
        press(activity.forwardView, MotionEvent.ACTION_UP);
        press(activity.backwardView, MotionEvent.ACTION_DOWN);
        press(activity.backwardView, MotionEvent.ACTION_CANCEL);
        assertEquals(Arrays.asList(14, 0, 15, 0), DCamAPI.commandsOf(Host.ID1));
        String fast = activity.getString(R.string.fast), slow = activity.getString(R.string.slows);
        Host.waitFor("fast", () -> fast.equals(activity.speedText.getText().toString()));
        // Cleared so the later assert shows that the state reply wrote the power text again.
        activity.powerText.setText("");
        // Error code 7 is set before the speed click, so the reply it triggers carries 7 into
        // lastErrorCode.
        DCamAPI.setErrorCode(Host.ID1, 7);
        activity.speedText.performClick();
        Host.waitFor("slow", () -> slow.equals(activity.speedText.getText().toString()));
        assertEquals(activity.getString(R.string.power), activity.powerText.getText().toString());
        // The speed click adds code 21 after the drive codes.
        assertEquals(Arrays.asList(14, 0, 15, 0, 21), DCamAPI.commandsOf(Host.ID1));
        assertEquals(7, activity.lastErrorCode);
    }

    @Test
    public void aPauseWithoutAStopLeavesOneStatusPoll() throws Exception {
        open(1);
        // Counts the requests the first poll has already made, so only the ones after the resume
        // are compared.
        int before = statusRequests();
        live.pause().resume();
        // Four seconds covers the immediate ask and the one 3 s later.
        Thread.sleep(4000);
        // the new poll asks at once and after 3 s; a poll left running would ask once more
        assertEquals(2, statusRequests() - before);
    }

    private static int statusRequests() {
        return java.util.Collections.frequency(DCamAPI.ioTypesOf(Host.ID1), 52);
    }

    @Test
    public void openDoorShowsSuccess() {
        DeviceLiveActivity activity = open(1);
        activity.openDoorView.performClick();
        Host.waitFor("door", () -> ShadowToast.showedToast(activity.getString(R.string.open_door_success)));
        assertTrue(DCamAPI.ioTypesOf(Host.ID1).contains(54));
    }

    @Test
    public void popupShowsTheDevicesValuesAndADragEndsInTheSetReply() {
        DeviceLiveActivity activity = open(1);
        activity.videoView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Both bars come back at 128. The expected labels agree with progress*100/255 rounded down
        // for brightness (128 gives 50, 200 gives 78), while contrast shows the raw progress.
        Host.waitFor("values", () -> activity.brightnessBar.getProgress() == 128);
        assertEquals(128, activity.contrastBar.getProgress());
        assertEquals(activity.getString(R.string.brightness) + " 50", activity.brightnessText.getText().toString());
        assertEquals(activity.getString(R.string.contrast) + " 128", activity.contrastText.getText().toString());
        activity.brightnessBar.setProgress(200);
        // setProgress does not end a drag, so the stop-tracking callback is called directly, and
        // that call leads to the set reply.
        activity.seekBarListener.onStopTrackingTouch(activity.brightnessBar);
        Host.waitFor("set reply", () -> ShadowToast.showedToast(activity.getString(R.string.set_dev_success)));
        assertEquals(activity.getString(R.string.brightness) + " 78", activity.brightnessText.getText().toString());
    }

    @Test
    public void remoteRecordingStartsWithTheIndicatorTheStatusReplyKeepsItAndRecStopsIt() {
        DeviceLiveActivity activity = open(1);
        activity.remoteRecView.performClick();
        Host.waitFor("recording", () -> activity.remoteRecording);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.start_record)));
        assertTrue(activity.recIndicatorOn);
        // The view is made unclickable and the test waits until it is clickable again, which
        // proves a later status reply updated it, and recording must still be on afterwards.
        activity.remoteRecView.setClickable(false);
        Host.waitFor("status reply", () -> activity.remoteRecView.isClickable());
        assertTrue(activity.remoteRecording);
        activity.remoteRecView.performClick();
        Host.waitFor("stopped", () -> !activity.remoteRecording);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.stoped_record)));
        assertFalse(activity.recIndicatorOn);
        assertTrue(DCamAPI.ioTypesOf(Host.ID1).contains(48));
    }

    @Test
    public void recordingRefusedForNoSdCardOrNoSpace() {
        DeviceLiveActivity activity = open(1);
        DCamAPI.setSdCard(Host.ID1, false, true);
        activity.remoteRecView.performClick();
        Host.waitFor("no SD card", () -> ShadowToast.showedToast(activity.getString(R.string.start_record_failed_no_sdcard)));
        DCamAPI.setSdCard(Host.ID1, true, false);
        activity.remoteRecView.performClick();
        Host.waitFor("no space", () -> ShadowToast.showedToast(activity.getString(R.string.start_record_failed_no_space)));
        // Neither refusal starts recording or turns the indicator on.
        assertFalse(activity.remoteRecording);
        assertFalse(activity.recIndicatorOn);
    }
}
