/*
 * Lists all rooms from RoomManage and lets the user mark one as the room of the host's device,
 * then applies the change on save. A host that is a RemoteSettingActivity supplies its device
 * field; any other host is treated as a DeviceCtrlActivity and supplies its selectedDevice. The
 * list is reloaded whenever the page becomes visible again, because a host that hides and shows
 * the page keeps the old instance. Both save and back return to the host's previous page.
 */
package com.garnorex.bluetooth.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.SelectRoomAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;

import java.util.ArrayList;

/**
 * Picks the room of one device (DeviceCtrlActivity.selectedDevice or RemoteSettingActivity.device).
 * A tap marks a room, a tap on the marked room clears it; "save" moves the device: out of its old
 * room's group, then into the new one.
 */
public class SelectRoomFragment extends BaseFragment {
    private ListView roomListView;
    private SelectRoomAdapter adapter;
    private ArrayList<Room> rooms = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_room, container, false);
    }

    @Override
    protected void initView(View view) {
        roomListView = (ListView) findViewById(R.id.select_room_listView);
        // The adapter is built on the empty list here; setData then hands it the real rooms.
        adapter = new SelectRoomAdapter(getActivity(), rooms);
        roomListView.setAdapter(adapter);
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rooms is the list last given to the adapter by setData, so a position always
                // matches a row on screen.
                int roomId = rooms.get(position).getRoomId();
                // Tapping the room that is already marked stores -1 instead. For example, tapping
                // id 3 while 3 is marked sets -1, and tapping id 5 sets 5.
                adapter.setSelectRoomid(roomId == adapter.getRoomId() ? -1 : roomId);
            }
        });
        setData();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setData();
        }
    }

    private void setData() {
        // This is a fresh copy, so later changes inside RoomManage cannot shift the positions the
        // click handler reads.
        rooms = new ArrayList<>(RoomManage.getInstance().get());
        adapter.setRoomData(rooms);
        // The mark starts at the device's current group id, so a save without any tap changes
        // nothing.
        adapter.setSelectRoomid(getDevice().getGroupId());
    }

    private Device getDevice() {
        if (getActivity() instanceof RemoteSettingActivity) {
            return ((RemoteSettingActivity) getActivity()).device;
        }
        return ((DeviceCtrlActivity) getActivity()).selectedDevice;
    }

    @Override
    public void doneClick(View v) {
        Device device = getDevice();
        Room newRoom = RoomManage.getInstance().getRoomById(adapter.getRoomId());
        Room oldRoom = RoomManage.getInstance().getRoomById(device.getGroupId());
        // When the marked room is the current one, nothing is sent and nothing is pushed.
        if (newRoom != oldRoom) {
            if (oldRoom != null) {
                // Removal comes before adding, and each step is skipped when its room is null. For
                // example, moving a device that has no room only adds it, and clearing the mark
                // only removes it.
                CtrlDeviceHandler.removeDeviceFromRoom(oldRoom, device);
            }
            if (newRoom != null) {
                CtrlDeviceHandler.addDevice2Room(newRoom, device);
            }
            // The place is pushed once, after both steps.
            PlaceBean.Instance().pushPlace();
        }
        // Save always leaves this page, whether or not anything changed.
        back();
    }

    @Override
    public boolean back() {
        if (getActivity() instanceof RemoteSettingActivity) {
            ((RemoteSettingActivity) getActivity()).openRemoteGroupFg();
        } else {
            ((DeviceCtrlActivity) getActivity()).openRenameFg();
        }
        // The host has already switched pages, so the base result false is returned.
        return super.back();
    }
}
