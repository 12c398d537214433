/*
 * Hosts the settings pages of one remote control, looked up by mesh address, and loads its three
 * group ids from shared preferences. The two pages are switched with replaceViewFragment, so each
 * page is created once and afterwards only hidden or shown. The back key, the back button and the
 * done button are all forwarded to whichever page is current. The bind and unbind methods edit the
 * remote's per-group lists of light mesh addresses and then save the devices.
 */
package com.garnorex.bluetooth.ui.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Settings of one remote control (extra "device-mesh"): RemoteGroup1Fragment for its name, icon,
 * room, bound lights and delete, and SelectRoomFragment for its room.
 */
public class RemoteSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Pages read this field to find their device; for example, SelectRoomFragment uses it when it
     * moves the remote to another room.
     */
    public Device device;
    /**
     * The remote's three group ids, stored as a JSON int[3] under "bind_remote" + mesh address.
     */
    public int groupId_first, groupId_second, groupId_third;
    private RemoteGroup1Fragment remoteGroup1Fragment;
    private SelectRoomFragment selectRoomFragment;
    private TextView titleView;
    private TextView rightTextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_setting);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        rightTextBtn = (TextView) findViewById(R.id.done);
        rightTextBtn.setOnClickListener(this);

        // When the extra is missing, mesh 0 is looked up. The result is used on the next line
        // without a check, so callers must pass the mesh address of a known device.
        device = DeviceMange.getInstance().getDeviceByMesh(getIntent().getIntExtra("device-mesh", 0));
        String remoteGroup = SharedPreferencesUtil.queryValue("bind_remote" + device.getMeshAddress());
        // A missing key gives Gson null input and so null groups, which leaves all three ids at 0.
        // A stored array is read at indexes 0 to 2, so it needs at least three entries.
        int[] groups = new Gson().fromJson(remoteGroup, new TypeToken<int[]>() {}.getType());
        if (groups != null) {
            groupId_first = groups[0];
            groupId_second = groups[1];
            groupId_third = groups[2];
        }
        openRemoteGroupFg();
    }

    /**
     * The fragment renames the remote through setTitle, so the title bar follows the activity title.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        titleView.setText(title);
    }

    public void openRemoteGroupFg() {
        if (remoteGroup1Fragment == null) {
            remoteGroup1Fragment = new RemoteGroup1Fragment();
            // The "type" flag reaches the page only when the page is first created; later calls
            // reuse the same instance and keep the flag it got then.
            remoteGroup1Fragment.setDeviceCtrl(getIntent().getBooleanExtra("type", false));
        }
        setTitle(device.getName());
        // replaceViewFragment hides the room page and shows this one, so the page keeps the state
        // it had.
        replaceViewFragment(remoteGroup1Fragment, remoteGroup1Fragment.getClass().getName());
        // This is called on every opening, right after the transaction is committed, so the page
        // can show a room picked in SelectRoomFragment.
        remoteGroup1Fragment.refreshSelectRoom();
    }

    public void openSelectRoom() {
        if (selectRoomFragment == null) {
            selectRoomFragment = new SelectRoomFragment();
        }
        setTitle(device.getName());
        replaceViewFragment(selectRoomFragment, selectRoomFragment.getClass().getName());
    }

    /**
     * Records the light in the remote's list for a group (0 first, 1 second, 2 third), which
     * RemoteManage.getBindFirst/getBindSec read, and saves the devices. The caller sends the group
     * command to the light.
     */
    public void bindDeviceGroupId(Device light, Device remote, int groupIndex) {
        // The contains check keeps each mesh address at most once per group, so binding the same
        // light twice adds nothing; the devices are saved either way.
        ArrayList<Integer> bindList = getBindList(remote, groupIndex);
        if (!bindList.contains(light.getMeshAddress())) {
            bindList.add(light.getMeshAddress());
        }
        DeviceMange.getInstance().saveDevices(null);
    }

    public void unbindDeviceGroupId(Device light, Device remote, int groupIndex) {
        // The cast to Integer selects remove(Object). With a plain int, ArrayList.remove would
        // treat the mesh address as an index. A light that is not in the list leaves the list
        // unchanged.
        getBindList(remote, groupIndex).remove((Integer) light.getMeshAddress());
        DeviceMange.getInstance().saveDevices(null);
    }

    private ArrayList<Integer> getBindList(Device remote, int groupIndex) {
        if (groupIndex == 0) {
            return remote.getOneGroupList();
        } else if (groupIndex == 1) {
            return remote.getTwoGroupList();
        }
        // Every index other than 0 and 1 lands here, including 2. For example, groupIndex 5 also
        // returns the all-group list.
        return remote.getAllGroupList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, and the current page decides where to go.
        // currentViewFr is set in onCreate through openRemoteGroupFg.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((BaseFragment) currentViewFr).back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Both buttons forward to the page on screen, so each page defines what done and back mean
        // for it.
        switch (v.getId()) {
            case R.id.done:
                ((BaseFragment) currentViewFr).doneClick(v);
                break;
            case R.id.back:
                ((BaseFragment) currentViewFr).back();
                break;
        }
    }
}
