/*
 * Exercises the device list's edit mode and its reconnect menu with one stored, connected device.
 * setUp registers the device with DCamAPI, stores its row, starts the list, and waits until the
 * adapter is set and the manager holds a session, so every test begins connected. row() lays the
 * list out at a fixed 480 by 800 so its row views exist to be inspected.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.p2p.DCamAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicesListEditTest {
    private DevicesListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        Host.store("Kitchen", Host.ID1, Host.PWD, 2, 0);
        activity = Host.start(DevicesListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DevicesListActivity.class)).get();
        list = activity.findViewById(R.id.listview);
        Host.waitFor("connected", () -> list.getAdapter() != null && Host.manager().getSessionId(Host.ID1) >= 0);
    }

    private View row(int i) {
        // A ListView has no child rows until it is laid out, so it is measured and laid out before
        // a row is read. Rows are fetched again after any change, because they are rebuilt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    @Test
    public void deleteInEditModeRemovesTheRowDisconnectsAndForgets() {
        // The delete indicator is hidden outside edit mode and shown once btn1 enters it. Tapping
        // it reveals the row's delete confirmation.
        assertEquals(View.GONE, row(0).findViewById(R.id.indicator).getVisibility());
        activity.findViewById(R.id.btn1).performClick();
        View row = row(0);
        View indicator = row.findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        indicator.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.del_layout).getVisibility());
        // Confirming removes the row from the list, ends the session and drops the id from the
        // manager.
        row.findViewById(R.id.confirm_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(-1, Host.manager().getSessionId(Host.ID1));
        assertFalse(Host.manager().isConnected(Host.ID1));
        assertTrue(Host.manager().getDeviceIds().isEmpty());
    }

    @Test
    public void reconnectAllReconnectsADroppedDeviceThatIsBack() {
        String disconnected = activity.getString(R.string.disconnected);
        // drop cuts the device's connection, and the status turns disconnected with no action from
        // the test. Adding the device again makes it reachable before the menu is used.
        DCamAPI.drop(Host.ID1);
        Host.waitFor("disconnected", () -> disconnected.equals(Host.manager().getStatus(Host.ID1)));
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        long start = System.currentTimeMillis();
        // The 5 s limit tells the menu's reconnect apart from the periodic 10 s poll named in the
        // assertion message.
        assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 9));
        Host.waitFor("reconnected", () -> Host.manager().getSessionId(Host.ID1) >= 0);
        assertTrue("by the menu, not the 10 s poll", System.currentTimeMillis() - start < 5000);
        assertEquals(activity.getString(R.string.connected), Host.manager().getStatus(Host.ID1));
    }
}
