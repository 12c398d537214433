package com.garnorex.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telink.bluetooth.light.StandInMesh;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cloud.CloudStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the cloud stand-in runs for each test class, and before each test the app's
 * singletons are dropped so that every test starts from a new app, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static CloudStandIn cloud;

    private static final String[][] SINGLETONS = {
            {"com.garnorex.ble.library.manage.DeviceMange", "deviceMange"},
            {"com.garnorex.ble.library.manage.PlaceManage", "placeManage"},
            {"com.garnorex.ble.library.manage.RoomManage", "mThis"},
            {"com.garnorex.ble.library.manage.SceneManage", "instance"},
            {"com.garnorex.ble.library.manage.RemoteManage", "Instance"},
            {"com.garnorex.ble.library.manage.NotifyManage", "notifyManage"},
            {"com.garnorex.ble.library.manage.IconManage", "instance"},
            {"com.garnorex.ble.library.bean.PlaceBean", "placeBean"},
            {"com.garnorex.ble.library.utils.ObjDbhelper", "instance"},
            {"com.garnorex.ble.library.http.HttpAgent", "instance"},
            {"com.garnorex.ble.library.utils.ota.HTTPUtils", "requestQueue"},
            {"com.garnorex.bluetooth.ui.MainActivity", "instance"},
    };

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudStandIn();
        cloud.start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Before
    public void newProcess() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        StandInMesh.reset();
        idle();
    }

    /** Runs what the main thread has to do now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main thread. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, while background work (HTTP) answers. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
                Thread.sleep(10);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that {@code from} started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
