/*
 * Lists devices for multi-selection, showing a check mark on each device held in the selected list
 * and toggling that mark when a row is tapped. The adapter owns the selected list: setSelected
 * copies the caller's list, getSelected hands back the live one, and taps edit it in place before
 * notifying an optional listener with the row position. Icons depend on type and status: remotes
 * get a fixed icon, and other devices get an offline or a normal light icon.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.bluetooth.R;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Device> devices;
    private ArrayList<Device> selected = new ArrayList<>();

    public DeviceSelectAdapter(Context context, ArrayList<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * An empty or null list invalidates the data set instead of signalling a change.
     */
    public void setData(ArrayList<Device> devices) {
        this.devices = devices;
        if (this.devices == null || devices.size() == 0)
            notifyDataSetInvalidated();
        else
            notifyDataSetChanged();
    }

    public void setSelected(ArrayList<Device> selected) {
        // ArrayList.clone makes a shallow copy, so later taps change this copy and not the
        // caller's list, while the Device objects themselves are shared.
        this.selected = (ArrayList<Device>) selected.clone();
        if (devices == null || devices.size() == 0)
            notifyDataSetInvalidated();
        else
            notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so callers see later taps and can change the selection
     * directly.
     */
    public List<Device> getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The ViewHolder kept in the row's tag saves repeated findViewById calls on recycled rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list_select, null);
            holder.image_select = (ImageView) convertView.findViewById(R.id.img_select);
            holder.image_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.text_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (devices != null && devices.size() > 0) {
            Device device = devices.get(position);
            if (device != null) {
                holder.text_name.setText(device.getName());
                if (selected.contains(device)) {
                    holder.image_select.setVisibility(View.VISIBLE);
                } else {
                    holder.image_select.setVisibility(View.GONE);
                }
            } else {
                holder.image_select.setVisibility(View.GONE);
            }

            // device types 241 and 242 are remote controls
            if (device != null) {
                if (device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2) {
                    holder.image_icon.setImageResource(R.mipmap.remote_icon);
                } else {
                    if (device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
                        holder.image_icon.setImageResource(R.mipmap.group_offline_light);
                    } else {
                        holder.image_icon.setImageResource(R.mipmap.group_light);
                    }
                }
            }
        }

        final ViewHolder itemHolder = holder;

        // A new listener is set on every bind so that it captures the current position; it updates
        // the holder of the same row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Device cur = devices.get(position);
                // Offline lights and null entries cannot be selected; remotes (241/242) can be
                // selected whatever their connection status.
                if (cur != null && (cur.getConnectionStatus() != ConnectionStatus.OFFLINE || cur.getDeviceType() == ConstantDeviceType.Remote_control || cur.getDeviceType() == ConstantDeviceType.Remote_control2)) {
                    // Membership relies on contains and remove, so it depends on Device equality.
                    // Each tap flips the check mark directly without a full redraw.
                    if (selected.contains(cur)) {
                        selected.remove(cur);
                        itemHolder.image_select.setVisibility(View.GONE);
                    } else {
                        selected.add(cur);
                        itemHolder.image_select.setVisibility(View.VISIBLE);
                    }
                    // The row's tag is the ViewHolder set above, so the listener is notified
                    // whenever one is registered.
                    if (listener != null && v.getTag() != null)
                        listener.onClicked(v, position);
                }
            }
        });

        return convertView;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    private ClickListener listener;

    public interface ClickListener {
        void onClicked(View view, int position);
    }

    public final class ViewHolder {
        public ImageView image_select;
        public ImageView image_icon;
        public TextView text_name;
    }

}
