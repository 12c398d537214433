/*
 * Drives the remote-control jobs through the app's own screens and checks the results in three
 * places: the StandInMesh nodes, the DeviceMange device lists and the cloud's place document, read
 * through place and field. Every test first runs signInAndAddRemotes, which signs in with lights,
 * adds one or more remotes through the add-device screens and returns the device list. From there,
 * openDevice long-presses a cell, openSettings follows with the gear to the captured
 * RemoteSettingActivity, and lightBox and roomBox reach check boxes in its expandable list. Work
 * on other threads is awaited with waitFor, idleFor and listThreadRuns before asserting, and each
 * cloud push is awaited before the next job starts, so pushes cannot land out of order.
 */
package com.garnorex.bluetooth.remotes;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.adddevice.ConnectDeviceActivity;
import com.garnorex.bluetooth.ui.adddevice.SelectDeviceTypeActivity;
import com.garnorex.bluetooth.ui.common.IconActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.garnorex.bluetooth.ui.setting.RemoteGroup1Fragment;
import com.garnorex.bluetooth.ui.setting.RemoteSettingActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.StandInMesh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote jobs: a remote's three groups controlled from the phone, lights bound to it, its settings and delete. */
public class RemoteJobsTest extends AppTest {
    /**
     * Further remotes keep the first 16 characters of REMOTE, "02:4D:00:00:05:F", and append a
     * number: with i = 0, 1, 2 in signInAndAddRemotes they get ...F2, ...F3 and ...F4.
     */
    private static final String LAMP = "02:4D:00:00:05:01", DESK = "02:4D:00:00:05:02", HALL = "02:4D:00:00:05:03",
            REMOTE = "02:4D:00:00:05:F2";
    /** Mesh addresses of the lights (signIn); the remote gets the next free one when it is added. */
    private static final int LAMP_MESH = 1, DESK_MESH = 2, HALL_MESH = 3;

