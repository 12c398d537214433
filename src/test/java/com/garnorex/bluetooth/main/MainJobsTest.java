/*
 * Robolectric tests that drive the main screen end to end against the `cloud` backend and the
 * StandInMesh nodes inherited from AppTest. They cover the tabs and the mesh status reports,
 * switching lights, rooms, remote groups and scenes from the home grid, and adding and removing
 * shortcuts. They also cover moving to a shared home, pending invitations, the update prompt, the
 * scene-run notes and the first-run guide. Each test signs in through AppTest, then advances the
 * main looper with idle or idleFor, or polls with waitFor until the app's asynchronous cloud and
 * mesh work has landed. The private helpers at the end locate grid cells, list rows and popups,
 * and read what they show.
 */
package com.garnorex.bluetooth.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.NotifyMsg;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.ota.HTTPUtils;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.NotifyActivity;
import com.garnorex.bluetooth.ui.account.AccountManageActivity;
import com.garnorex.bluetooth.ui.account.LoginActivity;
import com.garnorex.bluetooth.ui.home.AddShortCutActivity;
import com.garnorex.bluetooth.ui.home.HomeFragment;
import com.garnorex.bluetooth.ui.home.ManageShortcutActivity;
import com.garnorex.bluetooth.ui.places.ZoneShareActivity;
import com.garnorex.bluetooth.ui.room.RoomActivity;
import com.garnorex.bluetooth.ui.room.RoomListFragment;
import com.garnorex.bluetooth.ui.scene.AddSceneActivity;
import com.garnorex.bluetooth.ui.scene.SceneFragment;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.garnorex.bluetooth.ui.setting.ManageHomeActivity;
import com.garnorex.bluetooth.ui.setting.SettingFragment;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.StandInMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: tabs and mesh connection, home-page shortcuts, homes, invitations, notifications. */
public class MainJobsTest extends AppTest {
    /**
     * Each line is registered with StandInMesh by the AppTest sign-in helpers; node() looks a
     * light up by its first 17 characters, so lines must stay unique in that prefix. PORCH is
     * joined only to the cabin's mesh, in shareCabin.
     */
    private static final String LAMP = "02:4D:00:00:08:01 Lamp 0x03 V2.0 1003", SPOT = "02:4D:00:00:08:02 Spot 0x12 V2.0 1012",
            REMOTE = "02:4D:00:00:08:03 Remote 0xF1 V2.1 10F1", PORCH = "02:4D:00:00:08:11 Porch 0x03 V2.0 1003";
    /**
     * Mesh name and password of the cabin home that shareCabin creates and StandInMesh.add puts
     * the porch light on.
     */
    private static final String CABIN_MESH = "CabinMesh01", CABIN_PASSWORD = "246810";
    /**
     * LOUNGE is the group id used for Lounge in PLACE and also for Deck in the cabin's document.
     * REMOTE_THIRD_GROUP is the last entry written to the "bind_remote3" preference in the
     * home-page test.
     */
    private static final int LOUNGE = 32769, REMOTE_THIRD_GROUP = 32772;
    /** Lounge (the lamp) and the scene Evening (the spot at 40 % red), both on the home page. */
    private static final String PLACE = "{\"groupsArray\":[{\"groupId\":" + LOUNGE + ",\"displayName\":\"Lounge\","
            + "\"iconName\":\"livingroom\",\"showOnHomeScreen\":true,\"bulbsArray\":[{\"deviceAddr\":1}]}],"
            + "\"sceneArray\":[{\"sceneId\":1,\"name\":\"Evening\",\"iconName\":\"goout\",\"isTimer\":false,\"state\":true,"
            + "\"showOnHomeScreen\":true,\"actionArray\":[{\"bright\":0.4,\"bulbIsOn\":true,\"color\":\"#FF0000\","
            + "\"bulb\":{\"deviceAddr\":2}}]}]}";

