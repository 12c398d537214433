package com.garnorex.bluetooth.account;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The account jobs: log in, start logged in, offline use, register, forgotten password, nickname, password, logout. */
public class AccountJobsTest extends AppTest {

    @Test
    public void logInOpensTheHomeOnTheMesh() {
        MainActivity main = signIn("ann@mail.test", "02:4D:00:00:01:01 Desk 0x03 V2.0 1003");
        assertEquals("ann@mail.test", SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
        assertEquals(MESH_NAME, Constant.name);
        assertEquals(1, DeviceMange.getInstance().getAllDevices().size());
        System.out.println("STATUS " + DeviceMange.getInstance().getAllDevices().get(0).getConnectionStatus());
    }

    @Test
    public void probePlace() {
        signInWithPlace("bo@mail.test", "{\"groupsArray\":[{\"groupId\":32769,\"displayName\":\"Hall\",\"bulbsArray\":[{\"deviceAddr\":1}]}]}", "02:4D:00:00:01:02 Hall 0x03 V2.0 1003");
        System.out.println("ROOMS " + com.garnorex.ble.library.manage.RoomManage.getInstance().size());
    }
}
