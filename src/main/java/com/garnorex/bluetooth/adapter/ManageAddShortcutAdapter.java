/*
 * Lists rooms, scenes and devices in the shortcut-management screen, each with a right-hand button
 * that adds the item or, in settings mode, deletes it. The mode flag is fixed at construction and
 * only chooses the button image and whether room and scene rows show their left icon. getView
 * stores the row position in the button's tag. onClick looks that position up in the current list
 * and passes the item to an AddShortcutListener.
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
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;

import java.util.ArrayList;

public class ManageAddShortcutAdapter extends BaseAdapter implements View.OnClickListener {


    private Context mContext;
    private ArrayList<?> datas;
    /**
     * When true, the button shows the delete image and room and scene rows keep their left icon;
     * the two-argument constructor leaves it false.
     */
    private boolean isSettingManageShortcut = false;

    public ManageAddShortcutAdapter(Context mContext, ArrayList<?> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    public ManageAddShortcutAdapter(Context mContext, ArrayList<?> datas, boolean isSettingManageShortcut) {
        this.mContext = mContext;
        this.datas = datas;
        this.isSettingManageShortcut = isSettingManageShortcut;
    }

    public void setData(ArrayList<?> datas) {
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
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.manage_shortcut_item, null);
            // The button image is chosen only at inflation, which stays correct because the mode
            // cannot change after construction.
            contentView.findViewById(R.id.manage_shortcut_rightviwe).setOnClickListener(this);
            ImageView addView = XlinkUtils.getAdapterView(contentView, R.id.manage_shortcut_rightviwe);
            if (isSettingManageShortcut) {
                addView.setImageResource(R.mipmap.item_delete);
            } else {
                addView.setImageResource(R.mipmap.item_add);
            }

        }
        // The last row hides its divider; INVISIBLE keeps the row the same height as the others.
        if (position == datas.size() - 1) {
            contentView.findViewById(R.id.manage_shortcut_line).setVisibility(View.INVISIBLE);
        } else {
            contentView.findViewById(R.id.manage_shortcut_line).setVisibility(View.VISIBLE);

        }
        Object object = datas.get(position);
        TextView manage_shortcut_name = XlinkUtils.getAdapterView(contentView, R.id.manage_shortcut_name);
        ImageView leftImageView = XlinkUtils.getAdapterView(contentView, R.id.manage_shortcut_left_img);
        if (object instanceof Room) {
            manage_shortcut_name.setText(((Room) object).name);
            // Outside settings mode, room and scene rows drop the left icon, while device rows
            // always set it back to visible.
            if (!isSettingManageShortcut) {
                leftImageView.setVisibility(View.GONE);
            }

            ImageView roomImg = XlinkUtils.getAdapterView(contentView, R.id.manage_shortcut_left_img);

            roomImg.setImageResource(R.mipmap.short_cut_room);
        } else if (object instanceof Scene) {
            manage_shortcut_name.setText(((Scene) object).getName());
            if (!isSettingManageShortcut) {
                leftImageView.setVisibility(View.GONE);
            }

            ImageView sceneImg = XlinkUtils.getAdapterView(contentView, R.id.manage_shortcut_left_img);
            sceneImg.setImageResource(R.mipmap.scene_icon_select);
        } else if (object instanceof Device) {
            leftImageView.setVisibility(View.VISIBLE);
            Device device = (Device) object;
            // 241/242 are remote controls, 160/161 are sockets
            if (device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2) {
                leftImageView.setImageResource(R.mipmap.remote_icon);
            } else if (device.getDeviceType() == ConstantDeviceType.Socket_1 || device.getDeviceType() == ConstantDeviceType.Socket_2) {
                leftImageView.setImageResource(R.mipmap.socket_icon);
            } else {
                leftImageView.setImageResource(R.mipmap.device_list_light);
            }

            manage_shortcut_name.setText(((Device) object).getName());
        }


        // The tag is refreshed on each bind, so a recycled button reports the position it
        // currently shows.
        contentView.findViewById(R.id.manage_shortcut_rightviwe).setTag(position);

        return contentView;
    }

    private AddShortcutListener listener;

    public interface AddShortcutListener {
        public void addShortcut(Object obj);
    }

    public void setAddShortcutListener(AddShortcutListener l) {
        // A null argument is ignored, so this method cannot clear an existing listener.
        if (l != null)
            listener = l;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is looked up in datas at click time, so the item passed is whatever the
            // list holds at that moment.
            int position = (Integer) v.getTag();
            listener.addShortcut(datas.get(position));
        }
    }
}
