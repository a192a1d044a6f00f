package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.p2p.DCamAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceParaTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T keep(ActivityController<T> c) {
        opened.add(c);
        return c.get();
    }

    private ChangeDeviceParaActivity open(Activity settings, int contrast, int brightness) {
        settings.findViewById(R.id.change_para).performClick();
        ChangeDeviceParaActivity para = keep(Host.<ChangeDeviceParaActivity>startNext(settings));
        Host.waitFor("device values", () -> para.contrastBar.getProgress() == contrast && para.brightnessBar.getProgress() == brightness);
        return para;
    }

    @Test
    public void readsTheDeviceValuesAndSavesNewOnes() {
        DCamAPI.addDevice(Host.ID1, Host.PWD, 2);
        Host.store("Kitchen", Host.ID1, Host.PWD, 2, 0);
        Host.manager().startRefresh(true);
        Host.waitFor("connected", () -> Host.manager().getSessionId(Host.ID1) >= 0);
        Activity settings = keep(Host.start(DeviceSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceSettingsActivity.class).putExtra("position_of_data", 0)));
        ChangeDeviceParaActivity para = open(settings, 128, 128);
        assertEquals(para.getString(R.string.cur_val) + " 50", para.brightnessText.getText().toString());
        para.contrastBar.setProgress(200);
        para.brightnessBar.setProgress(60);
        para.okButton.performClick();
        String saved = para.getString(R.string.save_ok);
        Host.waitFor("saved", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        open(settings, 200, 60);
    }
}
