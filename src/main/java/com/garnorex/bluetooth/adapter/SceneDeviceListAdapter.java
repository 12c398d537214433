/*
 * Each row shows a device's name and a light icon chosen by its connection status. setData swaps
 * in a new list and notifies the view, which then rebinds the rows through getView.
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
import com.garnorex.bluetooth.R;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.List;

/**
 * Devices that can be added to a scene: name plus a light or offline-light icon, no check mark.
 */
public class SceneDeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<Device> devices;

    public SceneDeviceListAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * null means an empty list.
     */
    public void setData(List<Device> devices) {
        // Keeps the list itself, so later changes to it show after the next notify.
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Device getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows hide the check mark. Nothing shows it again, so recycled rows keep it
        // hidden.
        if (convertView == null) {
            // Same row as the device picker, with its check mark hidden.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list_select, null);
            convertView.findViewById(R.id.img_select).setVisibility(View.GONE);
        }
        // Each bind sets both the name and the icon, so a recycled row shows no leftover values.
        // Only OFFLINE gets the offline icon; any other status gets the normal light.
        Device device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(device.getName());
        ((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(
                device.getConnectionStatus() == ConnectionStatus.OFFLINE ? R.mipmap.group_offline_light : R.mipmap.group_light);
        return convertView;
    }
}