    /**
     * The three tabs reach different lights. The lamp sits in the remote's groups 0 and 2 and the
     * desk in groups 1 and 2, so tab 1 drives only the lamp, tab 2 only the desk and tab 3 both.
     */
    @Test
    public void eachTabDrivesItsGroupAndShowsItsStoredStateWhenReopened() {
        DeviceCtrlActivity list = signInAndAddRemotes("tabs@x.y", 1, "{}", LAMP + " Lamp 0x03 V2.0 1003", DESK + " Desk 0x03 V2.0 1003");
        // remoteGroups holds one group id per tab. The test puts the lights into these groups by
        // hand instead of binding them through the settings page.
        int[] group = StandInMesh.find(REMOTE).remoteGroups;
        StandInMesh.Node lamp = StandInMesh.find(LAMP), desk = StandInMesh.find(DESK);
        lamp.groups.addAll(Arrays.asList(group[0], group[2]));
        desk.groups.addAll(Arrays.asList(group[1], group[2]));
        DeviceCtrlActivity ctrl = openRemote(list);

        // Slider progress 45 is expected to arrive as brightness 50, while temperature 30 arrives
        // unchanged. The desk, outside group 0, keeps its 100.
        slide(ctrl, R.id.light_bright_1, 45);
        slide(ctrl, R.id.light_temp_1, 30);
        touchWheel(ctrl, R.id.rgb_view_1);
        assertEquals(50, lamp.brightness);
        assertEquals(30, lamp.temperature);
        assertEquals(0xFF0000, lamp.color);
        // The desk is not in group 0, so nothing sent from tab 1 may reach it.
        assertEquals(100, desk.brightness);
        ctrl.findViewById(R.id.light_img_1).performClick(); // off and on: the lamp keeps its settings
        idle();
        assertFalse(lamp.on);
        ctrl.findViewById(R.id.light_img_1).performClick();
        idle();
        assertTrue(lamp.on);
        assertEquals(50, lamp.brightness);
        assertEquals(30, lamp.temperature);
        assertEquals(45, ((SeekBar) ctrl.findViewById(R.id.light_bright_1)).getProgress());

        ctrl.findViewById(R.id.group_sec).performClick();
        idle();
        slide(ctrl, R.id.light_bright_2, 15);
        // Progress 15 on tab 2 is expected as brightness 20 on the desk only; the lamp keeps the
        // 50 it got from tab 1.
        assertEquals(20, desk.brightness);
        assertEquals(50, lamp.brightness);
        ctrl.findViewById(R.id.group_first).performClick(); // showing a tab again sends nothing
        idle();
        ctrl.findViewById(R.id.group_sec).performClick();
        idle();
        // After switching tabs and back, the desk still has the values it had, which shows that
        // showing a tab resends nothing.
        assertEquals(20, desk.brightness);
        assertEquals(100, desk.temperature);
        assertEquals(50, lamp.brightness);

        // Tab 3 drives group 2, which both lights share, so one off click turns off both.
        ctrl.findViewById(R.id.group_dauble).performClick();
        idle();
        ctrl.findViewById(R.id.light_img_3).performClick();
        idle();
        assertFalse(lamp.on);
        assertFalse(desk.on);
        ((ViewGroup) ctrl.findViewById(R.id.imgs_layout_3)).getChildAt(2).performClick(); // a grey swatch sends nothing
        idle();
        // The grey swatch sent nothing, so the lamp keeps the red it got from the wheel on tab 1.
        assertEquals(0xFF0000, lamp.color);

        ctrl.findViewById(R.id.group_first).performClick();
        idle();
        // After the group-wide off, tab 1 shows its controls disabled. Its own switch then turns
        // on only the lamp; the desk, reached only through tabs 2 and 3, stays off.
        assertFalse(ctrl.findViewById(R.id.light_bright_1).isEnabled());
        ctrl.findViewById(R.id.light_img_1).performClick();
        idle();
        assertTrue(lamp.on);
        assertFalse(desk.on);

        ctrl.findViewById(R.id.back).performClick();
        idle();
        // Reopening the page restores the stored state: tab 1 is enabled again with progress 45,
        // the lamp still reads 50 because reopening sends no values, and tab 2 stays disabled
        // while the desk is off.
        ctrl = openRemote(list);
        assertTrue(ctrl.findViewById(R.id.light_bright_1).isEnabled());
        assertEquals(45, ((SeekBar) ctrl.findViewById(R.id.light_bright_1)).getProgress());
        assertEquals(50, lamp.brightness);
        ctrl.findViewById(R.id.group_sec).performClick();
        idle();
        assertFalse(ctrl.findViewById(R.id.light_bright_2).isEnabled());
    }

