/*
 * Checks the picture browser reached from device settings: the grid lists only this device's .png
 * files from the shared image folder, a tap opens PhotoViewer on that path, and a long-press with
 * confirmation deletes the file. It also checks ImageFileUtils.listImageFiles on a temporary
 * folder. The image folder is cleaned up the same way as in the snapshot test: the listed files,
 * then every folder created above the ancestor that existed at setUp.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
    private static final String DEV = "RJSS-000097-PICTS";
    private static final File DIR = new File("/mnt/sdcard/alrobex_img");
    /**
     * Two .png files of this device, one .jpg of this device, and a .png of another device, so the
     * grid's filter is tested on both the id and the extension.
     */
    private final String[] names = {DEV + "_1.png", DEV + "_2.png", DEV + "_3.jpg", "RJSS-000098-OTHER_1.png"};
    private File existing;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        for (existing = DIR; !existing.exists(); existing = existing.getParentFile()) {
        }
    }

    @After
    public void tearDown() {
        for (String name : names) {
            new File(DIR, name).delete();
        }
        for (File f = DIR; !f.equals(existing); f = f.getParentFile()) {
            f.delete();
        }
    }

    private static void png(File file) throws IOException {
        // Writes a blank 320×240 image through javax ImageIO, so the files are real PNGs that the
        // viewer can decode into a drawable.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    @Test
    public void gridListsThisDevicesPngsOpensOneAndDeletesOne() throws Exception {
        DIR.mkdirs();
        for (String name : names) {
            png(new File(DIR, name));
        }
        Host.store("Hall", DEV, Host.PWD, 2, 0);
        Host.manager().loadCameras();
        Activity settings = Host.start(DeviceSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceSettingsActivity.class).putExtra("position_of_data", 0)).get();
        settings.findViewById(R.id.picture_me).performClick();
        PictureManagerActivity pictures = Host.<PictureManagerActivity>startNext(settings).get();
        GridView grid = pictures.findViewById(R.id.gridview);
        // Compared as sets because File.listFiles returns names in no guaranteed order.
        assertEquals(new HashSet<>(Arrays.asList(DIR + "/" + names[0], DIR + "/" + names[1])), new HashSet<>(pictures.filePaths));
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        PhotoViewer viewer = Host.<PhotoViewer>startNext(pictures).get();
        assertEquals(pictures.filePaths.get(0), viewer.getIntent().getStringExtra("imagePath"));
        assertNotNull(viewer.imageView.getDrawable());
        // The path is taken before the delete, because the list shrinks afterwards.
        String deleted = (String) pictures.filePaths.get(1);
        // Calls the long-click listener directly for position 1, confirms with the dialog's
        // positive button, and then idles the looper so the removal and the toast are applied.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(deleted).exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(pictures.getString(R.string.picture_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageFilesAreThePngsOnly() throws Exception {
        File dir = tmp.newFolder();
        // Every file holds PNG data, but only a.png and b.PNG are expected, so the filter goes by
        // the name's extension regardless of case. The e.png directory made below is left out.
        for (String name : new String[] {"a.png", "b.PNG", "c.jpg", "d.bmp"}) {
            png(new File(dir, name));
        }
        new File(dir, "e.png").mkdir();
        String[] found = ImageFileUtils.listImageFiles(dir.getPath());
        Arrays.sort(found);
        assertArrayEquals(new String[] {"a.png", "b.PNG"}, found);
        // A missing folder yields an empty array and is created by the call.
        File missing = new File(dir, "new");
        assertEquals(0, ImageFileUtils.listImageFiles(missing.getPath()).length);
        assertEquals(true, missing.isDirectory());
    }
}
