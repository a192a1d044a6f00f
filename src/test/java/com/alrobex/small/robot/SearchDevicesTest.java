/*
 * Drives the device search screen: devices put on the network with DCamAPI.addDevice appear as
 * rows, an id already stored gets the "added" text after it, a tapped row is handed back to the
 * add screen, and the "add all" button stores the unmarked rows. Each test starts from Host.reset
 * and puts devices and stored entries in place before any screen opens. The helpers wait for the
 * search's progress dialog to close before reading rows, and pass a finishing search's result back
 * to the activity that started it.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.DCamAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchDevicesTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** Waits for the search to end (its progress dialog closes) and returns the rows as shown. */
    private static String[] rows(SearchDevicesActivity search) {
        // The latest dialog is taken to be the search's progress dialog, so this waits until it is
        // no longer showing; rows are read only after that.
        Host.waitFor("the search", () -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = search.findViewById(R.id.listview);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row is built through the adapter's getView with no view to reuse, and its text
            // comes from the devId_in_list view, so a string is the id plus any marker text, e.g.
            // Host.ID1 followed by the added string for a stored id.
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.devId_in_list)).getText().toString();
        }
        return rows;
    }

    private static SearchDevicesActivity search(Activity add) {
        // Clicking go_search is expected to start the search activity from add, and
        // Host.startNext(add) yields that activity.
        add.findViewById(R.id.go_search).performClick();
        return Host.<SearchDevicesActivity>startNext(add).get();
    }

    private static void handBack(Activity add, Activity search) {
        // Robolectric does not deliver a finished activity's result on its own; receiveResult
        // matches the search's starting intent to add's request and passes on the result code and
        // intent the search set.
        assertTrue(search.isFinishing());
        shadowOf(add).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void foundDevicesAreListedPickedAndAllAdded() {
        // Both devices are reachable, but only ID1 is also stored (as Kitchen), so only ID1 should
        // be marked.
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        DCamAPI.addDevice(Host.ID2, Host.PWD, 2);
        Host.store("Kitchen", Host.ID1, Host.PWD, 2, 0);
        AddDeviceActivity add = Host.start(AddDeviceActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class)).get();
        SearchDevicesActivity search = search(add);
        String added = add.getString(R.string.added);
        // Rows follow addDevice order, because DCamAPI keeps devices in a LinkedHashMap and
        // RJONE_LibSearchData lists them in that order.
        assertEquals(List.of(Host.ID1 + added, Host.ID2), List.of(rows(search)));
        // The toast counts all found devices, the marked one included, so 2.
        assertEquals(add.getString(R.string.search_found, 2), ShadowToast.getTextOfLatestToast());
        ListView list = search.findViewById(R.id.listview);
        // Position 1 is the unmarked ID2 row.
        list.performItemClick(null, 1, 1);
        handBack(add, search);
        // The picked id fills both the id field and the name field, and the add screen stays open.
        assertEquals(Host.ID2, ((EditText) add.findViewById(R.id.devID)).getText().toString());
        assertEquals(Host.ID2, ((EditText) add.findViewById(R.id.camera_name)).getText().toString());
        assertFalse(add.isFinishing());

        SearchDevicesActivity again = search(add);
        // The rows are not checked again; the call only waits for the second search to end before
        // add all is clicked.
        rows(again);
        again.findViewById(R.id.btn2).performClick();
        Host.waitFor("add all", again::isFinishing);
        handBack(add, again);
        // After add all the add screen finishes too, and the manager holds ID1 (stored earlier)
        // then ID2 (added now).
        assertTrue(add.isFinishing());
        assertEquals(List.of(Host.ID1, Host.ID2), Host.manager().getDeviceIds());
    }

    @Test
    public void aStoredIdMarksOneResultOnlyAndAddAllSkipsMarkedOnes() {
        // A lowercase id without dashes, stored below while Host.ID1 is also found.
        String lower = "rjss000001abcde";
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        DCamAPI.addDevice(lower, Host.PWD, 2);
        Host.store("Kitchen", lower, Host.PWD, 2, 0);
        // The search starts directly, with no add screen behind it, so its result is read from its
        // own shadow.
        SearchDevicesActivity search = Host.start(SearchDevicesActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchDevicesActivity.class)).get();
        String added = search.getString(R.string.added);
        // As the expected rows show, storing lower marks the earlier Host.ID1 row and leaves the
        // row with lower itself unmarked: one stored id marks one result only.
        assertEquals(List.of(Host.ID1 + added, lower), List.of(rows(search)));
        search.findViewById(R.id.btn2).performClick();
        Host.waitFor("add all", search::isFinishing);
        // Add all saves only the unmarked lower row, so the count is 1, and it reports this
        // through the boolean "flags" extra.
        assertEquals(search.getString(R.string.search_saved, 1), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("flags", false));
        // lower now appears twice: the entry stored before and the one add all just saved.
        assertEquals(List.of(lower, lower), Host.manager().getDeviceIds());
    }
}
