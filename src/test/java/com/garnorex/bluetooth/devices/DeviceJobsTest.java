/*
 * Runs each device screen of the app under Robolectric, driving views with clicks, long presses
 * and touches and then checking three places: the nodes in StandInMesh, DeviceMange's local
 * devices and the place document that cloud holds for the user's home. Each test signs a user in
 * with lines that seed the home's lights, then opens the screens through the helpers at the end,
 * which follow each started activity with next. Scans and connections run during idleFor spans of
 * set length. Cloud state is checked through waitFor, with predicates built from place, roomBulbs
 * and bulbCount.
 */
package com.garnorex.bluetooth.devices;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.service.TelinkLightService;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.account.LoginActivity;
import com.garnorex.bluetooth.ui.adddevice.AddDeviceActivity;
import com.garnorex.bluetooth.ui.adddevice.ConnectDeviceActivity;
import com.garnorex.bluetooth.ui.adddevice.SelectDeviceTypeActivity;
import com.garnorex.bluetooth.ui.common.IconActivity;
import com.garnorex.bluetooth.ui.setting.AddDeviceFragment;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlFragment;
import com.garnorex.bluetooth.ui.update.UpdateBulbsActivity;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.StandInMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device jobs, each from its screen to its result: adding lights and remotes (also on first run), the device
 * list, one light's control and settings, its firmware update and the lost-connection bar. The factory-fresh nodes
 * in range are those of the stand-in mesh's data file: lights 02:4D:00:00:00:01-03, remote 02:4D:00:00:00:04.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest extends AppTest {
    /**
     * MACs of the factory-fresh nodes; the tests expect the first three to join a light scan and
     * REMOTE only a remote scan.
     */
    private static final String RGB = "02:4D:00:00:00:01", CCT = "02:4D:00:00:00:02", SPEAKER = "02:4D:00:00:00:03",
            REMOTE = "02:4D:00:00:00:04";
    /**
     * Lights of the user's home, seeded by the signIn lines; in the tests that seed both,
     * getDeviceByMesh(1) is LAMP and getDeviceByMesh(2) is DESK.
     */
    private static final String LAMP = "02:4D:00:00:01:01", DESK = "02:4D:00:00:01:02";

    @Test
    public void addLightsFromTheHomePlus() throws Exception {
        // Each signIn line is a MAC, a name, a hex type, a firmware revision and a code; here LAMP
        // alone is in the home before the scan.
        MainActivity main = signIn("light@mail.test", LAMP + " Lamp 0x03 V2.0 1003");
        main.findViewById(R.id.setting).performClick();
        ConnectDeviceActivity connect = connectDevice(main, R.id.select_type_light);
        connect.findViewById(R.id.connect_notice_tv).performClick();
        assertEquals(connect.getString(R.string.reset_light), text(connect, R.id.connect_title_tv));
        connect.findViewById(R.id.connect_next_btn).performClick();
        // 20 s lets the whole scan run, where the test below stops after 3 s.
        idleFor(20000);

        assertEquals(connect.getString(R.string.done_text1), text(connect, R.id.add_device_btn));
        connect.findViewById(R.id.add_device_btn).performClick();
        // LAMP holds address 1, so the new lights are numbered from 2 in this order: RGB 2, CCT 3,
        // SPEAKER 4, each with its node's product type in DeviceMange.
        String[] macs = {RGB, CCT, SPEAKER};
        for (int i = 0; i < macs.length; i++) {
            assertEquals(MESH_NAME, StandInMesh.find(macs[i]).meshName);
            assertEquals(i + 2, StandInMesh.find(macs[i]).address);
            assertEquals(StandInMesh.find(macs[i]).productType, DeviceMange.getInstance().getDeviceByMesh(i + 2).getDeviceType());
        }
        assertEquals("1003", DeviceMange.getInstance().getDeviceByMesh(2).getfengWeiID());
        // The remote in range is left out because the light type was picked.
        assertNull(StandInMesh.find(REMOTE).meshName);
        // Four bulbs in the cloud's place document: LAMP plus the three new lights.
        waitFor(bulbCount("light@mail.test", 4));
        // DeviceMange's data is reloaded before the device list opens, and its grid then counts
        // all four.
        DeviceMange.getInstance().reloadLocalData();
        DeviceCtrlActivity list = next(connect, DeviceCtrlActivity.class);
        assertEquals(4, grid(list).getAdapter().getCount());
    }

    @Test
    public void doneWhileTheScanGoesOnLeavesTheMeshConnected() {
        MainActivity main = signIn("early@mail.test", LAMP + " Lamp 0x03 V2.0 1003");
        main.findViewById(R.id.setting).performClick();
        SelectDeviceTypeActivity select = next(main, SelectDeviceTypeActivity.class);
        select.findViewById(R.id.select_type_light).performClick();
        // Built by hand instead of through next, so the test keeps the controller and can pause,
        // stop and destroy the activity itself.
        ActivityController<ConnectDeviceActivity> adding =
                Robolectric.buildActivity(ConnectDeviceActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        adding.get().findViewById(R.id.connect_next_btn).performClick();
        idleFor(3000); // the lights in range are in, the scan window is still open
        adding.get().findViewById(R.id.add_device_btn).performClick();
        assertTrue(adding.get().isFinishing());
        adding.pause().stop().destroy();
        // After the screen is gone, the mesh login is awaited and the remaining 17 s of the 20 s
        // window pass, 3000 + 17000 ms, before the login is checked.
        waitForMeshLogin();
        idleFor(17000);
        assertTrue(DeviceMange.getInstance().isLogin());
    }

    @Test
    public void addARemoteFromTheDeviceListThenNothingNewIsFound() throws Exception {
        // Only the nodes added below are in range: the remote and one fresh RGB light.
        StandInMesh.nodes().clear();
        MainActivity main = signIn("remote@mail.test", LAMP + " Lamp 0x03 V2.0 1003");
        StandInMesh.add(REMOTE + " Remote 0xF1 V2.1 10F1");
        StandInMesh.add(RGB + " A60_RGB 0x03 V2.0 1003");
        DeviceCtrlActivity list = deviceList(main);
        list.findViewById(R.id.setting).performClick();
        ConnectDeviceActivity connect = connectDevice(list, R.id.select_type_remote);
        assertEquals(connect.getString(R.string.add_remote), text(connect, R.id.connect_title_tv));
        connect.findViewById(R.id.connect_next_btn).performClick();
        idleFor(20000);
        connect.findViewById(R.id.add_device_btn).performClick();
        // LAMP holds address 1, so the remote gets 2.
        assertEquals(2, StandInMesh.find(REMOTE).address);
        assertArrayEquals(new int[]{0x8011, 0x8012, 0x8013}, StandInMesh.find(REMOTE).remoteGroups);
        // The RGB light in range stays out because the remote type was picked.
        assertNull(StandInMesh.find(RGB).meshName);

        list = next(connect, DeviceCtrlActivity.class);
        list.findViewById(R.id.setting).performClick();
        connect = connectDevice(list, R.id.select_type_remote);
        connect.findViewById(R.id.connect_next_btn).performClick();
        idleFor(20000);
        // The remote is already added and RGB is no remote, so the second scan finds nothing: the
        // none layout shows, the button offers a new scan and the count stays at 2, LAMP and the
        // remote.
        assertEquals(View.VISIBLE, connect.findViewById(R.id.scan_none_layout).getVisibility());
        assertEquals(connect.getString(R.string.re_scan), text(connect, R.id.add_device_btn));
        assertEquals(2, DeviceMange.getInstance().getAllDevices().size());
    }

    @Test
    public void firstRunAddsTheLightsInRangeThenOpensTheHome() throws Exception {
        AddDeviceActivity add = firstLogin("first@mail.test");
        add.findViewById(R.id.add_device_btn).performClick();
        idleFor(20000);
        // This add_device_btn is the one inside AddDeviceFragment's view, found by the fragment's
        // class name as tag; the activity's own view with that id was clicked above.
        add.getSupportFragmentManager().findFragmentByTag(AddDeviceFragment.class.getName()).getView()
                .findViewById(R.id.add_device_btn).performClick();
        next(add, MainActivity.class);
        assertTrue(add.isFinishing());
        // The first home's mac in the cloud is the mesh name that the added lights carry.
        String meshName = new JSONArray(cloud.homes("first@mail.test")).getJSONObject(0).getString("mac");
        assertEquals(meshName, StandInMesh.find(RGB).meshName);
        assertEquals(meshName, StandInMesh.find(SPEAKER).meshName);
        // Three local devices here, and three bulbs awaited in the cloud, for a home that started
        // empty.
        assertEquals(3, DeviceMange.getInstance().getAllDevices().size());
        waitFor(bulbCount("first@mail.test", 3));
    }

    @Test
    public void firstRunSkipGoesStraightToTheHome() {
        AddDeviceActivity add = firstLogin("skip@mail.test");
        add.findViewById(R.id.skip_button).performClick();
        next(add, MainActivity.class);
        assertTrue(add.isFinishing());
        // Skipping adds nothing, so the fresh RGB light keeps no mesh name.
        assertNull(StandInMesh.find(RGB).meshName);
    }

    @Test
    public void deviceListShowsStatesATapSwitchesALongPressOpensTheControl() {
        MainActivity main = signIn("list@mail.test", LAMP + " Lamp 0x03 V2.0 1003", DESK + " Desk 0x12 V2.0 1012");
        DeviceCtrlActivity list = deviceList(main);
        // cell builds a new view on each call, so the grid is asked again after every change
        // instead of an old cell being reused.
        assertEquals("Lamp", ((TextView) cell(list, 0).findViewById(R.id.item_device_name)).getText().toString());
        assertEquals(R.mipmap.light_list, icon(cell(list, 0)));
        idleFor(10000); // the login's status reports are over: the lamp reports its own changes

        // A tap on the image switches the lamp off and the next tap switches it back on; the icon
        // goes light_list, then light_close, then light_list again.
        cell(list, 0).findViewById(R.id.item_device_image).performClick();
        idle();
        assertFalse(StandInMesh.find(LAMP).on);
        assertEquals(ConnectionStatus.OFF, DeviceMange.getInstance().getDeviceByMesh(1).getConnectionStatus());
        assertEquals(R.mipmap.light_close, icon(cell(list, 0)));
        cell(list, 0).findViewById(R.id.item_device_image).performClick();
        idle();
        assertTrue(StandInMesh.find(LAMP).on);
        assertEquals(R.mipmap.light_list, icon(cell(list, 0)));
        // Once out of range, DESK is reported OFFLINE within one second of idling.
        StandInMesh.find(DESK).inRange = false;
        idleFor(1000);
        assertEquals(ConnectionStatus.OFFLINE, DeviceMange.getInstance().getDeviceByMesh(2).getConnectionStatus());

        // The long press opens the control page in the same activity, titled with the device's
        // name, with light_temp shown for Desk.
        cell(list, 1).findViewById(R.id.item_device_image).performLongClick();
        idle();
        assertEquals("Desk", text(list, R.id.title));
        assertEquals(View.VISIBLE, list.findViewById(R.id.light_temp).getVisibility());
    }

    @Test
    public void controlOneLight() throws Exception {
        // DESK is seeded here as a speaker, which is why its control shows music_layout while the
        // lamp's does not.
        MainActivity main = signIn("ctrl@mail.test", LAMP + " Lamp 0x03 V2.0 1003", DESK + " Speaker 0x96 V2.0 1096");
        DeviceCtrlActivity ctrl = control(main, 0);
        StandInMesh.Node lamp = StandInMesh.find(LAMP);
        assertEquals(View.GONE, ctrl.findViewById(R.id.music_layout).getVisibility());

        ((SeekBar) ctrl.findViewById(R.id.light_bright)).setProgress(45);
        ((SeekBar) ctrl.findViewById(R.id.light_temp)).setProgress(30);
        // Progress 45 on the brightness bar reaches the lamp as 50, while the temperature bar's 30
        // arrives unchanged.
        assertEquals(50, lamp.brightness);
        assertEquals(30, lamp.temperature);

        View wheel = ctrl.findViewById(R.id.rgb_view);
        // Laid out at 200×200 so the touches fall on the wheel: (199,100) at the right edge reads
        // as red, 0xFF0000, and (1,100) at the left edge as cyan, 0x00FFFF.
        wheel.layout(0, 0, 200, 200);
        touch(wheel, MotionEvent.ACTION_DOWN, 199, 100);
        assertEquals(0xFF0000, lamp.color);
        touch(wheel, MotionEvent.ACTION_UP, 1, 100); // released at once: the final colour is sent all the same
        assertEquals(0x00FFFF, lamp.color);
        Thread.sleep(110); // else the screen sends at most one colour a 100 ms of wall-clock time
        ImageView swatch = (ImageView) ((ViewGroup) ctrl.findViewById(R.id.imgs_layout)).getChildAt(3);
        swatch.performClick();
        // The swatch pixel is masked with 0xFFFFFF to drop its alpha byte before it is compared
        // with the node's RGB colour.
        assertEquals(((BitmapDrawable) swatch.getDrawable()).getBitmap().getPixel(10, 10) & 0xFFFFFF, lamp.color);

        ctrl.findViewById(R.id.light_img).performClick();
        // 3.5 s lets the switch reach the lamp; once the lamp is off, the brightness bar is
        // disabled.
        idleFor(3500);
        assertFalse(lamp.on);
        assertFalse(ctrl.findViewById(R.id.light_bright).isEnabled());
        // With the lamp out of range, the second tap cannot reach it, and the device ends OFFLINE
        // with its temperature bar disabled.
        lamp.inRange = false;
        ctrl.findViewById(R.id.light_img).performClick();
        idleFor(3500);
        assertFalse(ctrl.findViewById(R.id.light_temp).isEnabled());
        assertEquals(ConnectionStatus.OFFLINE, ctrl.selectedDevice.getConnectionStatus());

        ctrl.findViewById(R.id.back).performClick();
        // Back on the grid, the second cell's long press opens DESK, the speaker.
        grid(ctrl).getAdapter().getView(1, null, grid(ctrl)).findViewById(R.id.item_device_image).performLongClick();
        idle();
        StandInMesh.Node speaker = StandInMesh.find(DESK);
        assertEquals(View.VISIBLE, ctrl.findViewById(R.id.music_layout).getVisibility());
        ((CheckBox) ctrl.findViewById(R.id.music_switch)).setChecked(true);
        assertTrue(speaker.musicLight);
        ImageView play = (ImageView) ctrl.findViewById(R.id.music_play);
        play.performClick();
        assertTrue(speaker.musicPlaying);
        assertEquals(R.mipmap.pause, icon(play));
        // With the audio service reporting music as active, this tap pauses, whereas the first tap
        // started playback.
        shadowOf((AudioManager) ctrl.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        play.performClick();
        assertFalse(speaker.musicPlaying);
        assertEquals(R.mipmap.play, icon(play));
        ctrl.findViewById(R.id.music_move_next).performClick();
        assertEquals(1, speaker.musicTrack);
    }

    @Test
    public void renameAndChangeTheIcon() throws Exception {
        MainActivity main = signIn("rename@mail.test", LAMP + " Lamp 0x03 V2.0 1003", DESK + " Desk 0x12 V2.0 1012");
        DeviceCtrlActivity ctrl = control(main, 0);
        ctrl.findViewById(R.id.setting).performClick();
        idle();
        EditText name = (EditText) ctrl.findViewById(R.id.setting_device_name_edt);
        assertEquals("Lamp", name.getText().toString());
        // 31 characters, which the settings screen turns down as too long.
        name.setText("A name far longer than thirty b");
        // Tapping the settings root submits the name; each refusal shows a dialog, which
        // dialogText reads and dismisses.
        ctrl.findViewById(R.id.setting_device_root).performClick();
        assertEquals(ctrl.getString(R.string.that_name_too_long), dialogText(R.id.dialog_seceond_msg));
        // Desk is the other light's name, so it is refused as a duplicate.
        name.setText("Desk");
        ctrl.findViewById(R.id.setting_device_root).performClick();
        assertEquals(ctrl.getString(R.string.same_name), dialogText(R.id.dialog_seceond_msg));
        name.setText("Reading");
        ctrl.findViewById(R.id.setting_device_root).performClick();
        idle();
        assertEquals("Reading", DeviceMange.getInstance().getDeviceByMesh(1).getName());
        assertEquals("Reading", text(ctrl, R.id.title));
        // The cloud push of the new name is awaited on the first bulb of the place document.
        waitFor(() -> "Reading".equals(place("rename@mail.test").getJSONArray("bulbsArray").getJSONObject(0).optString("displayName")));

        ctrl.findViewById(R.id.setting_device_icon_layout).performClick();
        IconActivity icons = next(ctrl, IconActivity.class);
        GridView grid = (GridView) icons.findViewById(R.id.icon_grid_view);
        // Picking the third icon finishes IconActivity and gives the lamp a non-empty icon name,
        // which the cloud's first bulb later carries.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.item_device_image).performClick();
        assertTrue(icons.isFinishing());
        String iconName = DeviceMange.getInstance().getDeviceByMesh(1).getIconName();
        assertFalse(iconName.isEmpty());
        waitFor(() -> iconName.equals(place("rename@mail.test").getJSONArray("bulbsArray").getJSONObject(0).optString("icon")));
    }

    @Test
    public void moveToAnotherRoomThenDelete() throws Exception {
        // Seeds Hall (32769) holding both lights, an empty Kitchen (32770) and an Evening scene
        // acting on both, so the move and the deletes below can be checked against rooms and
        // scene.
        String place = "{\"groupsArray\":[{\"groupId\":32769,\"displayName\":\"Hall\",\"iconName\":\"r1\",\"bulbsArray\":[{\"deviceAddr\":1},{\"deviceAddr\":2}]},"
                + "{\"groupId\":32770,\"displayName\":\"Kitchen\",\"iconName\":\"r2\",\"bulbsArray\":[]}],"
                + "\"sceneArray\":[{\"sceneId\":1,\"name\":\"Evening\",\"state\":true,\"iconName\":\"s1\",\"actionArray\":["
                + "{\"bulb\":{\"deviceAddr\":1},\"bright\":0.5,\"bulbIsOn\":true,\"color\":\"#FFFFFF\"},"
                + "{\"bulb\":{\"deviceAddr\":2},\"bright\":0.5,\"bulbIsOn\":true,\"color\":\"#FFFFFF\"}]}]}";
        MainActivity main = signInWithPlace("move@mail.test", place, LAMP + " Lamp 0x03 V2.0 1003", DESK + " Desk 0x12 V2.0 1012");
        DeviceCtrlActivity ctrl = control(main, 0);
        ctrl.findViewById(R.id.setting).performClick();
        idle();
        assertEquals("Hall", text(ctrl, R.id.setting_device_room_tv));
        ctrl.findViewById(R.id.setting_device_room_layout).performClick();
        idle();
        ListView rooms = (ListView) ctrl.findViewById(R.id.select_room_listView);
        // Position 1 of the room list; the asserts below expect it to be Kitchen.
        rooms.performItemClick(null, 1, 1);
        ctrl.findViewById(R.id.done).performClick();
        idle();
        // The lamp's node leaves Hall's group and joins Kitchen's, and then the cloud's Kitchen is
        // awaited to hold one bulb.
        assertTrue(StandInMesh.find(LAMP).groups.contains(32770));
        assertFalse(StandInMesh.find(LAMP).groups.contains(32769));
        assertEquals("Kitchen", text(ctrl, R.id.setting_device_room_tv));
        waitFor(() -> roomBulbs("move@mail.test", 32770) == 1);

        ctrl.findViewById(R.id.setting_device_delete_btn).performClick();
        // The asserts below expect the click on dialog_cancel to carry the delete out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        idle();
        // The delete clears the node's mesh name and takes the lamp out of DeviceMange, Kitchen
        // and the Evening scene, which keeps only DESK; the grid shrinks to one cell.
        assertNull(StandInMesh.find(LAMP).meshName);
        assertNull(DeviceMange.getInstance().getDeviceByMesh(1));
        assertTrue(RoomManage.getInstance().getRoomById(32770).getDeviceList().isEmpty());
        assertEquals(1, SceneManage.getInstance().get(0).getDeviceIdList().size());
        assertEquals(1, grid(ctrl).getAdapter().getCount());
        // In the cloud, one bulb remains and Kitchen is empty.
        waitFor(() -> place("move@mail.test").getJSONArray("bulbsArray").length() == 1
                && roomBulbs("move@mail.test", 32770) == 0);

        // The control page's delete of a light that is online.
        cell(ctrl, 0).findViewById(R.id.item_device_image).performLongClick();
        idle();
        // DESK is ON here, so this delete runs for a light that is online.
        assertEquals(ConnectionStatus.ON, DeviceMange.getInstance().getDeviceByMesh(2).getConnectionStatus());
        // A bare view carrying dialog_delete_view's id is handed straight to
        // DeviceCtrlFragment.onClick, with the fragment found by its class name as tag.
        View delete = new View(ctrl);
        delete.setId(R.id.dialog_delete_view);
        ((DeviceCtrlFragment) ctrl.getSupportFragmentManager().findFragmentByTag(DeviceCtrlFragment.class.getName())).onClick(delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        idle();
        // After the delete the dialog is closed; DESK leaves its node, DeviceMange, Hall and the
        // scene, and the grid is left empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(StandInMesh.find(DESK).meshName);
        assertNull(DeviceMange.getInstance().getDeviceByMesh(2));
        assertTrue(RoomManage.getInstance().getRoomById(32769).getDeviceList().isEmpty());
        assertTrue(SceneManage.getInstance().get(0).getDeviceIdList().isEmpty());
        assertEquals(0, grid(ctrl).getAdapter().getCount());
    }

    @Test
    public void firmwareUpdateOfAnOlderLightAndOfACurrentOne() {
        // Both lights run V2.0; only LAMP's update is expected to move its firmware on.
        MainActivity main = signIn("ota@mail.test", LAMP + " Warm 0x12 V2.0 1012", DESK + " Dim 0x01 V2.0 1001");
        DeviceCtrlActivity ctrl = control(main, 0);
        UpdateBulbsActivity update = updateScreen(ctrl);
        ListView bulbs = (ListView) update.findViewById(R.id.update_bulbs_listView);
        // The first row's update button takes LAMP from V2.0 to V2.1, and the screen then reports
        // success and 2.1 as the latest.
        bulbs.getAdapter().getView(0, null, bulbs).findViewById(R.id.act_update_button).performClick();
        idle();
        assertEquals("V2.1", StandInMesh.find(LAMP).firmwareRevision);
        assertEquals(update.getString(R.string.firmware_update_succ), text(update, R.id.update_progress_tv));
        assertEquals(update.getString(R.string.firmware_is_latest, "2.1"), text(update, R.id.update_version_tv));

        update.finish();
        ctrl.findViewById(R.id.back).performClick();
        ctrl.findViewById(R.id.back).performClick();
        grid(ctrl).getAdapter().getView(1, null, grid(ctrl)).findViewById(R.id.item_device_image).performLongClick();
        idle();
        update = updateScreen(ctrl);
        // For DESK, the latest-firmware text carries the revision string with its V, and the node
        // stays at V2.0.
        assertEquals(update.getString(R.string.firmware_is_latest, "V2.0"), text(update, R.id.update_version_tv));
        assertEquals("V2.0", StandInMesh.find(DESK).firmwareRevision);
    }

    @Test
    public void lostConnectionShowsTheBar() {
        MainActivity main = signIn("lost@mail.test", LAMP + " Lamp 0x03 V2.0 1003");
        DeviceCtrlActivity list = deviceList(main);
        assertEquals(View.GONE, list.findViewById(R.id.lost_connect_layout).getVisibility());
        StandInMesh.find(LAMP).inRange = false;
        // Idle mode with LAMP out of range drops the connection, and the lost-connection bar
        // shows.
        TelinkLightService.Instance().idleMode(true);
        idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.lost_connect_layout).getVisibility());

        StandInMesh.find(LAMP).inRange = true;
        // autoConnect runs with LAMP back in range; each poll idles 500 ms before checking whether
        // the bar is gone again.
        MainActivity.autoConnect();
        waitFor(() -> {
            idleFor(500);
            return list.findViewById(R.id.lost_connect_layout).getVisibility() == View.GONE;
        });
    }

    // ---- branches ----

    @Test
    public void noFreeMeshAddressLeavesTheLightOut() {
        // Sixty-three lights fill the home before the fresh RGB light is scanned.
        StandInMesh.nodes().clear();
        String[] lines = new String[63];
        for (int i = 0; i < lines.length; i++) lines[i] = String.format("02:4D:00:00:02:%02X L%d 0x01 V2.0 1001", i + 1, i + 1);
        MainActivity main = signIn("full@mail.test", lines);
        StandInMesh.add(RGB + " A60_RGB 0x03 V2.0 1003");
        main.findViewById(R.id.setting).performClick();
        ConnectDeviceActivity connect = connectDevice(main, R.id.select_type_light);
        connect.findViewById(R.id.connect_next_btn).performClick();
        // Half a second in, the limit_cout tip is among the shown windows.
        idleFor(500);
        assertTrue(windowTexts().contains(connect.getString(R.string.limit_cout)));
        // 17.5 s in all; the light never joins, and the screen reports that nothing was found.
        idleFor(17000);
        assertNull(StandInMesh.find(RGB).meshName);
        assertEquals(View.VISIBLE, connect.findViewById(R.id.scan_none_layout).getVisibility());
    }

    @Test
    public void failedProvisioningIsRetriedThenSkipped() {
        StandInMesh.nodes().clear();
        MainActivity main = signIn("retry@mail.test", LAMP + " Lamp 0x03 V2.0 1003");
        // A light that answers the scan but drops out of range while it is being moved into the mesh.
        StandInMesh.Node flaky = StandInMesh.add(RGB + " A60_RGB 0x03 V2.0 1003");
        // A one-cell array so that the lambda listeners can count.
        int[] failures = new int[1];
        // Each scan report takes the flaky light out of range, so its next provisioning step
        // fails.
        MyApplication.getApp().addEventListener(LightService.EVENT_LE_SCAN, event -> flaky.inRange = false);
        // Each status event with status 12 counts as one failure and brings the light back into
        // range, so it is found and tried again.
        MyApplication.getApp().addEventListener(LightService.EVENT_STATUS_CHANGED, event -> {
            if (((DeviceEvent) event).getArgs().status == 12) {
                failures[0]++;
                flaky.inRange = true;
            }
        });
        main.findViewById(R.id.setting).performClick();
        ConnectDeviceActivity connect = connectDevice(main, R.id.select_type_light);
        connect.findViewById(R.id.connect_next_btn).performClick();
        idleFor(20000);
        // After three failures the light is skipped: it has no mesh name, the nothing-found layout
        // shows, and LAMP is still the only device.
        assertEquals(3, failures[0]);
        assertNull(flaky.meshName);
        assertEquals(View.VISIBLE, connect.findViewById(R.id.scan_none_layout).getVisibility());
        assertEquals(1, DeviceMange.getInstance().getAllDevices().size());
    }

    // ---- helpers ----

    /** SelectDeviceTypeActivity opened by the caller's add button: picks the type and opens ConnectDeviceActivity. */
    private static ConnectDeviceActivity connectDevice(Activity from, int typeButton) {
        // next follows the activity that from started; the type button then starts
        // ConnectDeviceActivity.
        SelectDeviceTypeActivity select = next(from, SelectDeviceTypeActivity.class);
        select.findViewById(typeButton).performClick();
        return next(select, ConnectDeviceActivity.class);
    }

    /** A new account's first login: the app makes its home and opens the first-run adding. */
    private static AddDeviceActivity firstLogin(String email) {
        cloud.register(email, "first", PASSWORD);
        // Bluetooth is switched on in the shadow adapter before logIn.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        LoginActivity login = logIn(email);
        // The new home's first (empty) push is in before the adding pushes, so that it cannot land after them.
        waitFor(() -> cloud.property(Integer.parseInt(SharedPreferencesUtil.queryValue(Constant.DEVICE_ID))) != null);
        return next(login, AddDeviceActivity.class);
    }

    /** The control page of the device at the list position, opened by a long press. */
    private static DeviceCtrlActivity control(MainActivity main, int position) {
        // The long press opens the control page within the same DeviceCtrlActivity, so that
        // activity is what is returned.
        DeviceCtrlActivity list = deviceList(main);
        cell(list, position).findViewById(R.id.item_device_image).performLongClick();
        idle();
        return list;
    }

    /** Device settings → firmware update. */
    private static UpdateBulbsActivity updateScreen(DeviceCtrlActivity ctrl) {
        // Settings open within the control activity; the upgrade row then starts
        // UpdateBulbsActivity.
        ctrl.findViewById(R.id.setting).performClick();
        idle();
        ctrl.findViewById(R.id.setting_device_upgrade_layout).performClick();
        return next(ctrl, UpdateBulbsActivity.class);
    }

    private static GridView grid(DeviceCtrlActivity list) {
        return (GridView) list.findViewById(R.id.list_device);
    }

    /** A fresh cell of the device grid at the position, wired as the grid wires its own. */
    private static View cell(DeviceCtrlActivity list, int position) {
        // A null convertView makes the adapter build a new view on each call.
        return grid(list).getAdapter().getView(position, null, grid(list));
    }

    private static int icon(View cellOrImage) {
        // Takes either a cell, whose item_device_image is looked up, or an ImageView itself.
        ImageView image = cellOrImage instanceof ImageView ? (ImageView) cellOrImage
                : (ImageView) cellOrImage.findViewById(R.id.item_device_image);
        // The resource id that the shown drawable was made from, so icons compare as R.mipmap ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Reads the newest dialog's text and then dismisses that dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(id)).getText().toString();
        dialog.dismiss();
        return text;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event goes back to the
        // pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Texts of the windows shown over the screens (the app's tips). */
    private static List<String> windowTexts() {
        List<String> texts = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        // Only roots that are TextViews themselves are kept; other windows are skipped.
        for (String root : global.getViewRootNames()) {
            View view = global.getRootView(root);
            if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The place document of the user's home as the cloud stand-in holds it. */
    private static JSONObject place(String email) throws Exception {
        // The user's first home is the one read.
        int home = new JSONArray(cloud.homes(email)).getJSONObject(0).getInt("id");
        return new JSONObject(cloud.property(home));
    }

    /** How many bulbs the room has in the cloud's place document. */
    private static int roomBulbs(String email, int groupId) throws Exception {
        JSONArray rooms = place(email).getJSONArray("groupsArray");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getInt("groupId") == groupId) return rooms.getJSONObject(i).getJSONArray("bulbsArray").length();
        }
        // Returns -1 when no room has that groupId, so waits that compare with 0 or 1 keep going.
        return -1;
    }

    private static Callable<Boolean> bulbCount(String email, int count) {
        // Built as a Callable for waitFor; it reads the place document afresh on each call.
        return () -> place(email).getJSONArray("bulbsArray").length() == count;
    }
}
