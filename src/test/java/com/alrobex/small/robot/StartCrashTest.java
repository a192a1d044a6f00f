/*
 * Checks that an exception escaping a thread other than the main one is written to a crash-*.log
 * file in the app's files folder, and that com.obnotix.CrashApplication.getInstance returns the
 * running application.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartCrashTest {
    @Test
    public void anUncaughtExceptionLeavesACrashLog() throws Exception {
        // The nanoTime suffix makes the message unique, so a log left by an earlier run cannot
        // pass the check.
        String message = "crash " + System.nanoTime();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "crashing");
        crashing.start();
        // A thread runs its uncaught-exception handler before it terminates, so once join returns
        // the log is expected to exist.
        crashing.join();
        boolean logged = false;
        // The log's file name is not known, so every crash log is scanned; one that holds both the
        // thread name and this message is enough.
        for (File f : RuntimeEnvironment.getApplication().getFilesDir().listFiles((d, n) -> n.startsWith("crash-") && n.endsWith(".log"))) {
            String log = new String(Files.readAllBytes(f.toPath()));
            logged |= log.contains("in thread crashing") && log.contains("java.lang.IllegalStateException: " + message);
        }
        assertTrue("a crash log in the files folder", logged);
        assertSame(RuntimeEnvironment.getApplication(), com.obnotix.CrashApplication.getInstance());
    }
}
