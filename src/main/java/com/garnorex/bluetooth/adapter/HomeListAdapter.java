/*
 * Drives the home grid of shortcut tiles, a mixed list of Device, Room and Scene objects plus an
 * optional trailing add tile. getCount decides whether the add tile exists from the current home's
 * owner and the logged-in username, and getView draws it when the position equals the list size.
 * Each kind of item picks an on or off icon from IconManage by its own state. Taps and long
 * presses on the icon reach a ClickListener, with the position carried in the icon's tag.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.listener.ClickListener;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private ClickListener listener;
    private ArrayList datas;
    /**
     * A scratch slot that getView reuses for the icon of the row being drawn; it holds no state
     * between rows.
     */
    private Icon icon;

    public HomeListAdapter(Context context, ArrayList datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setData(ArrayList datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // one extra "add" slot for the home owner, or when nobody is logged in
        int size = 0;
        HomeEntity entity = MyApplication.getApp().getCurrentHome();
        if (entity != null) {
            // The owner match ignores case. For example, three items for the owner give 4 rows
            // with position 3 as the add tile, while a non-owner sees 3 rows.
            if (entity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)))
                size++;
        } else {
            // With no current home, the add tile appears only when no username is stored.
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)))
                size++;
        }
        // A null or empty list counts only the add tile, so the count is then 0 or 1.
        return datas != null && datas.size() > 0 ? size + datas.size() : size;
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
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
            View view = XlinkUtils.getAdapterView(contentView, R.id.item_device_image);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        ImageView iconImg = XlinkUtils.getAdapterView(contentView, R.id.item_device_image);
        iconImg.setTag(position);
        TextView name = XlinkUtils.getAdapterView(contentView, R.id.item_device_name);
        // The add tile sits right after the items. At position 0 the list is empty, so the tile is
        // labelled with the add-shortcut text; otherwise it stays unnamed.
        if (position == datas.size()) {
            iconImg.setImageResource(R.mipmap.room_add);
            if (position == 0)
                name.setText(R.string.add_shortcut);
            else
                name.setText("");
        } else {
            if (datas.get(position) instanceof Device) {
                Device device = (Device) datas.get(position);
                // device types 241 and 242 are remote controls
                if (device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2) {
                    // Remotes follow the same rule as the device list: an ON status or a false
                    // stored flag for their mesh address gives the on icon, and otherwise the off
                    // icon.
                    if (device.getConnectionStatus() == ConnectionStatus.ON ||
                            !SharedPreferencesUtil.queryBooleanValue("remote_third_group_status" + device.getMeshAddress())) {
                        iconImg.setImageResource(IconManage.getInstance().getIconHomeByName(device.getIconName(), device).getStatusOn());
                    } else if (device.getConnectionStatus() == ConnectionStatus.OFF ||
                            SharedPreferencesUtil.queryBooleanValue("remote_third_group_status" + device.getMeshAddress())) {
                        iconImg.setImageResource(IconManage.getInstance().getIconHomeByName(device.getIconName(), device).getStatusOff());
                    } else {
                        iconImg.setImageResource(R.mipmap.light_offline);
                    }
                } else {
                    icon = IconManage.getInstance().getIconHomeByName(device.getIconName(), device);
                    // Other devices map OFF and ON to the matching icon, and any other status,
                    // such as offline, to the shared offline light icon.
                    if (device.getConnectionStatus() == ConnectionStatus.OFF) {
                        iconImg.setImageResource(icon.getStatusOff());
                    } else if (device.getConnectionStatus() == ConnectionStatus.ON) {
                        iconImg.setImageResource(icon.getStatusOn());
                    } else {
                        iconImg.setImageResource(R.mipmap.light_offline);
                    }
                }

                name.setText(device.getName());
            } else if (datas.get(position) instanceof Room) {
                Room room = (Room) datas.get(position);
                icon = IconManage.getInstance().getIconHomeByName(room.icon.getName(), room);
                // A room's icon follows isOpen and a scene's follows isEnable; both look up their
                // icon by its stored icon name.
                if (room.isOpen())
                    iconImg.setImageResource(icon.getStatusOn());
                else
                    iconImg.setImageResource(icon.getStatusOff());
                name.setText(room.name);
            } else if (datas.get(position) instanceof Scene) {
                Scene scene = (Scene) datas.get(position);
                icon = IconManage.getInstance().getIconHomeByName(scene.getIcon().getName(), scene);
                iconImg.setImageResource(scene.isEnable() ? icon.getStatusOn() : icon.getStatusOff());
                name.setText(scene.getName());
            }
        }
        return contentView;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag position can point at the add tile, whose position equals the item count of the
        // list.
        Object tag = v.getTag();
        if (tag != null && listener != null)
            listener.onClicked(v, (int) tag);

    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (tag != null && listener != null)
            listener.onLongClicked(v, (int) tag);
        return true;
    }
}