    /**
     * With no place document the home grid holds only the lights, lamp at 0 and spot at 1, so
     * their icons show each node's on state after the 2.1 s wait. The tab loop ends on the home
     * tab, so the screen is back where it started before the back key is sent. The back key must
     * raise the exit question instead of finishing the activity.
     */
    @Test
    public void startsConnectsSwitchesTabsAndAsksBeforeLeaving() {
        MainActivity main = signIn("start@mail.test", LAMP, SPOT);
        node(LAMP).on = false;
        node(SPOT).brightness = 40;
        node(SPOT).temperature = 70;
        // The StandInMesh changes above are only seen by the app through a status report, so the
        // assertions below need this wait.
        idleFor(2100); // the next online-status report
        GridView grid = homeGrid(main);
        Device lamp = DeviceMange.getInstance().getDeviceByMesh(1), spot = DeviceMange.getInstance().getDeviceByMesh(2);
        assertEquals(icon(lamp).getStatusOff(), image(grid, 0));
        assertEquals(icon(spot).getStatusOn(), image(grid, 1));
        assertEquals(40, spot.getBrightness());
        assertEquals(70, spot.getTemperature());

        Object[][] tabs = {{R.id.tab_room, RoomListFragment.class}, {R.id.tab_scene, SceneFragment.class},
                {R.id.tab_setting, SettingFragment.class}, {R.id.tab_home, HomeFragment.class}};
        // Each click must swap the fragment in fragment_container to the matching class and leave
        // its view visible.
        for (Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            idle();
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(tab[1], page.getClass());
            assertTrue(page.getView().isShown());
        }

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The exit question is taken as the most recently created dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(main.getString(R.string.exit), ((TextView) ask.findViewById(R.id.dialog_seceond_msg)).getText().toString());
        ask.findViewById(R.id.dialog_confirm).performClick(); // "cancel"
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
    }

    /**
     * Tapping a light cell toggles that node. Tapping the room cell toggles every light in the
     * group; three taps on Lounge leave the lamp off. Tapping the remote cell toggles the spot,
     * because the spot joins the group stored third under "bind_remote3". The scene tap should
     * apply PLACE's action to the spot: bright 0.4 reads back as 40 and "#FF0000" as 0xFF0000, and
     * the run is logged as the first notification. Long presses open each item's own screen with
     * the item as an extra.
     */
    @Test
    public void switchesLightsRoomsRemoteGroupsAndScenesFromTheHomePage() {
        MainActivity main = signInWithPlace("cells@mail.test", PLACE, LAMP, SPOT, REMOTE);
        node(LAMP).groups.add(LOUNGE);
        node(SPOT).groups.add(REMOTE_THIRD_GROUP);
        // The spot is given a stored scene 1 so the mesh holds Evening for it, not only the place
        // document.
        node(SPOT).scenes.put(1, new byte[]{40, 0, (byte) 0xFF, 0, 0, 0});
        SharedPreferencesUtil.keepShared("bind_remote3", "[32770,32771," + REMOTE_THIRD_GROUP + "]");
        idleFor(10000); // the login's status reports are over: the lamp reports its own changes
        GridView grid = homeGrid(main); // Evening, Lounge, Lamp, Spot, Remote, "+"
        Device lamp = DeviceMange.getInstance().getDeviceByMesh(1);

        // Position 2 is the Lamp cell; the icon must follow the node's new state straight after
        // the tap.
        tap(grid, 2);
        assertFalse(node(LAMP).on);
        assertEquals(icon(lamp).getStatusOff(), image(grid, 2));
        tap(grid, 2);
        assertTrue(node(LAMP).on);
        assertEquals(icon(lamp).getStatusOn(), image(grid, 2));
        tap(grid, 1); // Lounge off
        assertFalse(node(LAMP).on);
        tap(grid, 1); // and on again
        assertTrue(node(LAMP).on);
        tap(grid, 1);
        assertFalse(node(LAMP).on);
        tap(grid, 4);
        assertFalse(node(SPOT).on);
        tap(grid, 4);
        assertTrue(node(SPOT).on);

        tap(grid, 0);
        assertEquals(40, node(SPOT).brightness);
        assertEquals(0xFF0000, node(SPOT).color);
        assertEquals("Evening", NotifyManage.getIns().getTreeNodes().get(0).msgs.get(0).getName());
        // Each long press is checked with getNextStartedActivity, which consumes the intent, so
        // the three checks must keep this order.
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
        assertEquals("Evening", ((Scene) scene.getSerializableExtra("EXTRA_DATA")).getName());
    }

