package com.garnorex.bluetooth.remotes;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.adddevice.ConnectDeviceActivity;
import com.garnorex.bluetooth.ui.adddevice.SelectDeviceTypeActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.telink.bluetooth.light.StandInMesh;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote jobs: a remote's three groups controlled from the phone, lights bound to it, its settings and delete. */
public class RemoteJobsTest extends AppTest {
    private static final String LAMP = "02:4D:00:00:05:01", DESK = "02:4D:00:00:05:02", REMOTE = "02:4D:00:00:05:F2";

    @Test
    public void eachTabDrivesItsGroupAndShowsItsStoredStateWhenReopened() {
        DeviceCtrlActivity list = signInAndAddRemote("tabs@x.y", LAMP + " Lamp 0x03 V2.0 1003", DESK + " Desk 0x03 V2.0 1003");
        int[] group = StandInMesh.find(REMOTE).remoteGroups;
        StandInMesh.Node lamp = StandInMesh.find(LAMP), desk = StandInMesh.find(DESK);
        lamp.groups.add(group[0]);
        desk.groups.add(group[1]);
        lamp.groups.add(group[2]);
        desk.groups.add(group[2]);
        DeviceCtrlActivity ctrl = openRemote(list);

        slide(ctrl, R.id.light_bright_1, 45);
        slide(ctrl, R.id.light_temp_1, 30);
        touchWheel(ctrl, R.id.rgb_view_1);
        assertEquals(50, lamp.brightness);
        assertEquals(30, lamp.temperature);
        assertEquals(0xFF0000, lamp.color);
        assertEquals(100, desk.brightness);

        ctrl.findViewById(R.id.group_sec).performClick();
        idle();
        slide(ctrl, R.id.light_bright_2, 15);
        assertEquals(20, desk.brightness);
        assertEquals(50, lamp.brightness);

        ctrl.findViewById(R.id.group_dauble).performClick();
        idle();
        ctrl.findViewById(R.id.light_img_3).performClick();
        idle();
        assertFalse(lamp.on);
        assertFalse(desk.on);

        ctrl.findViewById(R.id.group_first).performClick();
        idle();
        assertFalse(ctrl.findViewById(R.id.light_bright_1).isEnabled());
        ctrl.findViewById(R.id.light_img_1).performClick();
        idle();
        assertTrue(lamp.on);
        assertFalse(desk.on);

        ctrl.findViewById(R.id.back).performClick();
        idle();
        ctrl = openRemote(list);
        assertTrue(ctrl.findViewById(R.id.light_bright_1).isEnabled());
        assertEquals(50, ((SeekBar) ctrl.findViewById(R.id.light_bright_1)).getProgress());
        ctrl.findViewById(R.id.group_sec).performClick();
        idle();
        assertFalse(ctrl.findViewById(R.id.light_bright_2).isEnabled());
    }

    /**
     * Signs in with the lights, then adds a factory-fresh remote (REMOTE, type 0xF2) through the add-device screens:
     * device list "+", remote, next, scan, done (the data file's factory-fresh nodes are put out of range). Returns the
     * device list it ends on.
     */
    private DeviceCtrlActivity signInAndAddRemote(String email, String... lights) {
        MainActivity main = signIn(email, lights);
        for (StandInMesh.Node node : StandInMesh.nodes()) {
            node.inRange &= node.meshName != null;
        }
        StandInMesh.add(REMOTE + " Remote 0xF2 V1.0 2001");
        main.findViewById(R.id.tab_setting).performClick();
        idle();
        main.findViewById(R.id.setting_device_layout).performClick();
        DeviceCtrlActivity list = next(main, DeviceCtrlActivity.class);
        idle();
        list.findViewById(R.id.setting).performClick();
        SelectDeviceTypeActivity select = next(list, SelectDeviceTypeActivity.class);
        select.findViewById(R.id.select_type_remote).performClick();
        ConnectDeviceActivity connect = next(select, ConnectDeviceActivity.class);
        connect.findViewById(R.id.connect_next_btn).performClick();
        idleFor(17000);
        connect.findViewById(R.id.add_device_btn).performClick();
        idleFor(1500);
        assertTrue(DeviceMange.getInstance().isLogin());
        return next(connect, DeviceCtrlActivity.class);
    }

    /** The remote's control page: a long press on its cell (the last) in the device list. */
    private static DeviceCtrlActivity openRemote(DeviceCtrlActivity list) {
        GridView grid = (GridView) list.findViewById(R.id.list_device);
        int last = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.item_device_image).performLongClick();
        idle();
        return list;
    }

    /** Drags the bar to the progress and lets go. */
    private static void slide(DeviceCtrlActivity ctrl, int id, int progress) {
        SeekBar bar = (SeekBar) ctrl.findViewById(id);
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
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth() * 2, wheel.getHeight() / 2f, 0));
        idle();
    }
}
