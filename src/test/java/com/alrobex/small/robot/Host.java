/*
 * Test fixture that empties the app's process-wide state, makes the phone look connected to Wi-Fi
 * with mounted storage, and starts activities through Robolectric controllers the way the system
 * would. reset must run at the start of each test, because CameraManager and DeviceManager keep
 * their instances in static fields that it clears by reflection. start and startNext record each
 * controller in started, so closeAll can destroy whatever is still open. connect builds on store,
 * the manager's refresh and waitFor to reach a device with an open session.
 */
package com.alrobex.small.robot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.p2p.DCamAPI;
import com.rjone.client.yinxin.wifi.DeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: a fresh app, what a phone has, surfaces, starting screens, waiting. */
final class Host {
    static final String ID1 = "RJSS-000001-ABCDE";
    static final String ID2 = "RJSS-000002-FGHIJ";
    static final String PWD = "88888888";
    /**
     * Holds every controller built since the last reset or closeAll. reset only clears the list,
     * while closeAll destroys the screens first.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Host() {
    }

    /** Fresh CameraManager and DeviceManager (process-wide singletons), no devices on the stand-in's network. */
    static void reset() throws Exception {
        // Before the field is nulled, the previous manager is marked not running and removed as a
        // data listener from its camApi. The next getInstance then builds a fresh manager, and the
        // old one no longer receives the library's data callbacks.
        Field field = CameraManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        CameraManager old = (CameraManager) field.get(null);
        if (old != null) {
            old.running = false;
            old.camApi.unregIDataListener(old);
        }
        field.set(null, null);
        // DeviceManager gets the same reset of its static instance, with no shutdown step.
        field = DeviceManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        started.clear();
        DCamAPI.reset();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The same connected Wi-Fi info is set as the active network and as the TYPE_WIFI entry,
        // so code that asks either way sees Wi-Fi up.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    static CameraManager manager() {
        return CameraManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a device as the add screen does. */
    static void store(String name, String id, String pwd, int productType, int favorite) {
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        values.put("dev_id", id);
        values.put("dev_pwd", pwd);
        values.put("product_type", productType);
        values.put("favorite", favorite);
        manager().insertCamera(values);
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time. Each pass idles the main looper so posted callbacks
        // run, checks the condition before the timeout, and then sleeps 20 ms so background
        // threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates the surfaces of every SurfaceView under the activity's window, as the system would. */
    static void createSurfaces(Activity activity) {
        createSurfaces(activity.getWindow().getDecorView());
    }

    private static void createSurfaces(View view) {
        // Under Robolectric a SurfaceView's fake holder never reports a surface by itself. Calling
        // surfaceCreated on every callback registered with that holder gives each view the event
        // the system would send. The ViewGroup branch recurses to reach nested views.
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    /** Starts the screen the activity asked for, with the surfaces created. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> startNext(Activity from) {
        // Takes the next intent the activity queued. The class to build is read from the intent's
        // component, so only explicit intents can be started this way.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started by " + from.getClass().getSimpleName());
        }
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen with the intent its caller gives: created, surfaces made, resumed and shown. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Surfaces are created after create, start and postCreate, when the views and their holder
        // callbacks exist, and before resume, so resume-time code finds them already created.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
        createSurfaces(controller.get());
        started.add(controller);
        return controller.resume().postResume().visible();
    }

    /** Closes the screens this test started, so that none stays registered with the library. */
    static void closeAll() {
        for (ActivityController<?> controller : started) {
            // Controllers a test has already destroyed are skipped, so none is paused and
            // destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** A device on the network, stored as the next row, with the session that CameraManager's refresh made. */
    static void connect(String id, String name, int productType) {
        // The device is first added to DCamAPI and then stored as a row. startRefresh(true) makes
        // the manager connect, and the wait ends once getSessionId returns a non-negative session.
        DCamAPI.addDevice(id, PWD, productType);
        store(name, id, PWD, productType, 0);
        manager().startRefresh(true);
        waitFor("connected", () -> manager().getSessionId(id) >= 0);
    }

    /** The settings screen of a stored device that CameraManager has connected, as the list's row opens it. */
    static Activity connectedDeviceSettings() {
        // position_of_data 0 opens the first stored row, which is the device connect just stored
        // when the test stored nothing earlier.
        connect(ID1, "Kitchen", 2);
        return start(DeviceSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceSettingsActivity.class).putExtra("position_of_data", 0)).get();
    }
}
