/*
 * Drives the screen that moves a connected device to another Wi-Fi network, using the phone's
 * WifiManager under Robolectric for saved networks and scan results. open() reaches the screen
 * from the device settings and waits until it reports the expected mode. ok() fills the first SSID
 * and password inputs and presses the confirm button. The tests cover choosing a network from the
 * device's own list, the checks that stop a request, and how each reply from the device ends in
 * the wait or message dialog. The settings activity is created once per test, and all activities
 * are closed in tearDown.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.p2p.DCamAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceNetworkTest {
    /**
     * The application's WifiManager: networks added and scan results set through it are what the
     * tests expect the screen to find.
     */
    private final WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    private Activity settings;
    private ChangeDeviceNetworkActivity net;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        settings = Host.connectedDeviceSettings();
        net = open(1);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /**
     * mode is set only after the screen has heard from the device, so it is polled. The first open
     * expects 1, and the reopen after a network change expects 0.
     */
    private ChangeDeviceNetworkActivity open(int mode) {
        settings.findViewById(R.id.change_network).performClick();
        ChangeDeviceNetworkActivity screen = Host.<ChangeDeviceNetworkActivity>startNext(settings).get();
        Host.waitFor("network mode", () -> screen.mode == mode);
        return screen;
    }

    private void saveApNetwork() {
        // Saves an SSID of the form AP@ plus the device id on the phone, quoted as
        // WifiConfiguration expects. Without it, a send is refused with donot_supperts.
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = "\"AP@" + Host.ID1 + "\"";
        wifi.addNetwork(ap);
    }

    private void scanSees(String... ssids) {
        ScanResult[] results = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            // Each result gets a BSSID ending in its index, so the BSSIDs differ, plus WPA2 flags,
            // a -50 dBm signal and 2437 MHz.
            results[i] = ShadowScanResult.newInstance(ssids[i], "00:11:22:33:44:5" + i, "[WPA2-PSK-CCMP][ESS]", -50, 2437);
        }
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    private void ok(String ssid, String pwd) {
        net.ssidInputs[0].setText(ssid);
        net.pwdInputs[0].setText(pwd);
        net.findViewById(R.id.btn2).performClick();
    }

    private static String messageOf(ProgressDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private boolean phoneHas(String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            // WifiConfiguration keeps SSIDs in double quotes, so the bare name is wrapped before
            // comparing.
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void devicesNetworkIsChosenSentAndJoined() {
        // The second input row shows the device id, and the hint names the device the phone is
        // connected to.
        assertEquals(Host.ID1, net.ssidInputs[1].getText().toString());
        assertEquals(net.getString(R.string.connected_hinnnt) + " " + Host.ID1, net.connectHint.getText().toString());
        // Each network is a name followed by three numbers. Picking row 1 must fill in Attic with
        // WPA2_PSK_AES.
        DCamAPI.setNetworks(Host.ID1, new Object[] {"Cellar", 1, 11, 31}, new Object[] {"Attic", 10, 6, 82});
        net.findViewById(R.id.set_enctype_new).performClick();
        WifisActivity_search_by_dev search = Host.<WifisActivity_search_by_dev>startNext(net).get();
        ListView list = search.findViewById(R.id.listview);
        Host.waitFor("device networks", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        // The search screen's result code and intent are handed back to net by hand, as the return
        // from that screen.
        shadowOf(net).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Attic", net.ssidInputs[0].getText().toString());
        assertEquals("WPA2_PSK_AES", net.encTypeView.getText().toString());
        saveApNetwork();
        // With the AP network saved, an empty SSID is the check that fails.
        ok("", "secret12");
        assertEquals(net.getString(R.string.ssid_not_empty), ShadowToast.getTextOfLatestToast());
        // Attic must appear in the phone's scan for the join to finish. Success ends in
        // messageDialog with set_finish, a fully opaque hint colour and Attic saved on the phone.
        scanSees("Attic");
        ok("Attic", "secret12");
        Host.waitFor("router joined", () -> net.messageDialog != null);
        assertEquals(net.getString(R.string.set_finish), messageOf(net.messageDialog));
        assertEquals(0xFF, Color.alpha(net.connectHint.getCurrentTextColor()));
        assertTrue(phoneHas("Attic"));
        // Reopening after the change finds mode 0 and shows the device's new network and
        // encryption.
        ChangeDeviceNetworkActivity again = open(0);
        assertEquals("Attic", again.ssidInputs[0].getText().toString());
        assertEquals("WPA2_PSK_AES", again.encTypeView.getText().toString());
    }

    /** The platform's answer while the phone's Wi-Fi is off: no list of saved networks. */
    @Implements(WifiManager.class)
    public static class WifiOffManager extends ShadowWifiManager {
        /**
         * Defers to the normal shadow while Wi-Fi is on, so networks added after it is re-enabled
         * are still listed.
         */
        @Implementation
        @Override
        protected List<WifiConfiguration> getConfiguredNetworks() {
            return isWifiEnabled() ? super.getConfiguredNetworks() : null;
        }
    }

    @Test
    @Config(shadows = WifiOffManager.class)
    public void lengthChecksStopTheRequest() {
        // Both attempts end in donot_supperts: first with Wi-Fi off and the saved list null, then
        // with Wi-Fi on but no AP network saved.
        wifi.setWifiEnabled(false);
        ok("HomeRouter", "secret12");
        assertEquals(net.getString(R.string.donot_supperts), ShadowToast.getTextOfLatestToast());
        wifi.setWifiEnabled(true);
        ok("HomeRouter", "secret12");
        assertEquals(net.getString(R.string.donot_supperts), ShadowToast.getTextOfLatestToast());
        saveApNetwork();
        // 64 characters is one too many for both SSID and password. The 63-character pair sent
        // below passes and produces a request of io type 7.
        String n64 = String.join("", Collections.nCopies(64, "n"));
        ok(n64, "secret12");
        assertEquals(net.getString(R.string.ssid_more_than63), ShadowToast.getTextOfLatestToast());
        ok("HomeRouter", n64);
        assertEquals(net.getString(R.string.pwd_more_than63), ShadowToast.getTextOfLatestToast());
        assertFalse(DCamAPI.ioTypesOf(Host.ID1).contains(7));
        ok(n64.substring(1), n64.substring(1));
        assertTrue(DCamAPI.ioTypesOf(Host.ID1).contains(7));
        // Waits until sendingConfig clears, so the reply has been handled before tearDown.
        Host.waitFor("reply", () -> !net.sendingConfig);
    }

    @Test
    public void setNetworkRepliesEndInTheirMessages() {
        saveApNetwork();
        ok("Nowhere", "secret12");
        // A name missing from the device's networks is refused with set_error in waitDialog. After
        // 1.2 s of main-looper time that dialog is dismissed and cleared to null.
        Host.waitFor("refusal", () -> net.getString(R.string.set_error).equals(messageOf(net.waitDialog)));
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertNull(net.waitDialog);
        // The device accepts Office-2G, but the phone's scan sees only Elsewhere. The dialog
        // therefore stays on changing_net, and the phone does not save the network.
        scanSees("Elsewhere");
        ok("Office-2G", "secret12");
        Host.waitFor("join reply", () -> !net.sendingConfig);
        assertEquals(String.format(net.getString(R.string.changing_net), "Office-2G"), messageOf(net.waitDialog));
        assertFalse(phoneHas("Office-2G"));
        // An empty scan ends in set_error instead.
        scanSees();
        ok("Office-2G", "secret12");
        Host.waitFor("empty scan", () -> net.getString(R.string.set_error).equals(messageOf(net.waitDialog)));
        // Replies are posted straight to the screen's handler. Message 8 with this payload shows
        // set_successss and the please-wait text. Message 1604 shows set_failds and restores the
        // hint's full alpha after it was set to 0.
        net.handler.obtainMessage(8, new byte[] {1, 0, 0, 0}).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(net.getString(R.string.set_successss) + " Office-2G," + net.getString(R.string.please_wait), messageOf(net.waitDialog));
        net.connectHint.setTextColor(0);
        net.handler.sendEmptyMessage(1604);
        ShadowLooper.idleMainLooper();
        assertEquals(net.getString(R.string.set_failds), messageOf(net.messageDialog));
        assertEquals(0xFF, Color.alpha(net.connectHint.getCurrentTextColor()));
    }
}
