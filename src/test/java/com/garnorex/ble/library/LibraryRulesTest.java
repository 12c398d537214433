/*
 * Checks rules of the BLE library that the app's screens rely on: how XlinkUtils decodes group
 * replies and repeat-day bytes, how a new Room picks its group id from the stored GROUP_ID_RECORD,
 * from the rooms already held and around the remotes' range, how mesh ids, remote slots and icon
 * lists are handed out, and how notifications are regrouped by day after a restart. The tests
 * share singleton managers and preferences through AppTest, so each allocation step first sets or
 * deletes the record it depends on.
 */
package com.garnorex.ble.library;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.GroupNumb;
import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.bean.NotifyMsg;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.ble.library.manage.RemoteManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The library rules the jobs rest on. */
public class LibraryRulesTest extends AppTest {

    /**
     * Each group comes low byte first: 0x01 then 0x80 gives 0x8001.
     */
    @Test
    public void decodesGroupRepliesAndWeekdayBits() {
        // a light's EVENT_GET_GROUP params: a (low, high) pair per group, (0xFF, 0xFF) when it holds none
        assertEquals(Arrays.asList(0x8001, 0x8029), XlinkUtils.getLightGroups(new byte[]{0x01, (byte) 0x80, 0x29, (byte) 0x80}));
        assertEquals(Collections.emptyList(), XlinkUtils.getLightGroups(new byte[]{(byte) 0xFF, (byte) 0xFF}));

        // the days a scene timer repeats: bit 0 Sunday, bits 1..6 Monday..Saturday, toggled row by row as
        // SelectSceneTimeFragment does (rows 1..7 = Monday..Sunday)
        byte workDay = 0;
        // row % 7 maps rows 1..5 to bits 1..5 (row 7, Sunday, would map to bit 0). Each pass flips
        // the bit from its current value, so the result is bits 1..5 set: 0b0111110, which is
        // 0x3E.
        for (int row = 1; row <= 5; row++) {
            workDay = XlinkUtils.setByteBit(row % 7, workDay, !XlinkUtils.readFlagsBit(workDay, row % 7));
        }
        assertEquals(0x3E, workDay);
        assertEquals("Monday to Friday", XlinkUtils.weekToString(workDay));
        // Clearing bit 3 (Wednesday) leaves 0x36, listed below as Mon Tue Thu Fri.
        workDay = XlinkUtils.setByteBit(3, workDay, false);
        assertFalse(XlinkUtils.readFlagsBit(workDay, 3));
        // Setting a bit that is already set keeps it set.
        assertTrue(XlinkUtils.readFlagsBit(XlinkUtils.setByteBit(6, (byte) 0x7F, true), 6));
        assertEquals("Mon Tue Thu Fri", XlinkUtils.weekToString(workDay));
        // 0x41 is bit 0 (Sunday) plus bit 6 (Saturday), listed Saturday first.
        assertEquals("Sat Sun", XlinkUtils.weekToString((byte) 0x41));
        assertEquals("Every day", XlinkUtils.weekToString((byte) 0x7F));
        // No bits set means the timer runs once and does not repeat.
        assertEquals("Once", XlinkUtils.weekToString((byte) 0));
    }

    @Test
    public void allocatesRoomGroupIdsPastTheRemoteRanges() {
        Room kitchen = new Room();
        // The first room in an empty store gets the first group id, 0x8001.
        assertEquals(0x8001, kitchen.roomId);
        kitchen.setRoomId(0x8005);
        RoomManage.getInstance().add(kitchen);
        // without a record the highest room id is continued
        SharedPreferencesUtil.deleteValue(Constant.GROUP_ID_RECORD);
        // The highest room id, 0x8005, plus one.
        assertEquals(0x8006, new Room().roomId);
        // 0x8011..0x8028 belong to the remotes' groups
        SharedPreferencesUtil.keepShared(Constant.GROUP_ID_RECORD, 0x8010);
        Room hall = new Room();
        // The next id after the record, 0x8011, falls in the remotes' range, so allocation jumps
        // past it to 0x8029.
        assertEquals(0x8029, hall.roomId);
        RoomManage.getInstance().add(hall);
        // an id a room holds is stepped over
        SharedPreferencesUtil.keepShared(Constant.GROUP_ID_RECORD, 0x8028);
        // 0x8029 is held by the hall, so the next free id is 0x802A.
        assertEquals(0x802A, new Room().roomId);
        SharedPreferencesUtil.keepShared(Constant.GROUP_ID_RECORD, 0x8080);
        assertEquals(0x8085, new Room().roomId);
        SharedPreferencesUtil.keepShared(Constant.GROUP_ID_RECORD, 0x80FE);
        // Past the top of the range the ids wrap to 0x8001, and the record is moved to the id
        // handed out.
        assertEquals(0x8001, new Room().roomId);
        assertEquals(0x8001, SharedPreferencesUtil.queryIntValue(Constant.GROUP_ID_RECORD).intValue());
        // nor is an id a room holds handed out after the wrap or a skip, nor a remote's after a step over
        for (int held : new int[]{0x8001, 0x8010, 0x8085}) {
            Room room = new Room();
            room.setRoomId(held);
            RoomManage.getInstance().add(room);
        }
        SharedPreferencesUtil.keepShared(Constant.GROUP_ID_RECORD, 0x80FE);
        // After the wrap, 0x8001 is now held, so 0x8002.
        assertEquals(0x8002, new Room().roomId);
        SharedPreferencesUtil.keepShared(Constant.GROUP_ID_RECORD, 0x8080);
        // 0x8085 is held, so the next one, 0x8086.
        assertEquals(0x8086, new Room().roomId);
        SharedPreferencesUtil.keepShared(Constant.GROUP_ID_RECORD, 0x800F);
        // 0x8010 is held, 0x8011..0x8028 are the remotes', and 0x8029 is the hall's, which leaves
        // 0x802A.
        assertEquals(0x802A, new Room().roomId);
    }

