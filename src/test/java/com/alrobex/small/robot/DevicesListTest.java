/*
 * Checks that the device list shows the stored rows with their names, favourite marks and
 * connection state, and that the state follows the device. Only ID1 is registered with DCamAPI, so
 * only row 0 is expected to connect; row 1 is the stored favourite.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.DCamAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicesListTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Lays the list out at 480 by 800 before reading, since a ListView has no child rows until
     * layout, and returns the state text of the given row.
     */
    private static String stateOf(ListView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(row).findViewById(R.id.state)).getText().toString();
    }

    @Test
    public void storedDevicesConnectAndALostOneTurnsDisconnected() {
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        Host.store("Kitchen", Host.ID1, Host.PWD, 2, 0);
        // Hall is stored with favourite flag 1, so only row 1 shows the favourites mark; row 0's
        // mark is invisible rather than gone.
        Host.store("Hall", Host.ID2, Host.PWD, 1, 1);
        DevicesListActivity activity = Host.start(DevicesListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DevicesListActivity.class)).get();
        ListView list = activity.findViewById(R.id.listview);
        String connected = activity.getString(R.string.connected);
        // The adapter and the state text are both set asynchronously after the list starts, so
        // they are awaited together.
        Host.waitFor("connected", () -> list.getAdapter() != null && connected.equals(stateOf(list, 0)));
        assertEquals("Kitchen", ((TextView) list.getChildAt(0).findViewById(R.id.camera_name)).getText().toString());
        assertEquals("Hall", ((TextView) list.getChildAt(1).findViewById(R.id.camera_name)).getText().toString());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.favorites).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.favorites).getVisibility());
        // Dropping ID1 must turn row 0's state text to disconnected without restarting the list.
        DCamAPI.drop(Host.ID1);
        String disconnected = activity.getString(R.string.disconnected);
        Host.waitFor("disconnected", () -> disconnected.equals(stateOf(list, 0)));
    }
}
