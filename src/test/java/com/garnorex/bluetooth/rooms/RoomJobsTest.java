package com.garnorex.bluetooth.rooms;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.telink.bluetooth.light.StandInMesh;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rooms jobs: rooms are mesh groups of the stand-in mesh. */
public class RoomJobsTest extends AppTest {
    private static final int LOUNGE = 32769;
    private static final String[] LIGHTS = {"02:4D:00:00:02:01 Lamp 0x03 V2.0 1003",
            "02:4D:00:00:02:02 Spot 0x03 V2.0 1003", "02:4D:00:00:02:03 Desk 0x03 V2.0 1003",
            "02:4D:00:00:02:04 Shelf 0x03 V2.0 1003"};

    @Test
    public void switchesARoomFromTheRoomsTab() {
        MainActivity main = homeWithLounge("rooms1@mail.test");
        GridView grid = roomsTab(main);
        Room lounge = RoomManage.getInstance().getRoomById(LOUNGE);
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

    /** A home with lights at mesh addresses 1..4; 1 and 2 make up the room "Lounge" (group LOUNGE). */
    private MainActivity homeWithLounge(String email) {
        MainActivity main = signInWithPlace(email, "{\"groupsArray\":[{\"groupId\":" + LOUNGE + ",\"displayName\":\"Lounge\","
                + "\"iconName\":\"livingroom\",\"bulbsArray\":[{\"deviceAddr\":1},{\"deviceAddr\":2}]}]}", LIGHTS);
        light(1).groups.add(LOUNGE);
        light(2).groups.add(LOUNGE);
        return main;
    }

    private static StandInMesh.Node light(int address) {
        return StandInMesh.find(LIGHTS[address - 1].substring(0, 17));
    }

    private static GridView roomsTab(MainActivity main) {
        main.findViewById(R.id.tab_room).performClick();
        idleFor(100);
        return (GridView) main.findViewById(R.id.list_room);
    }

    private static int image(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.item_device_image)).getDrawable()).getCreatedFromResId();
    }
}
