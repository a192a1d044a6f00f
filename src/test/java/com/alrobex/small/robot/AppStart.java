/*
 * Resets Host, stores the devices given on the command line, and resolves the launcher from the
 * manifest through the PackageManager. It then advances the main looper past the welcome delay
 * before taking the next started screen. NATIVE graphics mode makes the drawn screenshots real
 * pixels.
 */
package com.alrobex.small.robot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start example (README): the host's part only. It starts the launcher the manifest names, lets the
 * welcome screen's 2 s pass, starts the screen the app opens and saves a screenshot of each screen under
 * target/screens/. The devices on the network come from -Ddcam.devices=id:password:productType,...; they
 * are stored first, as a user who had added them would have.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.reset();
        String devices = System.getProperty("dcam.devices", "");
        for (String device : devices.split(",")) {
            String[] parts = device.split(":");
            // Entries without exactly three parts are skipped, so the default empty property
            // stores nothing; abc:pw:3 stores id abc, named abc, with password pw and product type
            // 3.
            if (parts.length == 3) {
                Host.store(parts[0], parts[0], parts[1], Integer.parseInt(parts[2]), 0);
            }
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first match is taken, and the class it names is loaded and started as an Activity.
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Activity welcome = Host.start(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).get();
        screenshot(welcome, "1-welcome");
        // 2100 ms passes the welcome screen's 2000 ms delay, so its navigation task has run.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        DevicesListActivity list = Host.<DevicesListActivity>startNext(welcome).get();
        String connected = list.getString(R.string.connected);
        // allMatch is true on an empty list, so with no stored devices this waits only for
        // deviceList to be set.
        Host.waitFor("the stored devices to connect", () -> list.deviceList != null
                && list.deviceList.stream().allMatch(d -> connected.equals(Host.manager().getStatus((String) ((java.util.Map) d).get("dev_id")))));
        screenshot(list, "2-devices-list");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 480x800, so every screenshot matches the bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Runs posted main-thread work before drawing, so pending updates reach the views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the absolute path is printed below.
        File file = new File("target/screens", name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
