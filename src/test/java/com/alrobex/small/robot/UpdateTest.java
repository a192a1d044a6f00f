/*
 * Runs the app's update check against a local HTTP server that serves the files of a folder. With
 * the stubs/update-server folder, a newer version is expected: the update dialog appears,
 * confirming it starts DownloadService, and the service downloads the apk into the public
 * Downloads folder and opens the package installer on it. With a version file giving versionCode
 * 1, no dialog may appear. serve starts a fresh server for each test and tearDown stops it. Each
 * test calls Host.manager() and only then waits for the check's effects.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.rjone.client.yinxin.upgrade.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts every answered request, file or 404, so the second test can tell that the version was
     * asked for.
     */
    private final AtomicInteger served = new AtomicInteger();
    private HttpServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        // Stops at once, with no grace period, so the next test can bind port 8087 again.
        server.stop(0);
    }

    /** The update server's stand-in: the files of dir on 127.0.0.1:8087. */
    private void serve(File dir) throws IOException {
        // A backlog of 0 lets the system pick its default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8087), 0);
        server.createContext("/", exchange -> {
            // The request path is taken under dir, e.g. /version.txt gives dir/version.txt.
            File file = new File(dir, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
            // Counted after close, so served is above 0 only once a reply has been fully sent.
            served.incrementAndGet();
        });
        server.start();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        serve(new File("stubs/update-server"));
        Host.manager();
        Host.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_txt), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so what the click posted runs before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so it is built from the recorded
        // intent and given one start command (flags 0, startId 1).
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // peek leaves the intent in place for getNextStartedActivity below, which takes it.
        Host.waitFor("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());
        // The downloaded file must match the served apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/update-server/robot-update.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // The download lands in the shared Downloads folder, not in tmp, so it is removed here.
        apk.delete();
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        File dir = tmp.newFolder();
        // versionCode 1 is taken to be no newer than the app, so no dialog is expected.
        Files.write(new File(dir, "version.txt").toPath(), "versionCode=1\napk=robot-update.apk\n".getBytes());
        serve(dir);
        Host.manager();
        // Waiting for a served request first ensures the check really ran before its absence of a
        // dialog is judged.
        Host.waitFor("version asked", () -> served.get() > 0);
        // For one more second Host.waitFor is called with a condition that is already true, about
        // every 20 ms, giving a late dialog time to show.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Host.waitFor("a moment", () -> true);
            Thread.sleep(20);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
