/*
 * Robolectric tests of the add-device screen's checks, each starting from a reset Host. A rejected
 * save must show a toast, keep the screen open and store nothing; an accepted one must finish with
 * RESULT_OK and store the device.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Fills in the name, id and password, then presses btn2, the save button.
     */
    private static void save(Activity add, String name, String id, String pwd) {
        ((EditText) add.findViewById(R.id.camera_name)).setText(name);
        ((EditText) add.findViewById(R.id.devID)).setText(id);
        ((EditText) add.findViewById(R.id.pwd)).setText(pwd);
        add.findViewById(R.id.btn2).performClick();
    }

    @Test
    public void aDeviceAddedByHandIsSavedAndListed() {
        ActivityController<DevicesListActivity> list = Host.start(DevicesListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DevicesListActivity.class));
        ListView rows = list.get().findViewById(R.id.listview);
        Host.waitFor("the list", () -> rows.getAdapter() != null);
        list.get().findViewById(R.id.btn2).performClick();
        // The list is paused while the add screen is open and resumed afterwards, and the new row
        // is awaited only after the resume.
        list.pause();
        AddDeviceActivity add = Host.<AddDeviceActivity>startNext(list.get()).get();
        // An empty name is rejected first, even though the id and password are valid.
        save(add, "", Host.ID1, Host.PWD);
        assertEquals(add.getString(R.string.camera_name_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(Host.manager().getDeviceIds().isEmpty());
        save(add, "Kitchen", Host.ID1, Host.PWD);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        list.resume();
        Host.waitFor("the new row", () -> rows.getAdapter().getCount() == 1);
        assertEquals("Kitchen", ((Map) rows.getAdapter().getItem(0)).get("cam_name"));
        assertEquals(List.of(Host.ID1), Host.manager().getDeviceIds());
    }

    @Test
    public void checksRunInOrderAndAFailureStoresNothing() {
        Host.store("Kitchen", Host.ID1, Host.PWD, 2, 0);
        AddDeviceActivity add = Host.start(AddDeviceActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class)).get();
        // Case i pairs ids[i], pwds[i] and messages[i]. The empty, '#' and accented ids are
        // rejected, and the fourth expects device_id_added with ID1 stored above. With ID2, an
        // empty, spaced or 32-character password fails. The name stays valid throughout, so each
        // case shows which check comes first.
        String[] ids = {"", "RJSS#000002", "RJSSé000002", "rjss000001-ABCDE-", Host.ID2, Host.ID2, Host.ID2};
        String[] pwds = {"", "", "", "", "", "pass word", "x".repeat(32)};
        int[] messages = {R.string.device_id_not_empty, R.string.device_id_illegal, R.string.device_id_illegal,
                R.string.device_id_added, R.string.pwd_not_empty, R.string.pwd__illegal, R.string.pwd_more_than31};
        for (int i = 0; i < ids.length; i++) {
            save(add, "Hall", ids[i], pwds[i]);
            // The assertion message names the failing id and password.
            assertEquals(ids[i] + "/" + pwds[i], add.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
        }
        assertEquals(List.of(Host.ID1), Host.manager().getDeviceIds());
        // 31 characters is the longest password accepted.
        save(add, "Hall", Host.ID2, "x".repeat(31));
        assertTrue(add.isFinishing());
        assertEquals(List.of(Host.ID1, Host.ID2), Host.manager().getDeviceIds());
    }
}
