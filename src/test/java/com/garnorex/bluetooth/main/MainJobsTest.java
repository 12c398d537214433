package com.garnorex.bluetooth.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.home.HomeFragment;
import com.garnorex.bluetooth.ui.room.RoomActivity;
import com.garnorex.bluetooth.ui.room.RoomListFragment;
import com.garnorex.bluetooth.ui.scene.SceneFragment;
import com.garnorex.bluetooth.ui.setting.SettingFragment;
import com.garnorex.bluetooth.ui.scene.AddSceneActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.telink.bluetooth.light.StandInMesh;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: tabs and mesh connection, home-page shortcuts, homes, invitations, notifications. */
public class MainJobsTest extends AppTest {
    private static final String LAMP = "02:4D:00:00:08:01 Lamp 0x03 V2.0 1003", SPOT = "02:4D:00:00:08:02 Spot 0x12 V2.0 1012",
            REMOTE = "02:4D:00:00:08:03 Remote 0xF1 V2.1 10F1";
    private static final int LOUNGE = 32769, REMOTE_THIRD_GROUP = 32772;
    /** Lounge (the lamp) and the scene Evening (the spot at 40 % red), both on the home page. */
    private static final String PLACE = "{\"groupsArray\":[{\"groupId\":" + LOUNGE + ",\"displayName\":\"Lounge\","
            + "\"iconName\":\"livingroom\",\"showOnHomeScreen\":true,\"bulbsArray\":[{\"deviceAddr\":1}]}],"
            + "\"sceneArray\":[{\"sceneId\":1,\"name\":\"Evening\",\"iconName\":\"goout\",\"isTimer\":false,\"state\":true,"
            + "\"showOnHomeScreen\":true,\"actionArray\":[{\"bright\":0.4,\"bulbIsOn\":true,\"color\":\"#FF0000\","
            + "\"bulb\":{\"deviceAddr\":2}}]}]}";

    @Test
    public void startsConnectsSwitchesTabsAndAsksBeforeLeaving() {
        MainActivity main = signIn("start@mail.test", LAMP, SPOT);
        node(LAMP).on = false;
        node(SPOT).brightness = 40;
        node(SPOT).temperature = 70;
        idleFor(2100); // the next online-status report
        GridView grid = homeGrid(main);
        Device lamp = DeviceMange.getInstance().getDeviceByMesh(1), spot = DeviceMange.getInstance().getDeviceByMesh(2);
        assertEquals(icon(lamp).getStatusOff(), image(grid, 0));
        assertEquals(icon(spot).getStatusOn(), image(grid, 1));
        assertEquals(40, spot.getBrightness());
        assertEquals(70, spot.getTemperature());

        Object[][] tabs = {{R.id.tab_room, RoomListFragment.class}, {R.id.tab_scene, SceneFragment.class},
                {R.id.tab_setting, SettingFragment.class}, {R.id.tab_home, HomeFragment.class}};
        for (Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            idle();
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(tab[1], page.getClass());
            assertTrue(page.getView().isShown());
        }

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(main.getString(R.string.exit), ((TextView) ask.findViewById(R.id.dialog_seceond_msg)).getText().toString());
        ask.findViewById(R.id.dialog_confirm).performClick(); // "cancel"
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void switchesLightsRoomsRemoteGroupsAndScenesFromTheHomePage() {
        long t0 = System.currentTimeMillis();
        MainActivity main = signInWithPlace("cells@mail.test", PLACE, LAMP, SPOT, REMOTE);
        System.out.println("TIME signIn " + (System.currentTimeMillis() - t0));
        node(LAMP).groups.add(LOUNGE);
        node(SPOT).groups.add(REMOTE_THIRD_GROUP);
        node(SPOT).scenes.put(1, new byte[]{40, 0, (byte) 0xFF, 0, 0, 0});
        SharedPreferencesUtil.keepShared("bind_remote3", "[32770,32771," + REMOTE_THIRD_GROUP + "]");
        GridView grid = homeGrid(main); // Evening, Lounge, Lamp, Spot, Remote, "+"

        tap(grid, 2);
        assertFalse(node(LAMP).on);
        idleFor(3500); // the lamp's state comes back
        tap(grid, 1); // Lounge is off now: on
        assertTrue(node(LAMP).on);
        idleFor(3500);
        tap(grid, 1);
        assertFalse(node(LAMP).on);

        System.out.println("TIME rooms " + (System.currentTimeMillis() - t0));
        tap(grid, 4);
        assertFalse(node(SPOT).on);
        tap(grid, 4);
        assertTrue(node(SPOT).on);

        tap(grid, 0);
        assertEquals(40, node(SPOT).brightness);
        assertEquals(0xFF0000, node(SPOT).color);
        assertEquals("Evening", NotifyManage.getIns().getTreeNodes().get(0).msgs.get(0).getName());

        System.out.println("TIME scene " + (System.currentTimeMillis() - t0));
        longPress(grid, 2);
        Intent control = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceCtrlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(1, ((Device) control.getSerializableExtra("EXTRA_POJO")).getMeshAddress());
        longPress(grid, 1);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(LOUNGE, ((Room) room.getSerializableExtra("EXTRA_DATA")).getRoomId());
        longPress(grid, 0);
        Intent scene = shadowOf(main).getNextStartedActivity();
        assertEquals(AddSceneActivity.class.getName(), scene.getComponent().getClassName());
        System.out.println("TIME end " + (System.currentTimeMillis() - t0));
        assertEquals("Evening", ((Scene) scene.getSerializableExtra("EXTRA_DATA")).getName());
    }

    private static StandInMesh.Node node(String line) {
        return StandInMesh.find(line.substring(0, 17));
    }

    private static GridView homeGrid(MainActivity main) {
        idle();
        return (GridView) main.findViewById(R.id.shortcut_gridView);
    }

    private static void tap(GridView grid, int position) {
        grid.getChildAt(position).findViewById(R.id.item_device_image).performClick();
        idle();
    }

    private static void longPress(GridView grid, int position) {
        grid.getChildAt(position).findViewById(R.id.item_device_image).performLongClick();
        idle();
    }

    private static com.garnorex.ble.library.bean.Icon icon(Object item) {
        return IconManage.getInstance().getIconHomeByName(((Device) item).getIconName(), item);
    }

    private static int image(GridView grid, int position) {
        return shadowOf(((ImageView) grid.getChildAt(position).findViewById(R.id.item_device_image)).getDrawable())
                .getCreatedFromResId();
    }
}
