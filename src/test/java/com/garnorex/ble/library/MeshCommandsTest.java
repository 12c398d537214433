/*
 * Sends each mesh command through CtrlDeviceHandler and TelinkLightService to the nodes registered
 * in StandInMesh, then checks the state those nodes end in. Before each test, logIn registers two
 * nodes on one mesh name, connects to it with the same parameters MainActivity.autoConnect uses,
 * and collects every EVENT_GET_GROUP and EVENT_GET_SCENE notification into replies. The idle()
 * calls from AppTest let queued work and replies run to completion before anything is asserted.
 * The tests address first as mesh address 1 and second as 2.
 */
package com.garnorex.ble.library;

import android.graphics.Color;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.service.TelinkLightService;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.MyApplication;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LeAutoConnectParameters;
import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Parameters;
import com.telink.bluetooth.light.StandInMesh;
import com.telink.util.Event;
import com.telink.util.EventListener;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mesh commands, sent through CtrlDeviceHandler and TelinkLightService to the logged-in stand-in mesh. */
public class MeshCommandsTest extends AppTest {
    private StandInMesh.Node first, second;
    /** Notifications of the lights, as the app's screens receive them. */
    private final List<NotificationInfo> replies = new ArrayList<>();

    @Before
    public void logIn() {
        first = StandInMesh.add("02:4D:00:00:01:01 Desk 0x03 V2.0 1003 meshA 123456 1");
        second = StandInMesh.add("02:4D:00:00:01:02 Hall 0x03 V2.0 1003 meshA 123456 2");
        // as MainActivity.autoConnect does
        LeAutoConnectParameters connectParams = Parameters.createAutoConnectParameters();
        connectParams.setMeshName("meshA");
        connectParams.setPassword("123456");
        connectParams.autoEnableNotification(true);
        TelinkLightService.Instance().autoConnect(connectParams);
        EventListener<String> listener = new EventListener<String>() {
            @Override
            public void performed(Event<String> event) {
                replies.add(((NotificationEvent) event).getArgs());
            }
        };
        MyApplication.getApp().addEventListener(LightService.EVENT_GET_GROUP, listener);
        MyApplication.getApp().addEventListener(LightService.EVENT_GET_SCENE, listener);
        // Lets the connection and login finish before any test sends a command.
        idle();
    }

    /**
     * Gives a Device with only the mesh address and the status that the commands read.
     */
    private static Device device(int meshAddress, ConnectionStatus status) {
        Device device = new Device();
        device.setMeshAddress(meshAddress);
        device.setConnectionStatus(status);
        return device;
    }

    @Test
    public void switchesALightOffAndOn() {
        // switchLight reverses the status the Device records: ON turns the node off and OFF turns
        // it on. The other node is not touched.
        CtrlDeviceHandler.switchLight(device(1, ConnectionStatus.ON));
        assertFalse(first.on);
        assertTrue(second.on);
        CtrlDeviceHandler.switchLight(device(1, ConnectionStatus.OFF));
        assertTrue(first.on);
    }

    @Test
    public void setsBrightnessTemperatureAndColour() {
        Device device = device(2, ConnectionStatus.ON);
        CtrlDeviceHandler.changeBrightness(device, 40);
        CtrlDeviceHandler.changeTempLight(device, 30);
        CtrlDeviceHandler.changeLightColor(device, Color.rgb(0x12, 0x34, 0xAB));
        // The colour is packed as 0xRRGGBB, so rgb(0x12, 0x34, 0xAB) becomes 0x1234AB.
        assertEquals(Arrays.asList(40, 30, 0x1234AB), Arrays.asList(second.brightness, second.temperature, second.color));
        CtrlDeviceHandler.changeLightColor(device, 0xFE, 0x80, 0x01);
        assertEquals(0xFE8001, second.color);
        // The first node was never addressed and keeps 100, 100 and white.
        assertEquals(Arrays.asList(100, 100, 0xFFFFFF), Arrays.asList(first.brightness, first.temperature, first.color));
    }

    @Test
    public void addsLightsToARoomGroupAnsweredByGetGroup() {
        Room room = new Room();
        RoomManage.getInstance().add(room);
        CtrlDeviceHandler.addDevice2Room(room, device(1, ConnectionStatus.ON));
        CtrlDeviceHandler.addDevice2Room(room, device(2, ConnectionStatus.ON));
        idle();
        // One EVENT_GET_GROUP reply per light, in the order the lights were added, each listing
        // the room's group.
        assertEquals(2, replies.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(i + 1, replies.get(i).src);
            assertEquals(Arrays.asList(room.getRoomId()), XlinkUtils.getLightGroups(replies.get(i).params));
        }
        assertTrue(first.groups.contains(room.getRoomId()) && second.groups.contains(room.getRoomId()));
        assertEquals(2, RoomManage.getInstance().getRoomById(room.getRoomId()).getDeviceList().size());
        DeviceMange.getInstance().setIsLogin(true);
        // The group command reaches every light in the room's group.
        CtrlDeviceHandler.groupOff(room.getRoomId());
        assertFalse(first.on || second.on);
    }

    @Test
    public void storesASceneOnALightThenQueriesAndRunsIt() {
        SceneDevice sceneDevice = new SceneDevice();
        sceneDevice.setDeviceMeshId(2);
        sceneDevice.setBrightness(60);
        sceneDevice.setTemp(20);
        sceneDevice.setColor(Color.rgb(0xFF, 0x80, 0x00));
        CtrlDeviceHandler.addSceneOnLight(sceneDevice, 5, 2);
        CtrlDeviceHandler.querySceneOfDevice(2, 5);
        idle();
        assertEquals(1, replies.size());
        assertEquals(2, replies.get(0).src);
        // The scene reply holds the scene id 5, brightness 60 and temperature 20, followed by the
        // red, green and blue bytes of the colour.
        assertArrayEquals(new byte[]{5, 60, 20, (byte) 0xFF, (byte) 0x80, 0}, replies.get(0).params);

        // The second node is switched off first, so running the scene must turn it back on.
        second.on = false;
        DeviceMange.getInstance().setIsLogin(true);
        CtrlDeviceHandler.executeScene(new Scene(5));
        assertEquals(Arrays.asList(true, 60, 0xFF8000), Arrays.asList(second.on, second.brightness, second.color));
        // The first node is not part of the scene and keeps its brightness.
        assertEquals(100, first.brightness);
    }

    @Test
    public void modifiesAOneTimeAlarmForToday() {
        Scene scene = new Scene(5);
        scene.setIsEnable(true);
        scene.setHour(7);
        scene.setMinute(30);
        SceneDevice sceneDevice = new SceneDevice();
        sceneDevice.setDeviceMeshId(2);
        CtrlDeviceHandler.modifyAlarm(scene, sceneDevice, 1);
        Calendar today = Calendar.getInstance();
        // The alarm at index 1 on node 2 holds today's month (counted from 1), today's day, 07:30
        // with 0 seconds, and scene 5.
        assertArrayEquals(new byte[]{(byte) 0x82, (byte) (today.get(Calendar.MONTH) + 1),
                (byte) today.get(Calendar.DAY_OF_MONTH), 7, 30, 0, 5}, second.alarms.get(1));
    }
}
