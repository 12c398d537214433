/*
 * Shows the device actions of a scene, each with its on/off action and an icon for whether the
 * device can be reached, followed by an "add action" row. getCount caps the list at 64 entries and
 * records in isMaxCount whether the cap was reached. getView reads that flag to decide whether the
 * last row is the add row. Device names and status are resolved live through DeviceMange by mesh
 * id, falling back to the stored scene name.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.List;

public class SceneActionAdapter extends BaseAdapter {

    private Context context;
    private List<SceneDevice> data;

    public SceneActionAdapter(Context context, List<SceneDevice> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Does not notify the list, so the new data appears only after the caller triggers a refresh.
     */
    public void setData(List<SceneDevice> data) {
        this.data = data;
    }

    /**
     * Written by getCount and read by getView, so it reflects the data size at the last count.
     */
    private boolean isMaxCount;

    @Override
    public int getCount() {
        int num;
        if (data == null) {
            num = 1;
        } else {
            if (data.size() >= 64) isMaxCount = true;
            else isMaxCount = false;
            // Below the cap the add row is appended. Three actions give 4 rows, and position 3 is
            // the add row. At 64 or more actions the count is fixed at 64 with no add row, so
            // entries past index 63 are not shown.
            num = isMaxCount ? 64 : data.size() + 1;
        }
        return num;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_action_device, null);
        }
        View add_action_view = XlinkUtils.getAdapterView(convertView, R.id.add_action_view);
        // Only the last row of a list below the cap shows the add control. All other rows bind an
        // action from data.
        if (position == getCount() - 1 && !isMaxCount) {
            add_action_view.setVisibility(View.VISIBLE);
        } else {
            add_action_view.setVisibility(View.GONE);
            TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.tv_name);
            name.setText(getName(data.get(position)));
            TextView scene_action = (TextView) XlinkUtils.getAdapterView(convertView, R.id.scene_action);
            scene_action.setText(data.get(position).isOpenLight() ? R.string.turn_on1 : R.string.turn_off1);
            ImageView img_icon = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.img_icon);
            Device device = DeviceMange.getInstance().getDeviceByMesh(data.get(position).getDeviceMeshId());
            // A mesh id that no longer matches a known device is drawn with the offline icon, the
            // same as a device reported OFFLINE.
            if (device == null || device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
                img_icon.setImageResource(R.mipmap.group_offline_light);
            } else {
                img_icon.setImageResource(R.mipmap.group_light);
            }
        }
        return convertView;
    }

    /**
     * Prefers the current device name so renames show up, and uses the name stored in the scene
     * only when the device is not found.
     */
    private String getName(SceneDevice sceneDevice) {
        Device device = DeviceMange.getInstance().getDeviceByMesh(sceneDevice.getDeviceMeshId());
        if (device != null)
            return device.getName();
        return sceneDevice.getName();
    }
}
