package com.alrobex.small.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnotix.CrashApplication;
import com.obnotix.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartCrashTest {
    @Test
    public void theAppsCrashHandlerWritesALogAndHandsOn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);
        // the kept handler may be the JVM's or an earlier test app's: stand in for it while crashing
        Field previous = CrashHandler.class.getDeclaredField("previousHandler");
        previous.setAccessible(true);
        Object kept = previous.get(handler);
        List<Throwable> handedOn = new ArrayList<>();
        previous.set(handler, (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));
        RuntimeException crash = new RuntimeException("x");
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
        } finally {
            previous.set(handler, kept);
        }
        assertEquals(List.of(crash), handedOn);
        boolean logged = false;
        for (File f : RuntimeEnvironment.getApplication().getFilesDir().listFiles((d, n) -> n.startsWith("crash-") && n.endsWith(".log"))) {
            logged |= new String(Files.readAllBytes(f.toPath())).contains("java.lang.RuntimeException: x");
        }
        assertTrue("a crash log in the files folder", logged);
    }
}
