/*
 * Drives the device-info screen, opened from the settings of a connected device: saving the name,
 * and changing the device password. save() fills the name and both password fields and presses the
 * save button, and each check reads the latest toast. Password changes are answered
 * asynchronously, so their toasts are awaited. The outcome is confirmed by opening fresh
 * connections with the old and the new password. Every test closes its activities in tearDown.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.p2p.DCamAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceInfoTest {
    private ChangeDeviceInfoActivity info;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The info screen is reached the way a user reaches it: from settings, by tapping
        // change_info, then taking the activity started next.
        Activity settings = Host.connectedDeviceSettings();
        settings.findViewById(R.id.change_info).performClick();
        info = Host.<ChangeDeviceInfoActivity>startNext(settings).get();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    private void save(String name, String oldPwd, String newPwd) {
        ((EditText) info.findViewById(R.id.cam_name)).setText(name);
        info.oldPwdEdit.setText(oldPwd);
        info.newPwdEdit.setText(newPwd);
        info.findViewById(R.id.btn2).performClick();
    }

    /**
     * Opens a separate connection to ID1 with the given password and returns the raw result, which
     * the tests read as refused when negative.
     */
    private static int connect(String pwd) {
        return new DCamAPI().RJONE_LibConnect(1, 1, Host.ID1.getBytes(), Host.ID1.length(), pwd.getBytes(), pwd.length(), 5);
    }

    @Test
    public void nameIsSavedAndTheDeviceTakesOnlyTheNewPassword() {
        // With the password switch off, the blank password fields are ignored and only the name is
        // written to the stored row.
        save("Hall", "", "");
        assertEquals(info.getString(R.string.save_db_success), ShadowToast.getTextOfLatestToast());
        Host.manager().loadCameras();
        assertEquals("Hall", Host.manager().getCamera(0).get("cam_name"));
        info.changePwdSwitch.performClick();
        // An old password that does not match Host.PWD is sent to the device and refused with
        // change_pwd_failed.
        save("Hall", "00000000", "12345678");
        String failed = info.getString(R.string.change_pwd_failed);
        Host.waitFor("refusal", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        save("Hall", Host.PWD, "12345678");
        String changed = info.getString(R.string.change_pwd_success);
        Host.waitFor("change", () -> ShadowToast.showedToast(changed));
        // After the change the device accepts only the new password, and the stored row's dev_pwd
        // matches it.
        assertTrue(connect(Host.PWD) < 0);
        assertTrue(connect("12345678") >= 0);
        Host.manager().loadCameras();
        assertEquals("12345678", Host.manager().getCamera(0).get("dev_pwd"));
    }

    @Test
    public void passwordChecksStopTheRequest() {
        // Each case breaks one rule: an empty name, an empty old password, a space, seven
        // characters, an empty new password, a non-ASCII character, nine characters. Together they
        // show that both passwords must be exactly eight plain characters.
        info.changePwdSwitch.performClick();
        String[][] cases = {
                {"", Host.PWD, "12345678", info.getString(R.string.camera_name_not_empty)},
                {"Hall", "", "12345678", info.getString(R.string.pwd_not_empty)},
                {"Hall", "8888 888", "12345678", info.getString(R.string.pwd__illegal)},
                {"Hall", "8888888", "12345678", info.getString(R.string.pwd_more_than88)},
                {"Hall", Host.PWD, "", info.getString(R.string.pwd_not_empty)},
                {"Hall", Host.PWD, "1234567\u00e9", info.getString(R.string.pwd__illegal)},
                {"Hall", Host.PWD, "123456789", info.getString(R.string.pwd_more_than88)}};
        for (String[] c : cases) {
            save(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected cases may send a request of io type 50 to the device.
        assertEquals(0, Collections.frequency(DCamAPI.ioTypesOf(Host.ID1), 50));
        save("Hall", Host.PWD, "12345678");
        // The second save comes while the first still awaits its reply, so only one request is
        // counted. The final wait lets that reply be handled before tearDown closes the screen.
        save("Hall", Host.PWD, "87654321");
        assertEquals(1, Collections.frequency(DCamAPI.ioTypesOf(Host.ID1), 50));
        Host.waitFor("reply", () -> !info.sending);
    }
}