    /**
     * On the settings page, checking a light puts it into the remote's groups 0 and 2, and
     * unchecking takes it out. The remote's lists and the cloud record the binding only once Done
     * is pressed.
     */
    @Test
    public void checkingALightBindsItToTheRemoteAndUncheckingUnbindsIt() throws Exception {
        RemoteSettingActivity settings = openSettings(signInAndAddRemotes("bind@x.y", 1, "{}", LAMP + " Lamp 0x03 V2.0 1003",
                DESK + " Desk 0x03 V2.0 1003"));
        final int[] group = StandInMesh.find(REMOTE).remoteGroups;
        final int remote = StandInMesh.find(REMOTE).address;
        final StandInMesh.Node lamp = StandInMesh.find(LAMP), desk = StandInMesh.find(DESK);

        // The remote's Device is looked up by its mesh address. Its group lists change on another
        // thread, so every check of them goes through waitFor.
        final Device device = DeviceMange.getInstance().getDeviceByMesh(remote);
        lightBox(settings, 0).performClick();
        waitFor(() -> device.getAllGroupList().contains(LAMP_MESH));
        assertEquals(new TreeSet<>(Arrays.asList(group[0], group[2])), lamp.groups);
        lightBox(settings, 1).performClick();
        waitFor(() -> device.getAllGroupList().contains(DESK_MESH));
        // Binding from the settings page puts the desk into groups 0 and 2 as well, the same pair
        // as the lamp; tab 2's group is not used here.
        assertEquals(new TreeSet<>(Arrays.asList(group[0], group[2])), desk.groups);
        lightBox(settings, 1).performClick();
        // Unchecking is confirmed by the one-group list dropping mesh address 2. After that the
        // desk has no group left.
        waitFor(() -> !device.getOneGroupList().contains(DESK_MESH));
        assertTrue(desk.groups.isEmpty());
        // Done must not be pressed while a thread started from RemoteGroup1Fragment still runs, or
        // the save could miss its result.
        waitFor(() -> !listThreadRuns());

        settings.findViewById(R.id.done).performClick();
        // Only the lamp stays bound, so both of the remote's lists hold its address "1". The
        // lamp's remoteAddressList holds the remote's mesh address, and the desk's is empty.
        waitFor(() -> "[\"1\"]".equals(field("bind@x.y", remote, "oneGroupList")));
        assertEquals("[\"1\"]", field("bind@x.y", remote, "allGroupList"));
        assertEquals("[\"" + remote + "\"]", field("bind@x.y", LAMP_MESH, "remoteAddressList"));
        assertEquals("[]", field("bind@x.y", DESK_MESH, "remoteAddressList"));
        assertTrue(settings.isFinishing());
    }

    /**
     * Three remotes are added. The lamp sits at position 0 of the device list and the remotes
     * follow at 1 to 3.
     */
    @Test
    public void aLightTakesAtMostTwoRemotes() {
        DeviceCtrlActivity list = signInAndAddRemotes("limit@x.y", 3, "{}", LAMP + " Lamp 0x03 V2.0 1003");
        StandInMesh.Node lamp = StandInMesh.find(LAMP);
        // Binding to remote 1 and then remote 2 gives the lamp two groups each, four in all.
        for (int position = 1; position <= 2; position++) {
            final Device remote = DeviceMange.getInstance().getAllDevices().get(position);
            lightBox(openSettings(list, position), 0).performClick();
            waitFor(() -> remote.getAllGroupList().contains(LAMP_MESH));
        }
        RemoteSettingActivity third = openSettings(list, 3);
        lightBox(third, 0).performClick();
        // Remote 3 is refused. The toast starts with the light's name, the groups stay at four,
        // and none of them is group 0 of remote ...F4 (2 + i with i = 2).
        assertEquals("Lamp" + third.getString(R.string.upper_limit_reached), ShadowToast.getTextOfLatestToast());
        assertEquals(4, lamp.groups.size());
        assertFalse(lamp.groups.contains(StandInMesh.find(REMOTE.substring(0, 16) + 4).remoteGroups[0]));
    }

    /**
     * Renaming, choosing an icon and choosing a room each change the remote in the cloud's place
     * document. The home starts with the empty room "Hall" (group 32769).
     */
    @Test
    public void theRemoteIsRenamedGivenAnIconAndPutInARoom() throws Exception {
        RemoteSettingActivity settings = openSettings(signInAndAddRemotes("name@x.y", 1,
                "{\"groupsArray\":[{\"groupId\":32769,\"displayName\":\"Hall\",\"iconName\":\"r1\",\"bulbsArray\":[]}]}",
                LAMP + " Lamp 0x03 V2.0 1003"));
        final int remote = StandInMesh.find(REMOTE).address;
        EditText name = (EditText) settings.findViewById(R.id.remote_rename_edt_1);
        name.setText("Remote of the hall by the stairs");
        // A click on the root view commits the edited name; the first try is refused because the
        // name is too long.
        settings.findViewById(R.id.root_view_1).performClick();
        assertEquals(settings.getString(R.string.that_name_too_long), dialogMessage());
        // "Lamp" is already the name of a light, so it is refused as a name in use.
        name.setText("Lamp");
        settings.findViewById(R.id.root_view_1).performClick();
        assertEquals(settings.getString(R.string.same_name), dialogMessage());
        name.setText("Hall remote");
        settings.findViewById(R.id.root_view_1).performClick();
        assertEquals("Hall remote", ((TextView) settings.findViewById(R.id.title)).getText().toString());
        waitFor(() -> "Hall remote".equals(field("name@x.y", remote, "displayName"))); // each push in before the next is made

        settings.findViewById(R.id.device_icon_1).performClick();
        // next captures the IconActivity started from the settings page. Picking item 1 finishes
        // it and pushes the icon's name.
        IconActivity icons = next(settings, IconActivity.class);
        GridView grid = (GridView) icons.findViewById(R.id.icon_grid_view);
        String icon = ((Icon) grid.getAdapter().getItem(1)).getName();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_device_image).performClick();
        assertTrue(icons.isFinishing());
        waitFor(() -> icon.equals(field("name@x.y", remote, "icon")));

