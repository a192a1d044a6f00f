package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyBackgroudServiceTest {
    @Test
    public void theDeclaredServiceStartsAndStops() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().getServiceInfo(new ComponentName(app, MyBackgroudService.class), 0);
        ServiceController<MyBackgroudService> service = Robolectric.buildService(MyBackgroudService.class,
                new Intent(app, MyBackgroudService.class)).create().startCommand(0, 1);
        assertNull(service.get().onBind(new Intent()));
        service.destroy();
        List<String> log = ShadowLog.getLogsForTag("MyBackgroudService").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(List.of("onCreate() executed", "onStartCommand() executed", "onDestroy() executed"), log);
    }
}