    /**
     * Every showOnHomeScreen flag in PLACE is turned off first, so the grid starts as Lamp, Spot,
     * "+" and "+" sits at position 2. The flow adds Lounge from the room page and Evening from the
     * scene page. On the device page, in edit mode, it drops Spot from the selected list. That
     * must leave the cloud's place document showing [Evening, Lamp, Lounge] and the local copies
     * agreeing after a reload.
     */
    @Test
    public void addsShortcutsOnTheirPagesAndRemovesThemOnMyHomepage() {
        String place = PLACE.replace("\"showOnHomeScreen\":true", "\"showOnHomeScreen\":false");
        MainActivity main = signInWithPlace("shortcuts@mail.test", place, LAMP, SPOT);
        // The current home's cloud id is kept in preferences under Constant.DEVICE_ID;
        // waitForCloud reads that home's property document.
        final int home = Integer.parseInt(SharedPreferencesUtil.queryValue(Constant.DEVICE_ID));
        tap(homeGrid(main), 2); // "+" after Lamp and Spot
        AddShortCutActivity add = next(main, AddShortCutActivity.class);
        add.findViewById(R.id.add_shortcut_room).performClick();
        ManageShortcutActivity page = next(add, ManageShortcutActivity.class);
        row(page, R.id.manage_shortcut_unselect_listview1, 0).findViewById(R.id.manage_shortcut_rightviwe).performClick(); // Lounge
        page.findViewById(R.id.title_back).performClick();
        add.findViewById(R.id.add_shortcut_scene).performClick();
        page = next(add, ManageShortcutActivity.class);
        row(page, R.id.manage_shortcut_unselect_listview1, 0).findViewById(R.id.manage_shortcut_rightviwe).performClick(); // Evening
        // The scene page is not closed with title_back here: tapping add_shortcut_device on the
        // add screen still reaches the next started activity.
        add.findViewById(R.id.add_shortcut_device).performClick();
        page = next(add, ManageShortcutActivity.class);
        page.findViewById(R.id.title_bar_right).performClick(); // edit
        idle();
        row(page, R.id.manage_shortcut_select_listview, 1).findViewById(R.id.manage_shortcut_left_img).performClick(); // Spot
        idleFor(1000);
        waitForCloud(home, "[Evening, Lamp, Lounge]");
        requestsAnswered(); // each page pushed: every push is in before My homepage pushes
        // Reloading from local storage shows that the changes were saved on the phone, not only
        // held in memory.
        RoomManage.getInstance().reloadLocalData(); // saved on the phone as well
        SceneManage.getInstance().reloadLocalData();
        DeviceMange.getInstance().reloadLocalData();
        assertTrue(RoomManage.getInstance().getRoomById(LOUNGE).isShowOnHome() && SceneManage.getInstance().get(0).isShowOnHome());
        assertFalse(DeviceMange.getInstance().getDeviceByMesh(2).isShowOnHome());

        main.findViewById(R.id.tab_setting).performClick();
        idle();
        main.findViewById(R.id.setting_homepage_layout).performClick();
        // My homepage lists Evening, Lounge and Lamp. Removing row 1 (Lounge) moves Lamp up to row
        // 1, and then removing row 0 (Evening) leaves only Lamp, which is what the cloud must end
        // up with.
        ActivityController<ManageHomeActivity> myHomepage = open(main, ManageHomeActivity.class);
        assertEquals(3, ((ListView) myHomepage.get().findViewById(R.id.shortcut_listView)).getCount()); // Evening, Lounge, Lamp
        row(myHomepage.get(), R.id.shortcut_listView, 1).findViewById(R.id.manage_shortcut_rightviwe).performClick();
        idle();
        row(myHomepage.get(), R.id.shortcut_listView, 0).findViewById(R.id.manage_shortcut_rightviwe).performClick();
        idle();
        myHomepage.get().findViewById(R.id.back).performClick();
        // Back only finishes the activity; the controller drives the pause, stop and destroy
        // callbacks that Robolectric does not run on finish.
        myHomepage.pause().stop().destroy();
        waitForCloud(home, "[Lamp]");
    }

