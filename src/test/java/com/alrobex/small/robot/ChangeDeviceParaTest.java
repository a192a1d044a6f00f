/*
 * Checks the screen for a device's image values. It opens from the settings of a connected device,
 * shows the contrast and brightness read from the device on two seek bars, and writes changed
 * values back. open() waits until both bars show the expected values, so the second open also
 * proves the save reached the device.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.p2p.DCamAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceParaTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    private ChangeDeviceParaActivity open(Activity settings, int contrast, int brightness) {
        settings.findViewById(R.id.change_para).performClick();
        ChangeDeviceParaActivity para = Host.<ChangeDeviceParaActivity>startNext(settings).get();
        // The bars are filled in only after the device replies, so their positions are polled
        // rather than read once.
        Host.waitFor("device values", () -> para.contrastBar.getProgress() == contrast && para.brightnessBar.getProgress() == brightness);
        return para;
    }

    @Test
    public void readsTheDeviceValuesAndSavesNewOnes() {
        Activity settings = Host.connectedDeviceSettings();
        ChangeDeviceParaActivity para = open(settings, 128, 128);
        // A brightness bar at 128 is labelled 50, so the label is not the raw bar position.
        assertEquals(para.getString(R.string.cur_val) + " 50", para.brightnessText.getText().toString());
        para.contrastBar.setProgress(200);
        para.brightnessBar.setProgress(60);
        para.okButton.performClick();
        String saved = para.getString(R.string.save_ok);
        Host.waitFor("saved", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // Reopening must show 200 and 60, the values just saved.
        open(settings, 200, 60);
    }
}
