/*
 * Lists the devices that are not yet in the scene being built and opens the action editor for the
 * one tapped. filterData refreshes the list from DeviceMange each time the fragment resumes, and
 * device updates redraw the current rows; back returns to the add-scene screen.
 */
package com.garnorex.bluetooth.ui.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.SceneDeviceListAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;

public class SceneDeviceFragment extends BaseFragment {

    private View view;
    private ListView scene_list_device;
    private SceneDeviceListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_scene_devices, null);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        scene_list_device = (ListView) findViewById(R.id.scene_list_device);
        // Created with no data; onResume supplies the rows through filterData.
        adapter = new SceneDeviceListAdapter(getAct(), null);
        scene_list_device.setAdapter(adapter);
        scene_list_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on offline devices are ignored. If the scene already has an entry with the
                // same mesh address, that entry goes to the editor, otherwise null so the editor
                // starts a new one; both calls pass false as the third argument.
                if (adapter.getItem(position).getConnectionStatus() != ConnectionStatus.OFFLINE) {
                    boolean isEditAction = false;
                    for (SceneDevice sceneDevice : getAct().scene.getDeviceIdList()) {
                        if (adapter.getItem(position).getMeshAddress() == sceneDevice.getDeviceMeshId()) {
                            isEditAction = true;
                            getAct().openEditActionFg(adapter.getItem(position), sceneDevice, false);
                            break;
                        }
                    }
                    if (!isEditAction) {
                        getAct().openEditActionFg(adapter.getItem(position), null, false);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setData(filterData());
        }
    }

    private List<Device> filterData() {
        ArrayList<Device> devices = DeviceMange.getInstance().getAllDevicesDenyRemote();
        ArrayList<Device> showList = null;
        // An empty device list gives null, and a scene with no entries gives the manager's list
        // itself rather than a copy.
        if (devices.size() > 0) {
            if (getAct().scene.getDeviceIdList().size() == 0) {
                return devices;
            }
            // Otherwise a copy is made and each scene entry that the list's contains check matches
            // is removed, so devices already added are not offered again.
            showList = new ArrayList<>();
            showList.addAll(devices);
            for (SceneDevice sceneDevice : getAct().scene.getDeviceIdList()) {
                if (showList.contains(sceneDevice)) {
                    showList.remove(sceneDevice);
                }
            }
        }
        return showList;
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean back() {
        // Switches to the add-scene screen and returns false, unlike EditActionFragment, which
        // returns the base result.
        getAct().openAddSceneFg();
        return false;
    }

    private AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // Redraws the current rows without filtering them again.
        adapter.notifyDataSetChanged();
    }
}
