package com.garnorex.bluetooth.devices;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlFragment;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.StandInMesh;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device jobs: add lights and remotes, the device list, one light's control and settings, firmware update. */
public class DeviceJobsTest extends AppTest {
    private static final String LAMP = "02:4D:00:00:01:01", DESK = "02:4D:00:00:01:02";

    @Test
    public void deviceListShowsStatesATapSwitchesALongPressOpensTheControl() {
        MainActivity main = signIn("list@x.y", LAMP + " Lamp 0x03 V2.0 1003", DESK + " Desk 0x12 V2.0 1012");
        DeviceCtrlActivity list = deviceList(main);
        assertEquals("Lamp", name(list, 0));
        assertEquals(ConnectionStatus.ON, DeviceMange.getInstance().getDeviceByMesh(1).getConnectionStatus());

        cell(list, 0).performClick();
        idleFor(3500);
        assertFalse(StandInMesh.find(LAMP).on);
        Device lamp = DeviceMange.getInstance().getDeviceByMesh(1);
        assertEquals(ConnectionStatus.OFF, lamp.getConnectionStatus());

        cell(list, 1).performLongClick();
        idle();
        assertEquals("Desk", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertTrue(list.getSupportFragmentManager().findFragmentByTag(DeviceCtrlFragment.class.getName()).isVisible());
    }

    /** The settings tab's device management: DeviceCtrlActivity on its list. */
    private DeviceCtrlActivity deviceList(MainActivity main) {
        main.findViewById(R.id.tab_setting).performClick();
        idle();
        main.findViewById(R.id.setting_device_layout).performClick();
        DeviceCtrlActivity list = next(main, DeviceCtrlActivity.class);
        idle();
        return list;
    }

    /** A fresh cell of the device grid at the position, wired as the grid wires its own. */
    private static View cell(DeviceCtrlActivity list, int position) {
        GridView grid = (GridView) list.findViewById(R.id.list_device);
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_device_image);
    }

    private static String name(DeviceCtrlActivity list, int position) {
        GridView grid = (GridView) list.findViewById(R.id.list_device);
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_device_name)).getText().toString();
    }
}
