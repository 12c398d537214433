/*
 * Lists the scenes, rooms and devices marked to show on the home screen, in that order, and lets
 * each one be taken off it. A callback from the adapter clears the item's show-on-home flag, saves
 * it again through its manager and rebuilds the list. Device and room changes set a flag, so the
 * place data is pushed once when the activity is destroyed; scene changes do not set that flag.
 */
package com.garnorex.bluetooth.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.ManageAddShortcutAdapter;
import com.garnorex.bluetooth.ui.BaseActivity;

import java.util.ArrayList;

/**
 * @desc 我的首页Activity
 */

public class ManageHomeActivity extends BaseActivity {

    private ManageAddShortcutAdapter mSelectedAdapter;
    private ListView shortcut_listView;
    /**
     * This raw list mixes Scene, Room and Device entries, and the listener tells them apart with
     * instanceof.
     */
    private ArrayList shortcut;

    private ArrayList<Device> deviceArrayList;
    /**
     * Set after a device or room change and checked in onDestroy, so that any number of edits lead
     * to a single pushPlace call.
     */
    private boolean isNeedSYNC;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_home);
        shortcut_listView = (ListView) findViewById(R.id.shortcut_listView);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_homepage_title);
        emptyView = findViewById(R.id.empty_view);
        initData();
    }

    /**
     * Rebuilds the same ArrayList in place, and clearing it first keeps repeated calls from
     * duplicating entries.
     */
    private void initData() {
        if (shortcut == null) {
            shortcut = new ArrayList();
        }
        shortcut.clear();
        //显示在初始界面的场景
        for (int i = 0; i < SceneManage.getInstance().size(); i++) {
            if (SceneManage.getInstance().get(i).isShowOnHome()) {
                shortcut.add(SceneManage.getInstance().get(i));
            }
        }
        //显示在初始界面的房间
        for (int i = 0; i < RoomManage.getInstance().get().size(); i++) {
            if (RoomManage.getInstance().get().get(i).isShowOnHome()) {
                shortcut.add(RoomManage.getInstance().get().get(i));
            }
        }
        deviceArrayList = DeviceMange.getInstance().getAllDevices();
        //显示在初始界面的灯
        for (int i = 0; i < deviceArrayList.size(); i++) {
            if (deviceArrayList.get(i).isShowOnHome()) {
                shortcut.add(deviceArrayList.get(i));
            }
        }
        // The adapter, empty view and listener are wired only on the first call, and later calls
        // just pass the rebuilt list to the adapter.
        if (mSelectedAdapter == null) {
            mSelectedAdapter = new ManageAddShortcutAdapter(this, shortcut, true);
            shortcut_listView.setEmptyView(emptyView);
            shortcut_listView.setAdapter(mSelectedAdapter);
            mSelectedAdapter.setAddShortcutListener(listener);
        } else {
            mSelectedAdapter.setData(shortcut);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isNeedSYNC) {
            PlaceBean.Instance().pushPlace();
        }
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * @desc 添加快捷方式的接口实现
     */
    private ManageAddShortcutAdapter.AddShortcutListener listener = new ManageAddShortcutAdapter.AddShortcutListener() {

        @Override
        public void addShortcut(Object object) {
            // Each branch clears the item's show-on-home flag and stores the item again, which
            // drops it from the list rebuilt below.
            if (object instanceof Device) {
                Device device = (Device) object;
                device.setIsShowOnHome(false);
                DeviceMange.getInstance().addDevice(device);
                isNeedSYNC = true;
            } else if (object instanceof Scene) {
                Scene scene = (Scene) object;
                scene.setIsShowOnHome(false);
                SceneManage.getInstance().add(scene, true);
            } else if (object instanceof Room) {
                Room room = (Room) object;
                RoomManage.getInstance().remove(room);
                room.setIsShowOnHome(false);
                RoomManage.getInstance().add(room);
                isNeedSYNC = true;
            }
            // Rebuilding from the managers shows the change at once, e.g. a scene unflagged here
            // no longer passes the isShowOnHome filter.
            initData();
        }
    };


}
