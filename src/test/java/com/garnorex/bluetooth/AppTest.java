package com.garnorex.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.account.LoginActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.telink.bluetooth.light.StandInMesh;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.After;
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
 * Base of the job tests: the cloud stand-in runs for each test class, and after each test the app's
 * singletons are dropped so that every test starts from a new app, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every test of a class: started once before the first test and stopped after the
     * last.
     */
    protected static CloudStandIn cloud;
    /** Account password, home mesh name and mesh password that signIn uses. */
    protected static final String PASSWORD = "secret1", MESH_NAME = "HomeMesh01", MESH_PASSWORD = "135790";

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
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"}, // else a failed test's screens still hear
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

    /** Lets the new app finish its start (the light service is bound on the main thread). */
    @Before
    public void appStarted() {
        idle();
    }

    /** Drops the app's singletons, so that the next app (the next test's) starts from its stored data alone. */
    @After
    public void newProcess() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            Object old = field.get(null);
            // For HttpAgent it is the agent's queue that gets cancelled; the agent field itself is
            // still nulled below.
            if (old instanceof HttpAgent) {
                Field queue = HttpAgent.class.getDeclaredField("queue");
                queue.setAccessible(true);
                old = queue.get(old);
            }
            // A request still open would answer into the next test's app, as a dead process's never would.
            if (old instanceof RequestQueue) {
                ((RequestQueue) old).cancelAll(request -> true);
                ((RequestQueue) old).stop();
            }
            // Nulled even when the singleton was never made, so the next test builds each one
            // anew.
            field.set(null, null);
        }
        // Removes the nodes that signIn added, so the next test's mesh holds only its own.
        StandInMesh.reset();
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
        // A wall-clock limit, since the main looper's clock does not move on its own.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
                // The sleep gives background threads (HTTP answers) time; idle then runs what they
                // posted to the main thread.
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
        // getNextStartedActivity hands each intent out once, so a second next on the same activity
        // sees the following start or null.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        // Built from the real intent, so the new screen sees the extras its caller put in.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** signInWithPlace(email, "{}", nodeLines...): a home with one light a node line and no rooms or scenes. */
    protected MainActivity signIn(String email, String... nodeLines) {
        return signInWithPlace(email, "{}", nodeLines);
    }

    /**
     * Registers email (PASSWORD) in the cloud stand-in, gives it a home (MESH_NAME, MESH_PASSWORD) whose place document
     * lists one bulb a node line ("mac name productType firmwareRevision firmwareID"; mesh address 1, 2, ... in order,
     * each node added to StandInMesh in the home's mesh) plus the members of placeJson (e.g. groupsArray,
     * sceneArray), logs in on LoginActivity and returns the MainActivity it opens, once the mesh is connected.
     */
    protected MainActivity signInWithPlace(String email, String placeJson, String... nodeLines) {
        try {
            cloud.register(email, email.substring(0, email.indexOf('@')), PASSWORD);
            int deviceId = cloud.addHome(email, HttpAgent.PRODUCT_ID, MESH_NAME, MESH_PASSWORD);
            // These members replace any of the same name in placeJson. deviceIdRecord is the node
            // count, and bulbsArray is always replaced below.
            JSONObject place = new JSONObject(placeJson).put("placeName", "Home").put("lastUseDate", "2024-01-01 10:00:00")
                    .put("adminBean", new JSONObject().put("emailAddress", email).put("username", email))
                    .put("deviceIdRecord", nodeLines.length);
            JSONArray bulbs = new JSONArray();
            for (int i = 0; i < nodeLines.length; i++) {
                // Fields of a node line: mac, name, product type, firmware revision, firmware id.
                // E.g. "02:4D:00:00:01:01 Desk 0x03 V2.0 1003" gives Desk, 3, V2.0, 1003.
                String[] field = nodeLines[i].trim().split("\\s+");
                // The mesh address i + 1 is the same as the document's deviceAddr, so the first
                // line is address 1.
                StandInMesh.add(nodeLines[i] + " " + MESH_NAME + " " + MESH_PASSWORD + " " + (i + 1));
                // Integer.decode accepts "0x03" as well as "3". & 0xFF keeps the low byte, so a
                // larger product type keeps only its last two hex digits.
                bulbs.put(new JSONObject().put("deviceAddr", i + 1).put("displayName", field[1]).put("showOnHome", true)
                        .put("bulbType", Integer.decode(field[2]) & 0xFF).put("curVersion", field[3]).put("fengWeiID", field[4]));
            }
            cloud.call(email, "PUT", "/v2/device/" + deviceId + "/property", place.put("bulbsArray", bulbs).toString());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        // logIn returns once LoginActivity is finishing; by then it has started MainActivity.
        MainActivity main = next(logIn(email), MainActivity.class);
        waitForMeshLogin();
        return main;
    }

    /** Logs email in with PASSWORD on a new LoginActivity and returns it once it has finished. */
    protected static LoginActivity logIn(String email) {
        final LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_user)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return login;
    }

    /** Runs the main thread until the mesh is logged in (its notify switch runs on a thread of its own). */
    protected static void waitForMeshLogin() {
        long end = System.currentTimeMillis() + 10000;
        // Polls the same way as waitFor, but also advances the main looper's clock, so delayed
        // tasks run.
        while (!DeviceMange.getInstance().isLogin()) {
            if (System.currentTimeMillis() > end) fail("mesh not connected in 10 s");
            // The main thread's clock goes no faster than the home data parsed on other threads.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Advances the main clock by 10 ms for each 10 ms of real sleep.
            idleFor(10);
        }
    }

    /** The settings tab's device management: DeviceCtrlActivity on its list. */
    protected static DeviceCtrlActivity deviceList(MainActivity main) {
        // idle after the tab click lets the settings page show before its row is clicked.
        main.findViewById(R.id.tab_setting).performClick();
        idle();
        main.findViewById(R.id.setting_device_layout).performClick();
        DeviceCtrlActivity list = next(main, DeviceCtrlActivity.class);
        idle();
        return list;
    }
}