    @Test
    public void handsOutNoMeshIdPastSixtyThree() {
        ArrayList<Device> devices = new ArrayList<>();
        // Fills every mesh id from 1 to 0x3F, so none is left free.
        for (int mesh = 1; mesh <= 0x3F; mesh++) {
            Device device = new Device();
            device.setMeshAddress(mesh);
            devices.add(device);
        }
        DeviceMange.getInstance().addDevices(devices, false);
        assertEquals(-1, DeviceMange.getInstance().getNextMeshId());
        // -1 signals no free id; the overload taking a start value gives the same answer.
        assertEquals(-1, DeviceMange.getInstance().getNextMeshId(10));
    }

    @Test
    public void keepsARemotesSlotWhenItIsAddedAgain() {
        Device remote = new Device();
        remote.setMeshAddress(9);
        GroupNumb slot = RemoteManage.getInstance().addRemote(remote);
        // Adding the same remote again returns the slot it already holds, not a new one.
        assertEquals(slot, RemoteManage.getInstance().addRemote(remote));
    }

    @Test
    public void listsTheRemoteIconForRemotesOnly() {
        Icon remote = IconManage.getInstance().getIconByName("remote", null);
        assertFalse(IconManage.getInstance().getDeviceIcons().contains(remote));
        assertTrue(IconManage.getInstance().getRemoteIcons().contains(remote));
    }

    @Test
    public void keepsNotificationsGroupedByDay() throws Exception {
        // The four messages are 1, 1, 3 and 9 days old; the 9-day-old one is not among the days
        // listed after the restart.
        NotifyManage.getIns().init();
        NotifyManage.getIns().addNotifyMsg(message("Evening", 1, 20));
        NotifyManage.getIns().addNotifyMsg(message("Reading", 1, 8));
        NotifyManage.getIns().addNotifyMsg(message("Party", 3, 21));
        NotifyManage.getIns().addNotifyMsg(message("Holiday", 9, 10));

        // a new process: the stored messages of the last days, newest day first and newest message first
        newProcess();
        NotifyManage.getIns().init();
        // Evening (20:00) comes before Reading (08:00) on the same day because newer messages are
        // listed first.
        assertEquals(Arrays.asList("Yesterday: Evening Reading", dayName(3) + ": Party"), tree());

        // a scene run today, recorded as SceneFragment does
        NotifyMsg today = message("Morning", 0, 0);
        // The time is replaced by the current time, so this message lands in the Today group.
        today.setTime(System.currentTimeMillis());
        NotifyManage.getIns().addNotifyMsg(today);
        assertEquals(Arrays.asList("Today: Morning", "Yesterday: Evening Reading", dayName(3) + ": Party"), tree());
        assertEquals("Executed", NotifyManage.getIns().getTreeNodes().get(0).msgs.get(0).getMsg());
    }

    private static NotifyMsg message(String scene, int daysAgo, int hour) {
        // Only the day and the hour are set; the minutes keep the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        NotifyMsg msg = new NotifyMsg();
        msg.setImage("moon");
        msg.setTime(calendar.getTimeInMillis());
        msg.setName(scene);
        msg.setMsg("Executed");
        return msg;
    }

    private static String dayName(int daysAgo) {
        // Days older than yesterday are named by their date in yyyy.MM.dd form, so the expected
        // label is built the same way.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        return new java.text.SimpleDateFormat("yyyy.MM.dd").format(calendar.getTime());
    }

    /** The notification screen's groups: "day: scene scene ...". */
    private static List<String> tree() {
        List<String> groups = new ArrayList<>();
        for (NotifyManage.TreeNode node : NotifyManage.getIns().getTreeNodes()) {
            StringBuilder group = new StringBuilder(node.getName()).append(":");
            for (NotifyMsg msg : node.msgs) group.append(' ').append(msg.getName());
            groups.add(group.toString());
        }
        return groups;
    }

    @Test
    public void findsARoomByAFieldAnEarlierRoomLeavesEmpty() {
        // This room's name is never set, so the lookup by name must pass over it and still find
        // the hall.
        RoomManage.getInstance().add(new Room()); // not named yet
        Room hall = new Room();
        hall.name = "Hall";
        RoomManage.getInstance().add(hall);
        assertTrue(RoomManage.getInstance().contains("name", "Hall"));
        assertEquals(hall, RoomManage.getInstance().get("name", "Hall"));
    }
}
