/*
 * Robolectric tests of the two about screens; each test starts from a reset Host and closes
 * everything afterwards. The device test opens the about screen from a settings screen, waits for
 * the asynchronous device reply, and then checks the firmware, network mode and ssid text.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.p2p.DCamAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    private void showsDevice(Activity settings, String firmware, int mode, String ssid) {
        settings.findViewById(R.id.about).performClick();
        AboutDeviceActivity about = Host.<AboutDeviceActivity>startNext(settings).get();
        // The ssid is waited for because it appears only after the device answers; the firmware
        // and mode are checked once it has.
        Host.waitFor("device info", () -> ssid.equals(about.ssidView.getText().toString()));
        assertEquals(firmware, about.fmverView.getText().toString());
        assertEquals(about.getString(mode), about.networkModeView.getText().toString());
    }

    @Test
    public void aboutDeviceShowsEachDevicesFirmwareModeAndSsid() {
        Activity settings = Host.connectedDeviceSettings();
        Host.connect(Host.ID2, "Hall", 1);
        DCamAPI.setFirmware(Host.ID2, "V2.4.1");
        // The first device shows the default firmware, AP mode and its own id as ssid.
        showsDevice(settings, "V1.0.0", R.string.network_mode_ap, Host.ID1);
        byte[] join = new byte[144];
        System.arraycopy("HomeRouter".getBytes(), 0, join, 0, 10);
        join[129] = 2;
        // After this IO 7 payload, with HomeRouter in bytes 0-9 and byte 129 set to 2, the same
        // device is expected to show router mode and that ssid.
        Host.manager().getCamApi().DCAM_SendIOCtrl2(Host.manager().getSessionId(Host.ID1), 7, join, join.length);
        showsDevice(settings, "V1.0.0", R.string.network_mode_router, "HomeRouter");
        Activity second = Host.start(DeviceSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceSettingsActivity.class).putExtra("position_of_data", 1)).get();
        showsDevice(second, "V2.4.1", R.string.network_mode_ap, Host.ID2);
    }

    @Test
    public void aboutAppShowsNameAndVersion() {
        AboutAppActivity about = Host.start(AboutAppActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutAppActivity.class)).get();
        assertEquals("Small Robot", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_ver)).getText().toString());
    }
}
