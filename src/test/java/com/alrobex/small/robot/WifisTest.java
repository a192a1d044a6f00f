/*
 * Opens the Wi-Fi list from the devices list's menu, gives Robolectric's WifiManager two scan
 * results plus a scan-results broadcast, and checks that both are listed, the progress dialog has
 * closed, and tapping the second hands back its SSID without quotes and a capabilities number.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifisTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void scanResultsAreListedAndATapReturnsSsidAndSecurity() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        DevicesListActivity devices = Host.start(DevicesListActivity.class, new Intent(app, DevicesListActivity.class)).get();
        // Menu item Menu.FIRST + 10 is expected to start WifisActivity, which startNext then
        // takes.
        shadowOf(devices).clickMenuItem(Menu.FIRST + 10);
        WifisActivity wifis = Host.<WifisActivity>startNext(devices).get();
        // The results are set before the broadcast so the receiver reads these two; the second
        // SSID holds literal quotes.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:55", "[ESS]", -70, 2412),
                ShadowScanResult.newInstance("\"Home\"", "66:77:88:99:aa:bb", "[WPA-PSK-TKIP][ESS]", -40, 2437)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = wifis.findViewById(R.id.listview);
        // each result starts the next scan, which Robolectric finishes at once: run up to the first results only
        for (int i = 0; i < 20 && list.getAdapter().getCount() == 0; i++) {
            // The limit of 20 tasks ends the loop if the list never fills, and the asserts below
            // then fail.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(wifis.progressDialog.isShowing());
        assertEquals(2, list.getAdapter().getCount());
        TextView ssid = list.getAdapter().getView(1, null, list).findViewById(R.id.text_ssid);
        // The list shows the SSID as scanned, quotes included.
        assertEquals("\"Home\"", ssid.getText().toString());
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(wifis).getResultCode());
        // The returned SSID has its surrounding quotes removed, and "[WPA-PSK-TKIP][ESS]" comes
        // back as capabilities 9.
        assertEquals("Home", shadowOf(wifis).getResultIntent().getStringExtra("ssid"));
        assertEquals(9, shadowOf(wifis).getResultIntent().getIntExtra("capabilities", -1));
    }
}