    @Test
    public void switchesToAnotherHomeAndItsMesh() {
        MainActivity main = signInWithCabin("switch@mail.test", "cabin1@mail.test");
        main.findViewById(R.id.title_home).performClick();
        // The popup is looked up before idle so its window is the latest one; the idle then lets
        // the list lay out its rows.
        ListView homes = (ListView) popup().findViewById(R.id.select_home_listView);
        idle();
        homes.performItemClick(homes.getChildAt(1), 1, 1); // the cabin, after the user's own home
        final Device stored = DeviceMange.getInstance().getDeviceByMesh(1);
        // The cabin's document, fetched anew, replaces the stored lights (offline until reported): in before the login.
        waitFor(() -> DeviceMange.getInstance().getDeviceByMesh(1) != stored);
        idleFor(1500); // the mesh login moves
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Device porch = DeviceMange.getInstance().getDeviceByMesh(1);
                return porch != null && "Porch".equals(porch.getName()) && porch.getConnectionStatus() == ConnectionStatus.ON;
            }
        });
        // Dusk, Deck and Porch come from the cabin's document that shareCabin put into the cloud.
        GridView grid = homeGrid(main); // Dusk, Deck, Porch
        assertEquals(main.getString(R.string.other_family, "cabin1@mail.test"),
                ((TextView) main.findViewById(R.id.title_home)).getText().toString());
        assertEquals("Dusk", name(grid, 0));
        assertEquals("Deck", name(grid, 1));
        assertEquals("Porch", name(grid, 2));
        tap(grid, 2);
        assertFalse(node(PORCH).on);
        assertTrue(node(LAMP).on);
    }

    @Test
    public void sendsALoggedInUserWithoutAHomeToLogin() {
        SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, "homeless@mail.test");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(main.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.destroy(); // right after onCreate, as the system does with a screen finished there
    }

    @Test
    public void offersAPendingInvitationOnStartToDenyOrAccept() {
        signIn("guest@mail.test", LAMP);
        requestsAnswered(); // else the first screen's share list may already hold the invitation
        int cabin = shareCabin("guest@mail.test", "cabin2@mail.test");
        MainActivity main = start(MainActivity.class);
        Dialog offer = invitation(main);
        assertEquals("cabin2@mail.test", ((TextView) offer.findViewById(R.id.dialog_msg1)).getText().toString());
        offer.findViewById(R.id.dialog_negative_btn).performClick(); // deny
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.shares("guest@mail.test").contains("\"state\":\"deny\"");
            }
        });
        assertEquals(1, PlaceManage.getPlaceManage().getPlaces().size());

        cloud.call("cabin2@mail.test", "POST", "/v2/share/device",
                "{\"share_mode\":\"email\",\"user\":\"guest@mail.test\",\"device_id\":" + cabin + "}");
        main = start(MainActivity.class);
        invitation(main).findViewById(R.id.dialog_positive_btn).performClick(); // accept
        // Taken right after the accept click, the latest dialog is the loading dialog, which must
        // be gone once the place is added.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlaceManage.getPlaceManage().getPlaces().size() == 2 && !loading.isShowing();
            }
        });
        assertEquals(CABIN_MESH, PlaceManage.getPlaceManage().getPlaces().get(1).getMeshName());
        assertTrue(cloud.homes("guest@mail.test").contains("\"id\":" + cabin));
    }

    @Test
    public void promptsForAnUpdateOnlyWhenANewerVersionIsOut() {
        cloud.setAppVersion("1.0", ""); // the version this app is
        try {
            signIn("update@mail.test", LAMP);
            requestsAnswered(); // the first screen's check, made while 1.0 is the newest
            cloud.setAppVersion("1.1", "Faster scenes");
            start(MainActivity.class);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            List<String> prompts = new ArrayList<>();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only AlertDialogs count: the invitation and loading dialogs are plain Dialogs
                // and are skipped.
                if (dialog instanceof AlertDialog) prompts.add(((TextView) shadowOf((AlertDialog) dialog).getView()).getText().toString());
            }
            assertEquals(1, prompts.size());
            assertTrue(prompts.get(0).endsWith("v1.1\nFaster scenes"));
        } finally {
            cloud.setAppVersion("", "");
        }
    }

    @Test
    public void listsSceneRunsByDayAndClearsThem() {
        MainActivity main = signInWithPlace("notes@mail.test", PLACE, LAMP, SPOT);
        NotifyMsg yesterday = new NotifyMsg();
        yesterday.setName("Morning");
        yesterday.setImage("goout");
        yesterday.setMsg(main.getString(R.string.execute));
        // The multiplication is done in long through the trailing 1000L, giving 86 400 000 ms.
        yesterday.setTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        NotifyManage.getIns().addNotifyMsg(yesterday);
        tap(homeGrid(main), 0); // runs Evening

        main.findViewById(R.id.tab_scene).performClick();
        idle();
        main.findViewById(R.id.setting).performClick();
        NotifyActivity notes = next(main, NotifyActivity.class);
        ExpandableListAdapter days = ((ExpandableListView) notes.findViewById(R.id.notify_listView)).getExpandableListAdapter();
        assertEquals(2, days.getGroupCount());
        assertEquals("Evening", ((NotifyMsg) days.getChild(0, 0)).getName());
        assertEquals("Morning", ((NotifyMsg) days.getChild(1, 0)).getName());
        notes.findViewById(R.id.done).performClick(); // clear
        assertEquals(0, days.getGroupCount());

        main.findViewById(R.id.tab_room).performClick();
        idle();
        main.findViewById(R.id.setting).performClick();
        notes = next(main, NotifyActivity.class);
        assertEquals(0, ((ExpandableListView) notes.findViewById(R.id.notify_listView)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void settingsTabOpensAccountMyHomepageDevicesAndSharing() {
        MainActivity main = signIn("settings@mail.test", LAMP);
        main.findViewById(R.id.tab_setting).performClick();
        idle();
        Object[][] rows = {{R.id.setting_account_layout, AccountManageActivity.class, R.string.account_manage_title},
                {R.id.setting_homepage_layout, ManageHomeActivity.class, R.string.my_homepage_title},
                {R.id.setting_device_layout, DeviceCtrlActivity.class, R.string.device_manage_title},
                {R.id.setting_share_layout, ZoneShareActivity.class, R.string.zone_share_title}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            @SuppressWarnings("unchecked")
            Activity screen = next(main, (Class<Activity>) row[1]);
            idle();
            assertTrue(texts(screen.getWindow().getDecorView()).contains(main.getString((Integer) row[2])));
        }
    }

    @Test
    public void firstRunGuideShowsOnceAndGoesOnATap() {
        MainActivity main = signIn("guide@mail.test", LAMP);
        idleFor(200);
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        View guide = content.getChildAt(1);
        assertEquals(2, texts(guide).size()); // one tip over the home page's "+", one over the settings tab
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertEquals(1, content.getChildCount());

        MainActivity again = start(MainActivity.class);
        idleFor(200);
        assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
    }

    /** Signs in and accepts, on the invitation offered at the next start, a share of another user's home, the cabin. */
    private MainActivity signInWithCabin(String email, String owner) {
        signIn(email, LAMP);
        // The share is made only after the first screen's requests are in, so the invitation is
        // offered at the following start.
        requestsAnswered();
        shareCabin(email, owner);
        MainActivity main = start(MainActivity.class);
        invitation(main).findViewById(R.id.dialog_positive_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlaceManage.getPlaceManage().getPlaces().size() == 2;
            }
        });
        return main;
    }

    /** The owner's home "cabin" (mesh CABIN_MESH: the light Porch, the room Deck, the scene Dusk), shared by e-mail. */
    private static int shareCabin(String guest, String owner) {
        cloud.register(owner, "owner", PASSWORD);
        int cabin = cloud.addHome(owner, HttpAgent.PRODUCT_ID, CABIN_MESH, CABIN_PASSWORD);
        StandInMesh.add(PORCH + " " + CABIN_MESH + " " + CABIN_PASSWORD + " 1");
        cloud.call(owner, "PUT", "/v2/device/" + cabin + "/property", "{\"placeName\":\"Cabin\",\"lastUseDate\":"
                + "\"2024-01-01 10:00:00\",\"adminBean\":{\"emailAddress\":\"" + owner + "\",\"username\":\"" + owner + "\"},"
                + "\"bulbsArray\":[{\"deviceAddr\":1,\"displayName\":\"Porch\",\"showOnHome\":true,\"bulbType\":3}],"
                + "\"groupsArray\":[{\"groupId\":32769,\"displayName\":\"Deck\",\"iconName\":\"livingroom\","
                + "\"showOnHomeScreen\":true,\"bulbsArray\":[{\"deviceAddr\":1}]}],\"sceneArray\":[{\"sceneId\":1,"
                + "\"name\":\"Dusk\",\"iconName\":\"goout\",\"state\":true,\"showOnHomeScreen\":true,\"actionArray\":[]}]}");
        cloud.call(owner, "POST", "/v2/share/device",
                "{\"share_mode\":\"email\",\"user\":\"" + guest + "\",\"device_id\":" + cabin + "}");
        return cabin;
    }

    /** Waits until the requests the app has made so far are answered (cloud and version check), as they are before a user's next step. */
    private static void requestsAnswered() {
        // The sets of requests still in flight are read by reflection, from HttpAgent's instance
        // queue and HTTPUtils' static requestQueue.
        final Set<?> cloudRequests = ReflectionHelpers.getField(ReflectionHelpers.getField(HttpAgent.Instance(), "queue"), "mCurrentRequests");
        final Set<?> checks = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(HTTPUtils.class, "requestQueue"), "mCurrentRequests");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each set is read while holding its own lock, so the check does not race the
                // threads that add and remove requests.
                synchronized (cloudRequests) {
                    synchronized (checks) {
                        return cloudRequests.isEmpty() && checks.isEmpty();
                    }
                }
            }
        });
    }

    /** The invitation the main screen offers once the share list is in. */
    private static Dialog invitation(MainActivity main) {
        // Waits for a showing dialog that has a positive button, which tells the invitation apart
        // from other dialogs such as the exit question.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_positive_btn) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Names shown on the home page according to the home's place document in the cloud, sorted. */
    private static void waitForCloud(final int home, final String names) {
        // Collects, across lights, rooms and scenes, the names whose home-page flag is true, sorts
        // them and compares List.toString output, e.g. "[Evening, Lamp, Lounge]". A missing
        // document or array counts as not yet matching, or as empty.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String property = cloud.property(home);
                if (property == null) return false;
                JSONObject place = new JSONObject(property);
                List<String> shown = new ArrayList<>();
                String[][] parts = {{"bulbsArray", "displayName", "showOnHome"}, {"groupsArray", "displayName", "showOnHomeScreen"},
                        {"sceneArray", "name", "showOnHomeScreen"}};
                for (String[] part : parts) {
                    JSONArray items = place.optJSONArray(part[0]);
                    for (int i = 0; items != null && i < items.length(); i++) {
                        if (items.getJSONObject(i).optBoolean(part[2])) shown.add(items.getJSONObject(i).getString(part[1]));
                    }
                }
                Collections.sort(shown);
                return shown.toString().equals(names);
            }
        });
    }

    /**
     * Asserts that the next started intent targets cls, then builds that activity from it through
     * create, start and resume, and returns the controller so the caller can end its lifecycle.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /**
     * getChildAt counts visible children, so position matches the adapter position only while the
     * list is scrolled to its top; the idle first lets the list lay out.
     */
    private static View row(Activity activity, int listId, int position) {
        idle();
        return ((ListView) activity.findViewById(listId)).getChildAt(position);
    }

    /**
     * The last view in WindowManagerGlobal's list is the most recently added window, here the
     * home-select popup.
     */
    private static View popup() {
        idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /**
     * Walks the tree depth first and collects the text of every shown TextView, including
     * subclasses such as Button, in layout order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.item_device_name)).getText().toString();
    }

    /**
     * For LAMP the key is "02:4D:00:00:08:01", the text before the first space.
     */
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

    /**
     * The item is cast to Device for its icon name but passed on unchanged.
     */
    private static com.garnorex.ble.library.bean.Icon icon(Object item) {
        return IconManage.getInstance().getIconHomeByName(((Device) item).getIconName(), item);
    }

    /**
     * Returns the resource id the cell's drawable was created from, which the tests compare with
     * the icon's on and off images.
     */
    private static int image(GridView grid, int position) {
        return shadowOf(((ImageView) grid.getChildAt(position).findViewById(R.id.item_device_image)).getDrawable())
                .getCreatedFromResId();
    }
}