        settings.findViewById(R.id.remote_set_room_1).performClick();
        idle();
        ListView rooms = (ListView) settings.findViewById(R.id.select_room_listView);
        // Row 0 is the only room, "Hall". The first Done confirms the room choice and leaves the
        // settings page open.
        rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
        settings.findViewById(R.id.done).performClick();
        idle();
        assertEquals("Hall", ((TextView) settings.findViewById(R.id.remote_set_room_1)).getText().toString());

        settings.findViewById(R.id.done).performClick();
        // The rename and the icon were pushed on their own before; the room comes with a later push.
        waitFor(() -> place("name@x.y").getJSONArray("groupsArray").getJSONObject(0).getJSONArray("bulbsArray").length() > 0
                && "Hall remote".equals(field("name@x.y", remote, "displayName")) && icon.equals(field("name@x.y", remote, "icon")));
        // All three changes are in the cloud together: the name, the icon, and the remote's mesh
        // address as the first entry of Hall's bulbsArray.
        assertEquals("Hall remote", field("name@x.y", remote, "displayName"));
        assertEquals(icon, field("name@x.y", remote, "icon"));
        JSONObject hall = place("name@x.y").getJSONArray("groupsArray").getJSONObject(0);
        assertEquals(remote, hall.getJSONArray("bulbsArray").getJSONObject(0).getInt("deviceAddr"));
    }

    /**
     * Deleting the remote takes it out of the mesh, drops the lamp's groups and frees the group
     * ids. The ids go back to the user's "unallocated" pool, stored under the user name.
     */
    @Test
    public void deletingTheRemoteKicksItOutFreesItsLightsAndItsGroupIds() throws Exception {
        RemoteSettingActivity settings = openSettings(signInAndAddRemotes("gone@x.y", 1, "{}", LAMP + " Lamp 0x03 V2.0 1003"));
        final StandInMesh.Node lamp = StandInMesh.find(LAMP);
        final int remote = StandInMesh.find(REMOTE).address;
        final Device device = DeviceMange.getInstance().getDeviceByMesh(remote);
        lightBox(settings, 0).performClick();
        waitFor(() -> device.getAllGroupList().contains(LAMP_MESH));
        // A lamp bound to one remote sits in two of its groups.
        assertEquals(2, lamp.groups.size());

        settings.findViewById(R.id.delete_device_btn_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick(); // "OK"
        idleFor(1000);
        // The remote's node loses its mesh name, which means it was kicked out of the mesh.
        assertNull(StandInMesh.find(REMOTE).meshName);
        assertTrue(lamp.groups.isEmpty());
        assertTrue(settings.isFinishing());
        assertNull(DeviceMange.getInstance().getDeviceByMesh(remote));
        // The pool is read under "unallocated" plus the signed-in user name; the assert prints the
        // pool when it fails.
        String pool = SharedPreferencesUtil.queryValue("unallocated" + SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
        assertTrue(pool, pool.contains("GROUP0"));
        // field gives "null" when no entry has the address, so the remote's entry is gone from the
        // cloud while the lamp's remoteAddressList is empty.
        waitFor(() -> "[]".equals(field("gone@x.y", LAMP_MESH, "remoteAddressList"))
                && "null".equals(field("gone@x.y", remote, "displayName")));
        assertEquals("null", field("gone@x.y", remote, "displayName"));
    }

    /**
     * The delete must finish even when lights do not answer. Hall is out of range and known
     * offline, and desk still looks online but has lost its mesh.
     */
    @Test
    public void deletingTheRemoteGoesOnPastLightsThatCannotAnswer() throws Exception {
        RemoteSettingActivity settings = openSettings(signInAndAddRemotes("silent@x.y", 1, "{}", LAMP + " Lamp 0x03 V2.0 1003",
                DESK + " Desk 0x03 V2.0 1003", HALL + " Hall 0x03 V2.0 1003"));
        final Device device = DeviceMange.getInstance().getDeviceByMesh(StandInMesh.find(REMOTE).address);
        // Checking the unroomed group binds all three lights at once. The loop below idles in 500
        // ms steps until the fragment's threads are done.
        roomBox(settings).performClick(); // the lights without a room, all bound at once
        waitFor(() -> device.getAllGroupList().size() == 3);
        waitFor(() -> {
            idleFor(500);
            return !listThreadRuns();
        });
        // After 1.5 s out of range the hall light is expected to show as OFFLINE.
        StandInMesh.find(HALL).inRange = false;
        idleFor(1500);
        assertEquals(ConnectionStatus.OFFLINE, DeviceMange.getInstance().getDeviceByMesh(HALL_MESH).getConnectionStatus());
        StandInMesh.find(DESK).meshName = null; // reset by hand: still shown online, it answers no more

        settings.findViewById(R.id.delete_device_btn_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick(); // "OK"
        idle();
        CtrlDeviceHandler.queryDeviceGroup(DeviceMange.getInstance().getDeviceByMesh(LAMP_MESH)); // the lamp reports meanwhile
        // Ten seconds let the delete wait out the lights that never answer. The page still
        // finishes and the lamp's groups are cleared.
        idleFor(10000);
        assertTrue(settings.isFinishing());
        assertTrue(StandInMesh.find(LAMP).groups.isEmpty());
        // The cloud entries of the two silent lights are cleared all the same.
        waitFor(() -> "[]".equals(field("silent@x.y", HALL_MESH, "remoteAddressList"))
                && "[]".equals(field("silent@x.y", DESK_MESH, "remoteAddressList")));
    }

    /**
     * In the light's settings, key groups are chosen on a form and sent on Done: keys 1 and 3 give
     * the lamp groups 32897 and 32899. Saving again with key 1 unchecked leaves only 32899, and
     * the cloud's keyArray becomes [3].
     */
    @Test
    public void aLightJoinsAndLeavesTheKeyGroupsOnSave() throws Exception {
        DeviceCtrlActivity list = signInAndAddRemotes("keys@x.y", 1, "{}", LAMP + " Lamp 0x03 V2.0 1003");
        StandInMesh.Node lamp = StandInMesh.find(LAMP);
        DeviceCtrlActivity ctrl = openDevice(list, 0);
        ctrl.findViewById(R.id.setting).performClick();
        idle();
        ctrl.findViewById(R.id.setting_device_bind_layout).performClick();
        idle();
        ctrl.findViewById(R.id.key1_layout).performClick();
        ctrl.findViewById(R.id.key3_layout).performClick();
        ctrl.findViewById(R.id.done).performClick();
        assertEquals(ctrl.getString(R.string.bind_2_key_succ), dialogMessage());
        idleFor(1000);
        assertEquals(Arrays.asList(32897, 32899), Arrays.asList(lamp.groups.toArray()));

        // The success dialog is closed before the bind form is opened a second time.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idle();
        ctrl.findViewById(R.id.setting_device_bind_layout).performClick();
        idle();
        ctrl.findViewById(R.id.key1_layout).performClick();
        ctrl.findViewById(R.id.done).performClick();
        idleFor(1000);
        assertEquals(Arrays.asList(32899), Arrays.asList(lamp.groups.toArray()));
        waitFor(() -> "[3]".equals(field("keys@x.y", LAMP_MESH, "keyArray")));
    }

    /**
     * With only a light in the home, opening key binding shows the add_remote_first tip instead of
     * the form.
     */
    @Test
    public void keyBindingNeedsARemoteInTheHome() {
        MainActivity main = signIn("nokey@x.y", LAMP + " Lamp 0x03 V2.0 1003");
        DeviceCtrlActivity ctrl = openDevice(deviceList(main), 0);
        ctrl.findViewById(R.id.setting).performClick();
        idle();
        ctrl.findViewById(R.id.setting_device_bind_layout).performClick();
        idle();
        assertTrue(tipShown(ctrl.getString(R.string.add_remote_first)));
    }

    /**
     * Signs in with the lights (signInWithPlace), then adds factory-fresh remotes (REMOTE, then ...F3 and on; type 0xF2)
     * through the add-device screens: device list "+", remote, next, scan, done (the data file's factory-fresh nodes are
     * put out of range). Returns the device list it ends on.
     */
    private DeviceCtrlActivity signInAndAddRemotes(String email, int remotes, String placeJson, String... lights) {
        // The lights come through signInWithPlace with the given place JSON; the remotes are added
        // on top.
        MainActivity main = signInWithPlace(email, placeJson, lights);
        for (StandInMesh.Node node : StandInMesh.nodes()) {
            // &= keeps nodes that are already out of range out of range, and also takes out every
            // node without a mesh name. Only the remotes added next can then be found by the scan.
            node.inRange &= node.meshName != null;
        }
        for (int i = 0; i < remotes; i++) {
            // The address, name, type 0xF2 and the two version fields are given in the same
            // one-line form as the lights.
            StandInMesh.add(REMOTE.substring(0, 16) + (2 + i) + " Remote 0xF2 V1.0 2001");
        }
        DeviceCtrlActivity list = deviceList(main);
        list.findViewById(R.id.setting).performClick();
        SelectDeviceTypeActivity select = next(list, SelectDeviceTypeActivity.class);
        select.findViewById(R.id.select_type_remote).performClick();
        ConnectDeviceActivity connect = next(select, ConnectDeviceActivity.class);
        connect.findViewById(R.id.connect_next_btn).performClick();
        // The scan after Next is given 20 s of simulated time, and adding is given 1.5 s before
        // the mesh login is awaited.
        idleFor(20000);
        connect.findViewById(R.id.add_device_btn).performClick();
        idleFor(1500);
        waitForMeshLogin();
        // The add's push is in before the next job pushes, so that it cannot land after it.
        waitFor(() -> place(email).getJSONArray("bulbsArray").length() == lights.length + remotes);
        // The device list started from the connect screen is the one returned.
        return next(connect, DeviceCtrlActivity.class);
    }

    /** A device's control page: a long press on its cell in the device list. */
    private static DeviceCtrlActivity openDevice(DeviceCtrlActivity list, int position) {
        // getView with a null convertView builds a fresh cell for the position, so the cell need
        // not be on screen. The control page opens in the same activity, so that activity is
        // returned and then used as the control page.
        GridView grid = (GridView) list.findViewById(R.id.list_device);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_device_image).performLongClick();
        idle();
        return list;
    }

    /** The remote's control page (its cell is the last). */
    private static DeviceCtrlActivity openRemote(DeviceCtrlActivity list) {
        // The remote's cell is taken as the last one, at getCount() - 1.
        return openDevice(list, ((GridView) list.findViewById(R.id.list_device)).getAdapter().getCount() - 1);
    }

    /** The settings of the remote at the position in the device list (the last one): its control page's gear. */
    private static RemoteSettingActivity openSettings(DeviceCtrlActivity list) {
        return openSettings(list, ((GridView) list.findViewById(R.id.list_device)).getAdapter().getCount() - 1);
    }

    /**
     * The gear on the control page starts RemoteSettingActivity, which next captures; idle lets it
     * load its light list.
     */
    private static RemoteSettingActivity openSettings(DeviceCtrlActivity list, int position) {
        openDevice(list, position).findViewById(R.id.setting).performClick();
        RemoteSettingActivity settings = next(list, RemoteSettingActivity.class);
        idle();
        return settings;
    }

    /** The check box of the light at the position among the lights without a room (the last group of the list). */
    private static View lightBox(RemoteSettingActivity settings, int position) {
        // getChildView with a null convertView builds a new view for that child, whose check box
        // carries the click.
        ExpandableListView rooms = (ExpandableListView) settings.findViewById(R.id.remote_group1_setting_list_1);
        ExpandableListAdapter adapter = rooms.getExpandableListAdapter();
        return adapter.getChildView(adapter.getGroupCount() - 1, position, false, null, rooms)
                .findViewById(R.id.child_room_for_scense_check_sec);
    }

    /** The check box of the lights without a room (the last group of the list). */
    private static View roomBox(RemoteSettingActivity settings) {
        ExpandableListView rooms = (ExpandableListView) settings.findViewById(R.id.remote_group1_setting_list_1);
        ExpandableListAdapter adapter = rooms.getExpandableListAdapter();
        return adapter.getGroupView(adapter.getGroupCount() - 1, false, null, rooms).findViewById(R.id.room_for_scense_check);
    }

    /** Whether a thread that a check in the remote's light list started is still alive. */
    private static boolean listThreadRuns() {
        // Scans the stack of every live thread for a frame of the fragment. startsWith also
        // matches its nested and anonymous classes, whose names begin with the fragment's name and
        // a '$'.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(RemoteGroup1Fragment.class.getName())) return true;
            }
        }
        return false;
    }

    /** Whether XlinkUtils.shortTips shows the text (in a window of its own). */
    private static boolean tipShown(String text) {
        // Looks at the root view of every window. A tip counts only when that root is itself a
        // TextView with exactly the text.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window instanceof TextView && text.equals(((TextView) window).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static String dialogMessage() {
        // Reads the second message line of the latest dialog; it throws if no dialog has been
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_seceond_msg)).getText().toString();
    }

    /** The place document of the user's home in the cloud. */
    private static JSONObject place(String email) throws JSONException {
        // The user's first home is taken, and its property string is parsed as the place document.
        int home = new JSONArray(cloud.homes(email)).getJSONObject(0).getInt("id");
        return new JSONObject(cloud.property(home));
    }

    /** A field of the device at the mesh address in the cloud's place document, as text; "null" when there is none. */
    private static String field(String email, int mesh, String name) throws JSONException {
        // Searches bulbsArray in order for the entry whose deviceAddr equals the mesh address. opt
        // returns null for a missing key, and String.valueOf turns it into "null".
        JSONArray bulbs = place(email).getJSONArray("bulbsArray");
        for (int i = 0; i < bulbs.length(); i++) {
            if (bulbs.getJSONObject(i).getInt("deviceAddr") == mesh) {
                return String.valueOf(bulbs.getJSONObject(i).opt(name));
            }
        }
        return "null";
    }

    /** Drags the bar to the progress and lets go. */
    private static void slide(DeviceCtrlActivity ctrl, int id, int progress) {
        SeekBar bar = (SeekBar) ctrl.findViewById(id);
        // setProgress alone fires only onProgressChanged, so the listener's start and stop calls
        // around it make the sequence a real drag gives.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /** Lifts a finger at the right edge of the colour wheel: pure red. */
    private static void touchWheel(DeviceCtrlActivity ctrl, int id) {
        View wheel = ctrl.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at twice the width and half the height. With a 100 × 80 wheel
        // that is (200, 40), past the right edge at mid-height.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth() * 2, wheel.getHeight() / 2f, 0));
        idle();
    }
}
