/*
 * Drives the room jobs through the app's screens: switching a room from the rooms tab, controlling
 * lights on a room's page, and creating, editing and deleting rooms. Results are checked in the
 * StandInMesh nodes' groups and state, in RoomManage and in the cloud's groupsArray.
 * homeWithLounge builds every home with four lights, of which 1 and 2 form "Lounge", and sets that
 * room both in the place document and in the nodes' groups. Activities are started through open,
 * which builds them with Robolectric controllers and keeps the controllers in shown, so a test can
 * pause, resume or stop them as the system would. GraphicsMode NATIVE draws real bitmaps, so a
 * swatch's pixel can be read.
 */
package com.garnorex.bluetooth.rooms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.common.IconActivity;
import com.garnorex.bluetooth.ui.room.AddRoomActivity;
import com.garnorex.bluetooth.ui.room.RoomActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.telink.bluetooth.light.StandInMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rooms jobs: rooms are mesh groups of the stand-in mesh. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomJobsTest extends AppTest {
    /**
     * The same group id names the Lounge in the place JSON and in the nodes' groups.
     */
    private static final int LOUNGE = 32769;
    /**
     * Holds only the activities started through open; main is not in it, which is why open checks
     * containsKey before pausing.
     */
    private final Map<Activity, ActivityController<?>> shown = new HashMap<>();
    /**
     * Each entry starts with a 17-character address, which light(n) cuts out of entry n - 1.
     * Lights 1 to 4 are these entries in order.
     */
    private static final String[] LIGHTS = {"02:4D:00:00:02:01 Lamp 0x03 V2.0 1003",
            "02:4D:00:00:02:02 Spot 0x03 V2.0 1003", "02:4D:00:00:02:03 Desk 0x03 V2.0 1003",
            "02:4D:00:00:02:04 Shelf 0x03 V2.0 1003"};

    @Test
    public void switchesARoomFromTheRoomsTab() {
        MainActivity main = homeWithLounge("rooms1@mail.test");
        GridView grid = roomsTab(main);
        Room lounge = RoomManage.getInstance().getRoomById(LOUNGE);
        // The first click switches the whole Lounge off: lights 1 and 2 go off, light 3 outside it
        // stays on, and the cell shows the icon's off resource.
        grid.getChildAt(0).performClick();
        idleFor(1500);
        assertFalse(light(1).on);
        assertFalse(light(2).on);
        assertTrue(light(3).on);
        assertEquals(IconManage.getInstance().getIconByName(lounge.icon.getName(), lounge).getStatusOff(), image(grid.getChildAt(0)));
        grid.getChildAt(0).performClick();
        idleFor(1500);
        assertTrue(light(1).on && light(2).on);
        assertEquals(IconManage.getInstance().getIconByName(lounge.icon.getName(), lounge).getStatusOn(), image(grid.getChildAt(0)));
    }

    @Test
    public void controlsTheLightsOnARoomsPage() {
        RoomActivity page = loungePage(homeWithLounge("rooms2@mail.test"));
        GridView grid = (GridView) page.findViewById(R.id.list_device);
        // The three cells are the room itself at 0, then light 1 at 1 and light 2 at 2, as the
        // clicks below show.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(0).performClick();
        idleFor(1500);
        assertFalse(light(1).on || light(2).on);
        assertTrue(light(3).on);
        grid.getChildAt(0).performClick();
        idleFor(1500);
        assertTrue(light(1).on && light(2).on);
        // A single light is given 3.5 s; only light 2 goes off.
        grid.getChildAt(2).performClick();
        idleFor(3500);
        assertTrue(light(1).on);
        assertFalse(light(2).on);
        grid.getChildAt(1).performLongClick();
        Intent control = shadowOf(page).getNextStartedActivity();
        assertEquals(DeviceCtrlActivity.class.getName(), control.getComponent().getClassName());
        // A long press on cell 1 starts the control page for mesh address 1, passed as the
        // serialized Device in "EXTRA_POJO".
        assertEquals(1, ((Device) control.getSerializableExtra("EXTRA_POJO")).getMeshAddress());
    }

    @Test
    public void dimsTintsAndColoursAWholeRoom() {
        RoomActivity page = loungePage(homeWithLounge("rooms3@mail.test"));
        ((GridView) page.findViewById(R.id.list_device)).getChildAt(0).performLongClick();
        idle();
        ((SeekBar) page.findViewById(R.id.light_bright)).setProgress(45);
        ((SeekBar) page.findViewById(R.id.light_temp)).setProgress(30);
        ImageView swatch = (ImageView) ((ViewGroup) page.findViewById(R.id.imgs_layout)).getChildAt(2);
        swatch.performClick();
        idle();
        // The swatch's colour is read from its bitmap at (10, 10), with & 0xFFFFFF dropping the
        // alpha byte, so it can be compared with a light's RGB.
        int colour = ((BitmapDrawable) swatch.getDrawable()).getBitmap().getPixel(10, 10) & 0xFFFFFF;
        for (int address = 1; address <= 2; address++) {
            // As on the remote page, progress 45 is expected as brightness 50. Light 3, outside
            // the room, keeps brightness 100 and white.
            assertEquals(50, light(address).brightness);
            assertEquals(30, light(address).temperature);
            assertEquals(colour, light(address).color);
        }
        assertEquals(100, light(3).brightness);
        assertEquals(0xFFFFFF, light(3).color);
        page.findViewById(R.id.light_img).performClick();
        idleFor(1500);
        assertFalse(light(1).on || light(2).on);
        assertTrue(light(3).on);
        page.findViewById(R.id.light_img).performClick();
        idleFor(1500);
        // Off and on again keeps the brightness and temperature the room had been given.
        for (int address = 1; address <= 2; address++) {
            assertTrue(light(address).on);
            assertEquals(50, light(address).brightness);
            assertEquals(30, light(address).temperature);
        }
    }

    @Test
    public void createsARoom() throws Exception {
        MainActivity main = homeWithLounge("rooms4@mail.test");
        // Cell 0 is the Lounge and cell 1 the add cell.
        roomsTab(main).getChildAt(1).performClick();
        AddRoomActivity add = open(main, AddRoomActivity.class);
        ((EditText) add.findViewById(R.id.room_edit_name)).setText("Study");
        String icon = pickIcon(add, 3);
        ListView lights = (ListView) add.findViewById(R.id.list_device);
        // The form lists only lights without a room, here lights 3 and 4.
        assertEquals(2, lights.getChildCount());
        lights.getChildAt(0).performClick();
        lights.getChildAt(1).performClick();
        add.findViewById(R.id.done).performClick();
        idleFor(3000);
        assertTrue(add.isFinishing());
        // The new room is the second one in RoomManage, index 1, after the Lounge.
        Room study = RoomManage.getInstance().get(1);
        assertEquals("Study", study.name);
        assertEquals(icon, study.icon.getName());
        assertEquals(Arrays.asList(3, 4), study.deviceListId);
        assertTrue(light(3).groups.contains(study.roomId) && light(4).groups.contains(study.roomId));
        assertFalse(light(1).groups.contains(study.roomId));
        // cloudRoom waits until the pushed room with this id and name appears in the cloud.
        JSONObject pushed = cloudRoom(study.roomId, "Study");
        assertEquals("Study", pushed.getString("displayName"));
        assertEquals(icon, pushed.getString("iconName"));
        assertEquals(2, pushed.getJSONArray("bulbsArray").length());
    }

    @Test
    public void editsARoom() throws Exception {
        RoomActivity page = loungePage(homeWithLounge("rooms5@mail.test"));
        page.findViewById(R.id.setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_view).performClick();
        AddRoomActivity edit = open(page, AddRoomActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.room_edit_name);
        assertEquals("Lounge", name.getText().toString());
        name.setText("Den");
        String icon = pickIcon(edit, 5);
        ListView lights = (ListView) edit.findViewById(R.id.list_device);
        // When editing, the form lists all four lights in order. Clicking rows 1 and 2 unchecks
        // light 2 and checks light 3, so the room ends up with lights 1 and 3.
        assertEquals(4, lights.getChildCount());
        lights.getChildAt(1).performClick();
        lights.getChildAt(2).performClick();
        edit.findViewById(R.id.done).performClick();
        idleFor(4000);
        assertTrue(edit.isFinishing());
        // The form has finished, so the room page is resumed; it shows the new name and three
        // cells, the room and its two lights.
        back(page);
        assertEquals("Den", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(3, ((GridView) page.findViewById(R.id.list_device)).getChildCount());
        Room den = RoomManage.getInstance().getRoomById(LOUNGE);
        assertEquals("Den", den.name);
        assertEquals(icon, den.icon.getName());
        assertEquals(Arrays.asList(1, 3), den.deviceListId);
        assertTrue(light(1).groups.contains(LOUNGE) && light(3).groups.contains(LOUNGE));
        assertFalse(light(2).groups.contains(LOUNGE));
        JSONObject pushed = cloudRoom(LOUNGE, "Den");
        assertEquals("Den", pushed.getString("displayName"));
        assertEquals(2, pushed.getJSONArray("bulbsArray").length());
    }

    @Test
    public void deletesARoom() throws Exception {
        RoomActivity page = loungePage(homeWithLounge("rooms6@mail.test"));
        page.findViewById(R.id.setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_view).performClick();
        TextView sure = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel);
        // The confirming button is dialog_cancel, checked here by its text.
        assertEquals(page.getString(R.string.definite_text), sure.getText().toString());
        light(1).inRange = false; // misses the first command, hears the resent one
        sure.performClick();
        // The user leaves the app and comes back while the lights are cleared.
        shown.get(page).pause().stop().restart().start().resume();
        idleFor(500);
        light(1).inRange = true;
        idleFor(1000);
        assertTrue(page.isFinishing());
        shown.get(page).pause().stop().destroy(); // as the system does with a finished page
        idleFor(1500);
        // The room is gone from RoomManage, from both lights' groups and, in the end, from the
        // cloud's groupsArray.
        assertNull(RoomManage.getInstance().getRoomById(LOUNGE));
        assertTrue(light(1).groups.isEmpty() && light(2).groups.isEmpty());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new JSONObject(cloud.property(homeId())).getJSONArray("groupsArray").length() == 0;
            }
        });
    }

    @Test
    public void refusesAnEmptyTooLongOrTakenNameAndAnEmptyRoom() {
        MainActivity main = homeWithLounge("rooms7@mail.test");
        roomsTab(main).getChildAt(1).performClick();
        AddRoomActivity add = open(main, AddRoomActivity.class);
        EditText name = (EditText) add.findViewById(R.id.room_edit_name);
        // An empty name gives a toast; a name that is too long gives a dialog.
        add.findViewById(R.id.done).performClick();
        assertEquals(add.getString(R.string.enter_room_name), ShadowToast.getTextOfLatestToast());
        name.setText("Salle de séjour du rez-de-chaussée");
        add.findViewById(R.id.done).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seceond_msg);
        assertEquals(add.getString(R.string.that_name_too_long), message.getText().toString());
        // Row 0 is light 3, the first light without a room.
        View desk = ((ListView) add.findViewById(R.id.list_device)).getChildAt(0);
        desk.performClick();
        name.setText("Lounge");
        // "Lounge" is taken, so after 3 s the form is still open, no room was added and light 3
        // got no group.
        add.findViewById(R.id.done).performClick();
        idleFor(3000);
        assertFalse(add.isFinishing());
        assertEquals(1, RoomManage.getInstance().size());
        assertTrue(light(3).groups.isEmpty());
        // The second click unchecks the light, so a free name with no light checked gives the
        // select_device toast.
        desk.performClick();
        name.setText("Study");
        add.findViewById(R.id.done).performClick();
        assertEquals(add.getString(R.string.select_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retriesALightUntilItsGroupReplyConfirmsIt() {
        MainActivity main = homeWithLounge("rooms8@mail.test");
        roomsTab(main).getChildAt(1).performClick();
        AddRoomActivity add = open(main, AddRoomActivity.class);
        ((EditText) add.findViewById(R.id.room_edit_name)).setText("Study");
        ListView lights = (ListView) add.findViewById(R.id.list_device);
        lights.getChildAt(0).performClick();
        lights.getChildAt(1).performClick();
        // Light 3 misses the first command. After 2 s the form is still open and light 4 has no
        // group, so light 4 waits until light 3 is confirmed.
        light(3).inRange = false;
        add.findViewById(R.id.done).performClick();
        idleFor(2000);
        assertFalse(add.isFinishing());
        assertTrue(light(4).groups.isEmpty());
        light(3).inRange = true;
        // Once light 3 is back in range, both lights end up in the room and the form finishes.
        idleFor(3000);
        assertTrue(add.isFinishing());
        Room study = RoomManage.getInstance().get(1);
        assertEquals(Arrays.asList(3, 4), study.deviceListId);
        assertTrue(light(3).groups.contains(study.roomId) && light(4).groups.contains(study.roomId));
    }

    @Test
    public void deletesARoomWithAnOfflineLightAfterAWarning() throws Exception {
        MainActivity main = homeWithLounge("rooms9@mail.test");
        // Seven seconds out of range are given for light 2 to show as offline before the delete.
        light(2).inRange = false;
        idleFor(7000);
        RoomActivity page = loungePage(main);
        page.findViewById(R.id.setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_view).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.had_offline_device), ((TextView) warning.findViewById(R.id.dialog_msg)).getText().toString());
        // dialog_cancel confirms the warning and the delete goes on.
        warning.findViewById(R.id.dialog_cancel).performClick();
        idleFor(500);
        // While the page waits on the offline light, another light answers a group query and the lights' status comes in.
        CtrlDeviceHandler.queryDeviceGroup(DeviceMange.getInstance().getDeviceByMesh(3));
        CtrlDeviceHandler.onlineStatus(1, 1000);
        // The page finishes and the Lounge is gone; only light 1, the one in range, is checked for
        // empty groups.
        idleFor(4500);
        assertTrue(page.isFinishing());
        assertNull(RoomManage.getInstance().getRoomById(LOUNGE));
        assertTrue(light(1).groups.isEmpty());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new JSONObject(cloud.property(homeId())).getJSONArray("groupsArray").length() == 0;
            }
        });
    }

    /** A home with lights at mesh addresses 1..4; 1 and 2 make up the room "Lounge" (group LOUNGE). */
    private MainActivity homeWithLounge(String email) {
        // The room is written into the place JSON and into the nodes' groups, so the app and the
        // mesh agree from the start.
        MainActivity main = signInWithPlace(email, "{\"groupsArray\":[{\"groupId\":" + LOUNGE + ",\"displayName\":\"Lounge\","
                + "\"iconName\":\"livingroom\",\"bulbsArray\":[{\"deviceAddr\":1},{\"deviceAddr\":2}]}]}", LIGHTS);
        light(1).groups.add(LOUNGE);
        light(2).groups.add(LOUNGE);
        return main;
    }

    /** The rooms tab's long press on the lounge opens its page. */
    private RoomActivity loungePage(MainActivity main) {
        roomsTab(main).getChildAt(0).performLongClick();
        return open(main, RoomActivity.class);
    }

    /** Shows the activity that from started, pausing from first as the system does. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // Fails if the last started intent is for another class. The opener is paused only when it
        // is tracked in shown, and setup takes the new activity through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        if (shown.containsKey(from)) shown.get(from).pause();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shown.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Back on the activity once the one it opened has finished. */
    private void back(Activity activity) {
        // Resumes a page paused by open once the activity started from it has finished.
        shown.get(activity).resume();
        idle();
    }

    /** Picks the icon at the position on the icon page opened from the room form; returns its name. */
    private String pickIcon(AddRoomActivity form, int position) {
        form.findViewById(R.id.room_addicon_btn).performClick();
        IconActivity icons = open(form, IconActivity.class);
        // The icon cell is found by its tag, which holds its position. The name returned is that
        // of the device icon at the same position in IconManage.
        icons.findViewById(R.id.icon_grid_view).findViewWithTag(position).performClick();
        assertTrue(icons.isFinishing());
        back(form);
        return IconManage.getInstance().getDeviceIcons().get(position).getName();
    }

    private static int homeId() {
        // The home id is the DEVICE_ID stored at sign-in.
        return Integer.parseInt(SharedPreferencesUtil.queryValue(Constant.DEVICE_ID));
    }

    /** The room (group) as the cloud stand-in holds it once the app has pushed it under the name (the home had it before). */
    private static JSONObject cloudRoom(final int groupId, final String name) throws Exception {
        // The one-element array carries the match out of the anonymous Callable. optJSONArray
        // gives null while groupsArray is missing, and when several entries match, the last one
        // wins.
        final JSONObject[] room = new JSONObject[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray rooms = new JSONObject(cloud.property(homeId())).optJSONArray("groupsArray");
                for (int i = 0; rooms != null && i < rooms.length(); i++) {
                    JSONObject candidate = rooms.getJSONObject(i);
                    if (candidate.getInt("groupId") == groupId && name.equals(candidate.getString("displayName"))) room[0] = candidate;
                }
                return room[0] != null;
            }
        });
        return room[0];
    }

    private static StandInMesh.Node light(int address) {
        // The first 17 characters of the entry are the node's address.
        return StandInMesh.find(LIGHTS[address - 1].substring(0, 17));
    }

    private static GridView roomsTab(MainActivity main) {
        main.findViewById(R.id.tab_room).performClick();
        // 100 ms let the tab switch settle before the room grid is read.
        idleFor(100);
        return (GridView) main.findViewById(R.id.list_room);
    }

    private static int image(View cell) {
        // Gives the resource id the cell's drawable was made from, to compare with an icon's on or
        // off resource.
        return shadowOf(((ImageView) cell.findViewById(R.id.item_device_image)).getDrawable()).getCreatedFromResId();
    }
}
