/*
 * Drives the scene screens through Robolectric as a user would, with clicks, seek bars, wheels and
 * touch events, then checks the outcome in three places: the scene and alarm bytes stored on each
 * mesh node, SceneManage, and the home's place document held by the cloud. A stored scene reads
 * brightness, temperature, red, green, blue, then a mode byte, where 1 applies the temperature and
 * 0 the colour. An alarm holds the day mask third (0x7F for every day), then hour and minute, with
 * the scene id last. Each test signs in with a place document built from scene() or action()
 * strings. Scene jobs end only after time passes, so steps are followed by idle(), and saves are
 * awaited with idleUntil() or waitFor() before asserting.
 */
package com.garnorex.bluetooth.scenes;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.view.WheelView;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.common.IconActivity;
import com.garnorex.bluetooth.ui.scene.AddSceneActivity;
import com.telink.bluetooth.light.StandInMesh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scene jobs: run, create, edit and delete a scene, against the stand-in mesh and cloud. */
public class SceneJobsTest extends AppTest {
    /**
     * Each light string starts with the MAC that StandInMesh.find looks its node up by; the rest
     * is passed to sign-in as it stands.
     */
    private static final String LAMP_MAC = "02:4D:00:00:02:01", SPOT_MAC = "02:4D:00:00:02:02";
    private static final String LAMP = LAMP_MAC + " Lamp 0x03 V2.0 1003", SPOT = SPOT_MAC + " Spot 0x12 V2.0 1012";

    /** A scene of the place document; with an action, it sets light 1 to 40 % red. */
    private static String scene(int id, String name, boolean enabled, boolean withAction) {
        // Name and flags are spliced into the JSON unescaped, so a name must hold no quote or
        // backslash; enabled becomes "state", and without an action the array stays empty:
        // scene(2, "Empty", true, false) ends in "state":true,"actionArray":[]}, the scene that is
        // refused with execute_no_action.
        return "{\"sceneId\":" + id + ",\"name\":\"" + name + "\",\"iconName\":\"goout\",\"isTimer\":false,\"state\":"
                + enabled + ",\"actionArray\":[" + (withAction
                ? "{\"bright\":0.4,\"bulbIsOn\":true,\"color\":\"#FF0000\",\"bulb\":{\"deviceAddr\":1}}" : "") + "]}";
    }

    @Test
    public void runSceneFromTheScenesTab() {
        // The test takes grid positions to follow the sceneArray order: 0 is Evening (enabled,
        // with an action), 1 is Empty (enabled, no action) and 2 is Away (disabled, with an
        // action).
        MainActivity main = signInWithPlace("run@mail.test", "{\"sceneArray\":[" + scene(1, "Evening", true, true) + ","
                + scene(2, "Empty", true, false) + "," + scene(3, "Away", false, true) + "]}", LAMP);
        StandInMesh.Node lamp = StandInMesh.find(LAMP_MAC);
        // Scene 1 on the lamp is brightness 40, temperature 0, colour FF 00 00 and mode 0
        // (colour), the values the run of Evening is then expected to leave on the lamp.
        lamp.scenes.put(1, new byte[]{40, 0, (byte) 0xFF, 0, 0, 0});
        // Scene 3 would dim the lamp to 10 and turn it blue, so the brightness still being 40
        // after Away's tap shows the disabled scene was not run.
        lamp.scenes.put(3, new byte[]{10, 0, 0, 0, (byte) 0xFF, 0});
        main.findViewById(R.id.tab_scene).performClick();
        idle();
        GridView grid = (GridView) main.findViewById(R.id.list_scene);

        grid.getChildAt(0).performClick(); // the row, outside the image
        idle();
        assertEquals(40, lamp.brightness);
        assertEquals(0xFF0000, lamp.color);
        // A run adds a message named after the scene under the first notification node; the count
        // of 1 checked at the end shows the two refused taps add none.
        assertEquals("Evening", NotifyManage.getIns().getTreeNodes().get(0).msgs.get(0).getName());

        // The image of Empty is tapped; with no action the only effect expected is the
        // execute_no_action toast, which shownTexts finds in the toast's own window.
        tapScene(grid, 1);
        assertTrue(shownTexts().contains(main.getString(R.string.execute_no_action)));
        // Away is disabled, so its tap shows execute_enable instead of running scene 3.
        tapScene(grid, 2);
        assertTrue(shownTexts().contains(main.getString(R.string.execute_enable)));
        assertEquals(40, lamp.brightness);
        assertEquals(1, NotifyManage.getIns().getTreeNodes().get(0).msgs.size());
    }

