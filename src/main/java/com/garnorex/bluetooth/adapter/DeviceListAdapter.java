/*
 * Shows a list of mesh devices, each as an icon and a name, and reports taps and long presses on
 * the icon to a ClickListener with the row position. getView picks the icon by device type:
 * remotes use a stored per-mesh-address flag plus their connection status, and other devices ask
 * IconManage for a status icon. The position reaches the click handlers through the icon view's
 * tag, which is refreshed every time a row is bound.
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
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.listener.ClickListener;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private ClickListener listener;
    private List<Device> datas;

    public DeviceListAdapter(Context context, List<Device> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list reference and redraws; a null list yields zero rows.
     */
    public void setData(List<Device> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Click handlers are attached only when a row is first inflated. Recycled rows reuse them,
        // and the tag set below tells them which position the row now shows.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
            View view = XlinkUtils.getAdapterView(contentView, R.id.item_device_image);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
        Device device = datas.get(position);

        ImageView iconImg = XlinkUtils.getAdapterView(contentView, R.id.item_device_image);
        iconImg.setTag(position);
        TextView name = XlinkUtils.getAdapterView(contentView, R.id.item_device_name);

        // device types 241 and 242 are remote controls
        if (device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2) {
            // A remote shows its on icon when its status is ON or when the stored flag
            // "remote_third_group_status" plus its mesh address reads false; otherwise it shows
            // the off icon.
            if (device.getConnectionStatus() == ConnectionStatus.ON ||
                    !SharedPreferencesUtil.queryBooleanValue("remote_third_group_status" + device.getMeshAddress())) {
                iconImg.setImageResource(IconManage.getInstance().getIconByName(device.getIconName(), device).getStatusOn());
            } else if (device.getConnectionStatus() == ConnectionStatus.OFF ||
                    SharedPreferencesUtil.queryBooleanValue("remote_third_group_status" + device.getMeshAddress())) {
                iconImg.setImageResource(IconManage.getInstance().getIconByName(device.getIconName(), device).getStatusOff());
            } else {
                iconImg.setImageResource(IconManage.getInstance().getIconByName(device.getIconName(), device).getStatusOff());
            }
        } else {
            iconImg.setImageResource(IconManage.getInstance().getDeviceStatusIcon(device));
        }

        name.setText(device.getName());

        return contentView;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in getView, and the listener is only called when
        // both the tag and a listener exist.
        Object tag = v.getTag();
        if (tag != null && listener != null)
            listener.onClicked(v, (int) tag);
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (tag != null && listener != null)
            listener.onLongClicked(v, (int) tag);
        // Returning true consumes the long press, so a normal click does not follow it.
        return true;
    }
}
