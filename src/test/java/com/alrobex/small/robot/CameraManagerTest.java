/*
 * Exercises CameraManager against camera rows stored through Host and devices registered with
 * DCamAPI. It covers loading rows, picking the favourite, mapping rows to connection user-data
 * ids, and the state left behind by a disconnect or a refused connect. Every test starts from
 * Host.reset() and takes the manager Host returns. Connections complete off the test thread, so
 * their results are awaited with Host.waitFor rather than read at once.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.p2p.DCamAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {
    private CameraManager m;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        m = Host.manager();
    }

    @Test
    public void theLastFavouriteRowWins() {
        // Both rows are stored with the favourite flag set. After loading, the row stored later
        // (Hall, ID2) is reported, so the flag is not expected to be unique in the table.
        Host.store("Kitchen", Host.ID1, Host.PWD, 2, 1);
        Host.store("Hall", Host.ID2, Host.PWD, 2, 1);
        m.loadCameras();
        assertTrue(m.hasFavoriteCamera());
        assertEquals(Host.ID2, m.getFavoriteCamera().get("dev_id"));
        ContentValues none = new ContentValues();
        none.put("favorite", 0);
        // One update clears favorite on every row, and the reload picks up the cleared flags
        // before the favourite is queried again.
        m.updateAllCameras(none);
        m.loadCameras();
        assertFalse(m.hasFavoriteCamera());
        assertNull(m.getFavoriteCamera());
    }

    @Test
    public void userDataIdsAndADisconnectFoundByThem() {
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        DCamAPI.addDevice(Host.ID2, Host.PWD, 2);
        Host.store("Kitchen", Host.ID1, Host.PWD, 2, 0);
        Host.store("Hall", Host.ID2, Host.PWD, 2, 0);
        m.loadCameras();
        m.refreshCameras(true);
        // refreshCameras connects asynchronously, and a session id of -1 means no session, so both
        // devices must reach 0 or more before their user data is read.
        Host.waitFor("both sessions", () -> m.getSessionId(Host.ID1) >= 0 && m.getSessionId(Host.ID2) >= 0);
        int row1 = (Integer) m.getCamera(0).get("_id");
        // A connected device's user data equals its row's _id, so a disconnect report can be
        // traced back to a row.
        assertEquals(row1, m.getUserData(Host.ID1));
        assertEquals(m.getCamera(1).get("_id"), m.getUserData(Host.ID2));
        // An id with no stored row gets a value above 10000 that grows on each call, so two
        // allocations for the same unknown id never match.
        int unknown = m.allocateUserDataId("RJSS-999999-ZZZZZ");
        assertTrue(unknown > 10000 && m.allocateUserDataId("RJSS-999999-ZZZZZ") > unknown);

        // handleDisconnect returns the row id it matched, or -1 when the user data matches no
        // connected row. Only the matched device loses its session, user data and status, while
        // ID2 stays connected.
        assertEquals(-1, m.handleDisconnect(unknown));
        assertEquals(row1, m.handleDisconnect(row1));
        assertEquals(-1, m.getSessionId(Host.ID1));
        assertEquals(-1, m.getUserData(Host.ID1));
        assertEquals(m.context.getString(R.string.disconnected), m.getStatus(Host.ID1));
        assertTrue(m.getSessionId(Host.ID2) >= 0);
    }

    @Test
    public void aFailedConnectLeavesTheDeviceRetryable() {
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        String disconnected = m.context.getString(R.string.disconnected);
        // A wrong password must end with the disconnected status and the busy flag cleared, which
        // the retry with the right password relies on.
        m.connectCamera(Host.ID1, "wrong");
        Host.waitFor("the refusal", () -> disconnected.equals(m.getStatus(Host.ID1)) && !m.isBusy(Host.ID1));
        assertEquals(-1, m.getSessionId(Host.ID1));
        m.connectCamera(Host.ID1, Host.PWD);
        Host.waitFor("the retry", () -> m.getSessionId(Host.ID1) >= 0);
        assertEquals(m.context.getString(R.string.connected), m.getStatus(Host.ID1));
    }
}