    @Test
    public void createTimedSceneWithActions() throws Exception {
        // The account starts with no scenes, so the new one is later found at SceneManage index 0.
        MainActivity main = signIn("make@mail.test", LAMP, SPOT);
        main.findViewById(R.id.tab_scene).performClick();
        idle();
        main.findViewById(R.id.add_room_btn).performClick();
        final AddSceneActivity add = next(main, AddSceneActivity.class);
        ((EditText) add.findViewById(R.id.scene_edit_name)).setText("Morning");
        add.findViewById(R.id.scene_icon_btn).performClick();
        IconActivity icons = next(add, IconActivity.class);
        idle();
        ((GridView) icons.findViewById(R.id.icon_grid_view)).getChildAt(1).findViewById(R.id.item_device_image).performClick();
        // Keeps the name of device icon 1 to compare with the saved scene's icon; this relies on
        // the icon grid listing IconManage's device icons in that order.
        String icon = IconManage.getInstance().getDeviceIcons().get(1).getName();

        // The time picker opens on the same activity, so its switch, wheels and day list are all
        // found through add, and done() closes it again.
        add.findViewById(R.id.select_scene_time).performClick();
        idle();
        ((CheckBox) add.findViewById(R.id.scene_anytime_switch)).setChecked(false);
        ((WheelView) add.findViewById(R.id.time_wheel_hour)).setCurrentItem(7);
        ((WheelView) add.findViewById(R.id.time_wheel_minute)).setCurrentItem(30);
        // Item 0 ticks every day and item 7 then unticks Sunday, giving the day mask 0x7E checked
        // later: 0x7F with its lowest bit, Sunday's, cleared.
        ListView days = (ListView) add.findViewById(R.id.custom_listView);
        days.performItemClick(null, 0, 0); // every day (today is ticked to start with)
        days.performItemClick(null, 7, 0); // but Sunday
        // This done closes the time picker only; nothing is saved until the last done below.
        done(add);

        ListView actions = (ListView) add.findViewById(R.id.list_action);
        // Item 0 brings up the light chooser, scene_room_device_list, used next.
        actions.performItemClick(null, 0, 0);
        idle();
        ExpandableListView lights = (ExpandableListView) add.findViewById(R.id.scene_room_device_list);
        lights.getChildAt(0).findViewById(R.id.room_for_scense_check).performClick(); // the "other" room: both lights
        // Group 0 is expanded so its lights exist as views; its first light then sits at flat
        // position 1, right after the group row at 0, which the item click below uses.
        lights.expandGroup(0);
        idle();
        lights.performItemClick(lights.getChildAt(1), 1, 0); // set the lamp's action
        idle();
        StandInMesh.Node lamp = StandInMesh.find(LAMP_MAC), spot = StandInMesh.find(SPOT_MAC);
        ((SeekBar) add.findViewById(R.id.light_bright)).setProgress(55);
        ((SeekBar) add.findViewById(R.id.light_temp)).setProgress(30);
        // Progress 55 is expected to reach the lamp as brightness 60 while still editing, before
        // any save; temperature 30 arrives as set.
        assertEquals(60, lamp.brightness); // previewed on the light
        assertEquals(30, lamp.temperature);
        // The first done ends the lamp's action, the second saves the scene, and the activity
        // finishes only once the save is through, hence idleUntil.
        done(add);
        done(add);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });

        Scene scene = SceneManage.getInstance().get(0);
        assertEquals("Morning", scene.getName());
        assertEquals(icon, scene.getIcon().getName());
        // The stored scene is keyed by the id the app gave the new scene; bytes 0, 1 and 5 are
        // brightness, temperature and mode.
        byte[] lampScene = lamp.scenes.get(scene.getSceneId());
        assertArrayEquals(new byte[]{60, 30, 1}, new byte[]{lampScene[0], lampScene[1], lampScene[5]}); // sets temperature
        // The spot was picked with its room but never edited, so its scene is stored at brightness
        // 100.
        assertEquals(100, spot.scenes.get(scene.getSceneId())[0]);
        for (StandInMesh.Node node : new StandInMesh.Node[]{lamp, spot}) {
            assertEquals(1, node.alarms.size());
            // 7 and 30 are the wheel values and the last byte is the scene id; each light must
            // hold exactly one such alarm.
            assertArrayEquals(new byte[]{(byte) 0x92, 0, 0x7E, 7, 30, 0, (byte) scene.getSceneId()},
                    node.alarms.values().iterator().next());
        }
        // The home's device id comes from the app's shared preferences and keys its place document
        // in the cloud.
        final int home = Integer.parseInt(SharedPreferencesUtil.queryValue(Constant.DEVICE_ID));
        // The place document is polled until it shows both the new name and the 30 minutes, since
        // the cloud is written after the lights.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String place = cloud.property(home);
                return place.contains("\"name\":\"Morning\"") && place.contains("\"hm_minutes\":30");
            }
        });
        assertTrue(cloud.property(home).contains("\"hm_minutes\":30"));
    }

    @Test
    public void editSceneTimeAndActions() throws Exception {
        MainActivity main = signInWithPlace("edit@mail.test", "{\"sceneArray\":[" + scene(1, "Evening", true, true) + "]}",
                LAMP, SPOT);
        StandInMesh.Node lamp = StandInMesh.find(LAMP_MAC), spot = StandInMesh.find(SPOT_MAC);
        // Only the lamp holds scene 1 at the start, so the single scene the spot holds at the end
        // was written by this edit.
        lamp.scenes.put(1, new byte[]{40, 0, (byte) 0xFF, 0, 0, 0});
        main.findViewById(R.id.tab_scene).performClick();
        idle();
        // openScene long-presses the Evening tile and builds the edit screen from the parcelled
        // intent.
        final AddSceneActivity edit = openScene(main, 0);
        edit.findViewById(R.id.select_scene_time).performClick();
        idle();
        ((CheckBox) edit.findViewById(R.id.scene_anytime_switch)).setChecked(false);
        ((WheelView) edit.findViewById(R.id.time_wheel_hour)).setCurrentItem(21);
        ((WheelView) edit.findViewById(R.id.time_wheel_minute)).setCurrentItem(15);
        ((ListView) edit.findViewById(R.id.custom_listView)).performItemClick(null, 0, 0); // every day
        // Closes the time picker; 21:15 on every day is expected as alarm bytes 0x7F, 21, 15 with
        // scene id 1.
        done(edit);
        ListView actions = (ListView) edit.findViewById(R.id.list_action);
        actions.performItemClick(null, 0, 0); // the lamp's action
        idle();
        ((SeekBar) edit.findViewById(R.id.light_bright)).setProgress(75);
        // Ends the lamp's action at progress 75, which the lamp is expected to store as brightness
        // 80.
        done(edit);
        actions.performItemClick(null, 1, 0); // add the spot
        idle();
        ExpandableListView lights = (ExpandableListView) edit.findViewById(R.id.scene_room_device_list);
        lights.expandGroup(0);
        idle();
        // With group 0 expanded, view 2 is taken to be the spot's row, and its secondary check box
        // adds the spot.
        lights.getChildAt(2).findViewById(R.id.child_room_for_scense_check_sec).performClick();
        // back leaves the light chooser without done; the spot stays added, as the scene and alarm
        // checks on the spot below require.
        edit.findViewById(R.id.back).performClick();
        idle();
        ((EditText) edit.findViewById(R.id.scene_edit_name)).setText("Late");
        // This done saves the whole edit: name, time, the lamp's brightness and the added spot.
        done(edit);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("Late", SceneManage.getInstance().get(0).getName());
        assertEquals(80, lamp.scenes.get(1)[0]);
        assertEquals(1, spot.scenes.size());
        for (StandInMesh.Node node : new StandInMesh.Node[]{lamp, spot}) {
            // node.name labels a failure with the light it concerns.
            assertEquals(node.name, 1, node.alarms.size());
            assertArrayEquals(new byte[]{(byte) 0x92, 0, 0x7F, 21, 15, 0, 1}, node.alarms.values().iterator().next());
        }

        // Renamed only: saved and pushed, the lights are not written to.
        byte[] stored = lamp.scenes.get(1);
        // The second opening starts from the saved Late scene; only its name changes, to Night.
        final AddSceneActivity rename = openScene(main, 0);
        ((EditText) rename.findViewById(R.id.scene_edit_name)).setText("Night");
        done(rename);
        // With no light to write, the screen is expected to finish within done() and its idle,
        // without waiting.
        assertTrue(rename.isFinishing());
        // Leaves 2000 ms for any late write to reach the lamp before the identity check.
        idleFor(2000);
        // assertSame compares references, so a rewrite even with the same bytes would fail it.
        assertSame(stored, lamp.scenes.get(1));
        final int home = Integer.parseInt(SharedPreferencesUtil.queryValue(Constant.DEVICE_ID));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String place = cloud.property(home);
                // Both the new name and the hour 21 saved by the earlier edit must be in the
                // pushed document.
                return place.contains("\"name\":\"Night\"") && place.contains("\"hm_hours\":21");
            }
        });
        assertTrue(cloud.property(home).contains("\"hm_hours\":21"));
    }

    @Test
    public void editTwoLightsActionsKeepsEachLightsOwnColour() throws Exception {
        // A third light at its own MAC, passed to sign-in like LAMP; the test takes action address
        // 2 to be this bulb.
        String bulb = "02:4D:00:00:02:03 Bulb 0x03 V2.0 1003";
        // An unfinished action: each use closes it with an address and two braces, as white +
        // "1}}".
        String white = "{\"bright\":0.6,\"bulbIsOn\":true,\"color\":\"#FFFFFF\",\"bulb\":{\"deviceAddr\":";
        MainActivity main = signInWithPlace("hues@mail.test", "{\"sceneArray\":[{\"sceneId\":1,\"name\":\"Hues\","
                + "\"iconName\":\"goout\",\"isTimer\":false,\"state\":true,\"actionArray\":[" + white + "1}}," + white + "2}}]}]}",
                LAMP, bulb);
        StandInMesh.Node lamp = StandInMesh.find(LAMP_MAC), second = StandInMesh.find("02:4D:00:00:02:03");
        main.findViewById(R.id.tab_scene).performClick();
        idle();
        final AddSceneActivity edit = openScene(main, 0);
        ListView actions = (ListView) edit.findViewById(R.id.list_action);
        actions.performItemClick(null, 0, 0); // the lamp's action
        idle();
        ((ViewGroup) edit.findViewById(R.id.imgs_layout)).getChildAt(1).performClick();
        View wheel = edit.findViewById(R.id.rgb_view); // dragged from the rim's cyan to its red, let go at once
        // Down at the left edge and up at the right edge, both at mid-height, with no move events
        // between and both stamped time 0.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth(), wheel.getHeight() / 2f, 0));
        // Ends the lamp's action with the colour chosen on the wheel.
        done(edit);
        // The bulb's temperature and colour are noted before its action opens, so the checks below
        // show the opening wrote nothing to it.
        int secondTemperature = second.temperature, secondColor = second.color;
        actions.performItemClick(null, 1, 0); // the bulb's action: opening it sends nothing
        idle();
        assertEquals(secondTemperature, second.temperature);
        assertEquals(secondColor, second.color);
        ((ViewGroup) edit.findViewById(R.id.imgs_layout)).getChildAt(4).performClick();
        // The first done ends the bulb's action, the second saves the scene.
        done(edit);
        done(edit);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // The lamp keeps the wheel's red while the bulb ends with another colour, so one light's
        // choice did not overwrite the other's.
        assertEquals(0xFF0000, lamp.color);
        assertTrue(lamp.color != second.color);
        for (StandInMesh.Node node : new StandInMesh.Node[]{lamp, second}) {
            byte[] stored = node.scenes.get(1);
            // Rebuilds 0xRRGGBB from bytes 2 to 4; & 0xFF keeps a byte such as (byte) 0xFF, which
            // is -1, from sign-extending, so FF 00 00 gives 0xFF0000.
            assertEquals(node.name, node.color, (stored[2] & 0xFF) << 16 | (stored[3] & 0xFF) << 8 | stored[4] & 0xFF);
            assertEquals(node.name, 0, stored[5]); // sets the colour
        }
        final int home = Integer.parseInt(SharedPreferencesUtil.queryValue(Constant.DEVICE_ID));
        // %06X writes six upper-case hex digits, the form of the place document's colours: red
        // gives "#FF0000" with its quotes.
        final String lampColour = String.format("\"#%06X\"", lamp.color), secondColour = String.format("\"#%06X\"", second.color);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String place = cloud.property(home);
                return place.contains(lampColour) && place.contains(secondColour);
            }
        });
    }

    @Test
    public void deleteTimedScene() throws Exception {
        // cycle 127 (0x7F) at 6:45 matches the alarm bytes preloaded on each node below, and each
        // action's timerArray ties alarm 1 to scene 1.
        String place = "{\"sceneArray\":[{\"sceneId\":1,\"name\":\"Wake\",\"iconName\":\"goout\",\"isTimer\":true,\"state\":true,"
                + "\"cycle\":127,\"hm_hours\":6,\"hm_minutes\":45,\"actionArray\":[" + action(1) + "," + action(2) + ","
                + action(3) + "]}]}"; // light 3 has left the home
        MainActivity main = signInWithPlace("drop@mail.test", place, LAMP, SPOT);
        StandInMesh.Node lamp = StandInMesh.find(LAMP_MAC), spot = StandInMesh.find(SPOT_MAC);
        for (StandInMesh.Node node : new StandInMesh.Node[]{lamp, spot}) {
            // Both lights in the home start with scene 1 and alarm 1, so the empty maps after
            // deleting show the delete reached each of them.
            node.scenes.put(1, new byte[]{60, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0});
            node.alarms.put(1, new byte[]{(byte) 0x92, 0, 0x7F, 6, 45, 0, 1});
        }
        main.findViewById(R.id.tab_scene).performClick();
        idle();
        final AddSceneActivity edit = openScene(main, 0);
        edit.findViewById(R.id.delete_scene).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick(); // "OK"
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Light 3 is not in the home, yet the delete still clears the two lights that are.
        assertTrue(lamp.scenes.isEmpty() && lamp.alarms.isEmpty() && spot.scenes.isEmpty() && spot.alarms.isEmpty());
        assertEquals(0, SceneManage.getInstance().size());
        final int home = Integer.parseInt(SharedPreferencesUtil.queryValue(Constant.DEVICE_ID));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.property(home).contains("\"sceneArray\":[]");
            }
        });
    }

    @Test
    public void saveAfterCancelledDeleteKeepsTheScene() throws Exception {
        MainActivity main = signInWithPlace("keep@mail.test", "{\"sceneArray\":[{\"sceneId\":1,\"name\":\"Wake\","
                + "\"iconName\":\"goout\",\"isTimer\":false,\"state\":true,\"actionArray\":[" + action(1) + ","
                + action(2) + "]}]}", LAMP); // light 2 has left the home: opening the scene drops its action
        main.findViewById(R.id.tab_scene).performClick();
        idle();
        final AddSceneActivity edit = openScene(main, 0);
        edit.findViewById(R.id.delete_scene).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick(); // "Cancel"
        // Saving after the cancelled dialog must keep the scene, now with its one remaining
        // action.
        done(edit);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals(1, SceneManage.getInstance().size());
        // Only the lamp is listed, the action on light 2 having been dropped when the scene
        // opened.
        assertEquals(1, SceneManage.getInstance().get(0).getDeviceIdList().size());
    }

    /** An action of the place document on light address: 60 % white, its alarm 1 being scene 1's. */
    private static String action(int address) {
        // timerArray ties the action to scene 1 under timer id 1, the key under which
        // deleteTimedScene preloads each light's alarm.
        return "{\"bright\":0.6,\"bulbIsOn\":true,\"color\":\"#FFFFFF\",\"bulb\":{\"deviceAddr\":" + address
                + ",\"timerArray\":[{\"sceneId\":1,\"timerId\":1}]}}";
    }

    /** Long-presses a scene of the scenes tab; the edit screen gets the scene the way Android hands it over (parcelled). */
    private static AddSceneActivity openScene(MainActivity main, int position) {
        GridView grid = (GridView) main.findViewById(R.id.list_scene);
        // The long press on the tile's image starts the edit screen; Robolectric records that
        // intent without launching it, so it is taken from the shadow.
        grid.getChildAt(position).findViewById(R.id.item_device_image).performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        // Writing the intent into a Parcel and reading it back sends its extras through their
        // Parcelable code, as a hand-over between activities does.
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it the read would start after the written data.
        parcel.setDataPosition(0);
        // setup() takes the new activity through create, start and resume until it is visible.
        AddSceneActivity edit = Robolectric.buildActivity(AddSceneActivity.class, Intent.CREATOR.createFromParcel(parcel))
                .setup().get();
        // The parcel returns to the pool only after the intent has been read from it.
        parcel.recycle();
        idle();
        return edit;
    }

    private static void done(Activity activity) {
        // Each screen here uses R.id.done, so a call acts on whichever step is open: the time
        // picker, an action, or the scene itself.
        activity.findViewById(R.id.done).performClick();
        idle();
    }

    /** Lets time pass on the main thread (the scene tasks wait for the lights' replies) until the condition holds. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 300 steps of idleFor(100), 30,000 ms in all; the condition is tried before each
        // step, so one already true costs no time.
        for (int i = 0; i < 300 && !condition.call(); i++) idleFor(100);
        // Checked once more so a condition still false after the last step fails the test rather
        // than passing unnoticed.
        assertTrue(condition.call());
    }

    private static void tapScene(GridView grid, int position) {
        // Clicks the tile's image, unlike the row click that ran Evening.
        grid.getChildAt(position).findViewById(R.id.item_device_image).performClick();
        idle();
    }

    /** Texts of every window on screen (ToastHelper shows its text in a window of its own). */
    private static List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        // Every window's root view, toasts included, is walked; callers only use contains, so the
        // order of texts does not matter.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Any TextView counts, so EditText, CheckBox and button labels are collected too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        // Depth-first, a parent's text before its children's; for a view that is no ViewGroup the
        // instanceof test in the condition ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
