/*
 * Checks both directions of live audio: talking sends the device audio in whole 38-byte blocks and
 * stopping sends IO type 16, and the device's own sound reaches AudioTrack. The Speaker shadow
 * replaces AudioTrack's native 16-bit write and keeps the peak absolute sample in a static
 * counter, which setUp zeroes because the class outlives each test. setUp connects the device and
 * waits for sensorMonitor, so both tests start on a live session.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioTrack;

import com.p2p.DCamAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LiveAudioTest.Speaker.class)
public class LiveAudioTest {
    /** The phone's speaker: ShadowAudioTrack takes 16-bit writes only as bytes, so it keeps the loudest sample written. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Shared between the audio thread writing samples and the test thread reading them, hence
         * the atomic type.
         */
        static final AtomicInteger loudest = new AtomicInteger();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Only the range from offset to offset plus size is scanned, and returning size
            // reports every sample as written.
            for (int i = offset; i < offset + size; i++) {
                loudest.accumulateAndGet(Math.abs(data[i]), Math::max);
            }
            return size;
        }
    }

    private ActivityController<DeviceLiveActivity> live;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Speaker.loudest.set(0);
        Host.connect(Host.ID1, "Robot", 1);
        live = Host.start(DeviceLiveActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceLiveActivity.class).putExtra("position_of_data", 0));
        Host.waitFor("connected", () -> live.get().sensorMonitor != null);
    }

    @After
    public void tearDown() {
        live.pause().stop().destroy();
    }

    @Test
    public void talkIsAcceptedSendsSpeexAndStopSends16() {
        DeviceLiveActivity activity = live.get();
        activity.speakView.performClick();
        Host.waitFor("accepted", () -> ShadowToast.showedToast(activity.getString(R.string.start_speak)));
        // Waits for at least four 38-byte blocks. It then checks that the total is an exact
        // multiple of 38, so only whole blocks arrived.
        Host.waitFor("audio at the device", () -> DCamAPI.audioBytesOf(Host.ID1) >= 38 * 4);
        assertEquals(0, DCamAPI.audioBytesOf(Host.ID1) % 38);
        activity.speakView.performClick();
        assertTrue(DCamAPI.ioTypesOf(Host.ID1).contains(16));
        // The second click also clears speakTask.
        assertEquals(null, activity.speakTask);
    }

    @Test
    public void theDevicesToneReachesTheSpeaker() {
        // A peak above 3000 means an audible signal was written to the speaker, not silence.
        Host.waitFor("the tone", () -> Speaker.loudest.get() > 3000);
        assertTrue(DCamAPI.ioTypesOf(Host.ID1).contains(3));
    }
}
