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

    private void showsDevice(Activity settings, int mode, String ssid) {
        settings.findViewById(R.id.about).performClick();
        AboutDeviceActivity about = Host.<AboutDeviceActivity>startNext(settings).get();
        Host.waitFor("device info", () -> ssid.equals(about.ssidView.getText().toString()));
        assertEquals("V1.0.0", about.fmverView.getText().toString());
        assertEquals(about.getString(mode), about.networkModeView.getText().toString());
    }

    @Test
    public void aboutDeviceShowsFirmwareModeAndSsid() {
        Activity settings = Host.connectedDeviceSettings();
        showsDevice(settings, R.string.network_mode_ap, Host.ID1);
        byte[] join = new byte[144];
        System.arraycopy("HomeRouter".getBytes(), 0, join, 0, 10);
        join[129] = 2;
        Host.manager().getCamApi().DCAM_SendIOCtrl2(Host.manager().getSessionId(Host.ID1), 7, join, join.length);
        showsDevice(settings, R.string.network_mode_router, "HomeRouter");
    }

    @Test
    public void aboutAppShowsNameAndVersion() {
        AboutAppActivity about = Host.start(AboutAppActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutAppActivity.class)).get();
        assertEquals("Small Robot", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_ver)).getText().toString());
    }
}
