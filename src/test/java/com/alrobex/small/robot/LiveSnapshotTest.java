/*
 * Follows a device from the list to the live screen, takes a snapshot, and checks that both the
 * saved PNG and the list row's thumbnail show the device's colour. The files land in a fixed
 * folder on the machine's disk. setUp records the nearest ancestor that already exists, and
 * tearDown deletes the snapshots and every folder above them up to that ancestor.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.p2p.DCamAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveSnapshotTest {
    /** SnapshotTask's folder: a real path on this machine under Robolectric. */
    private static final File DIR = new File("/mnt/sdcard/alrobex_img");
    private File existing;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The loop body is empty and the walk happens in the header. If only /mnt exists, existing
        // ends as /mnt.
        for (existing = DIR; !existing.exists(); existing = existing.getParentFile()) {
        }
    }

    @After
    public void tearDown() {
        for (File f : pngs()) {
            f.delete();
        }
        // Deletes DIR first and then its parents, deepest first, so each folder is empty when it
        // is deleted, stopping before the folder that existed at setUp.
        for (File f = DIR; !f.equals(existing); f = f.getParentFile()) {
            f.delete();
        }
    }

    private static File[] pngs() {
        // Matches only this device's files, named with its id and an underscore. A null from
        // listFiles, when the folder is missing, becomes an empty array.
        File[] files = DIR.listFiles((d, name) -> name.startsWith(Host.ID1 + "_"));
        return files == null ? new File[0] : files;
    }

    private static ImageView row(ListView list) {
        // The ListView creates no row views until it is measured and laid out, so a fixed 480×800
        // pass ensures child 0 exists before its snapshot view is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0).findViewById(R.id.snapshot);
    }

    private static Bitmap thumbnail(ListView list) {
        return ((BitmapDrawable) row(list).getDrawable()).getBitmap();
    }

    @Test
    public void snapshotSavesThePngAndLeavingStoresTheListThumbnail() throws Exception {
        DCamAPI.addDevice(Host.ID1, Host.PWD, 1);
        Host.store("Door", Host.ID1, Host.PWD, 1, 0);
        ActivityController<DevicesListActivity> list = Host.start(DevicesListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DevicesListActivity.class));
        ListView rows = list.get().findViewById(R.id.listview);
        Host.waitFor("connected", () -> rows.getAdapter() != null && Host.manager().getSessionId(Host.ID1) >= 0);
        // The row has no thumbnail before any snapshot is taken.
        assertEquals(null, thumbnail(rows));
        row(rows).performClick();
        ActivityController<DeviceLiveActivity> live = Host.startNext(list.get());
        DeviceLiveActivity activity = live.get();
        Host.waitFor("a picture", () -> activity.videoTask != null && activity.videoTask.getBitmap() != null);
        activity.snapshotView.performClick();
        Host.waitFor("saved", () -> pngs().length == 1 && ShadowToast.showedToast(activity.getString(R.string.snapshot_saved, pngs()[0].getName())));
        assertTrue(LiveViewTest.hasDeviceColour(BitmapFactory.decodeStream(new FileInputStream(pngs()[0]))));
        live.pause().stop().destroy();
        // After the live screen is destroyed, pausing and resuming the list is what brings the new
        // thumbnail into the row.
        list.pause().resume();
        Host.waitFor("thumbnail", () -> thumbnail(rows) != null);
        assertTrue(LiveViewTest.hasDeviceColour(thumbnail(rows)));
        list.pause().stop().destroy();
    }
}
