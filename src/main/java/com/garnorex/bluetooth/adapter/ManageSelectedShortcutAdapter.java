/*
 * Shows a list of shortcut entries (devices, rooms or scenes) and reports delete taps to a
 * registered listener. When the list is null or empty, getCount reports one row and sets
 * isEmptyData, and getView then draws a single "no device" placeholder row. Because of this,
 * getView depends on getCount having run first for the current data. In editable mode each row's
 * left image becomes a delete button whose tag holds the row position. onClick reads that tag and
 * hands the matching list object to DeleteShortcutListener.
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

public class ManageSelectedShortcutAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Elements may be Device, Room or Scene objects. The row's icon and name are chosen by an
     * instanceof check on each element.
     */
    private ArrayList<?> datas;
    private boolean isEditable;
    /**
     * Set as a side effect of getCount and read by getView and onClick paths, so it always
     * reflects the data as of the last count.
     */
    private boolean isEmptyData;

    /**
     * isEditable must not be null, because unboxing a null Boolean into the primitive field throws
     * NullPointerException.
     */
    public ManageSelectedShortcutAdapter(Context mContext, ArrayList<?> data, Boolean isEditable) {
        this.mContext = mContext;
        this.datas = data;
        this.isEditable = isEditable;
    }

    /**
     * Replaces both the list and the mode together and refreshes the view, so the delete icons and
     * tags match the new data.
     */
    public void setData(ArrayList<?> data, Boolean isEditable) {
        this.datas = data;
        this.isEditable = isEditable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int num;
        // Empty and null data both yield one row, so the list shows the placeholder instead of
        // going blank. For example, an empty list gives count 1 with isEmptyData true, and three
        // items give count 3.
        if (datas == null || datas.size() == 0) {
            isEmptyData = true;
            num = 1;
        } else {
            isEmptyData = false;
            num = datas == null ? 0 : datas.size();
        }
        return num;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here; the only way out for an element is the object passed to
        // onDeleted.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The click listener is attached only when the row is inflated, so recycled rows keep
            // it. They keep the hidden right view as well.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.manage_shortcut_item, null);
            convertView.findViewById(R.id.manage_shortcut_left_img).setOnClickListener(this);
            convertView.findViewById(R.id.manage_shortcut_rightviwe).setVisibility(View.GONE);
        }
        // Hides the divider under the last real row. With 4 items, position 3 gets an invisible
        // line.
        if (datas != null && position == datas.size() - 1) {
            convertView.findViewById(R.id.manage_shortcut_line).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.manage_shortcut_line).setVisibility(View.VISIBLE);
        }
        if (isEmptyData) {
            ImageView imageView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img);
            imageView.setVisibility(View.GONE);
            TextView textView = (TextView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_name);
            textView.setText(R.string.no_device);
            // The placeholder row is the only row, so its divider is hidden regardless of the
            // check above.
            convertView.findViewById(R.id.manage_shortcut_line).setVisibility(View.INVISIBLE);
        } else {

            Object obj = datas.get(position);
            if (isEditable) {//添加到快捷方式后可执行删除修改
                ImageView imageView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img);
                imageView.setVisibility(View.VISIBLE);
                // The position stored here is what onClick uses to look up the element to delete.
                // It is only set in editable mode.
                imageView.setTag(position);
                imageView.setImageResource(R.mipmap.item_delete);
            } else {
                //如果是设备,按类型显示图标
                if (obj instanceof Device) {
                    ImageView imageView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img);
                    imageView.setVisibility(View.VISIBLE);
                    // Remote-control types get the remote icon, both socket types get the socket
                    // icon, and every other device type falls back to the light icon.
                    if (((Device) obj).getDeviceType() == ConstantDeviceType.Remote_control ||
                            ((Device) obj).getDeviceType() == ConstantDeviceType.Remote_control2) {
                        imageView.setImageResource(R.mipmap.remote_icon);
                    } else {
                        if(((Device)obj).getDeviceType()==ConstantDeviceType.Socket_1||((Device)obj).getDeviceType()==ConstantDeviceType.Socket_2){
                            imageView.setImageResource(R.mipmap.socket_icon);
                        }else{
                            imageView.setImageResource(R.mipmap.device_list_light);
                        }
                    }
                //如果是房间或场景显示空白图
                } else {
                    ImageView imageView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_left_img);
                    imageView.setVisibility(View.GONE);
                }
            }
            //显示对应的名字
            TextView nameText = (TextView) XlinkUtils.getAdapterView(convertView, R.id.manage_shortcut_name);
            if (obj instanceof Room) {
                nameText.setText(((Room) obj).name);
            } else if (obj instanceof Scene) {
                nameText.setText(((Scene) obj).getName());
            } else if(obj instanceof Device){
                nameText.setText(((Device)obj).getName());
            }
        }
        return convertView;

    }

    /**
     * Taps act only in editable mode, where the tag was set. The position tag is unboxed to an int
     * and used to fetch the element from the current list.
     */
    @Override
    public void onClick(View v) {
        if (isEditable) {
            if (listener != null) {
                int pos = (int) v.getTag();
                listener.onDeleted(datas.get(pos));
            }
        }
    }

    /**
     * A null listener is ignored, so once a listener is set this method cannot clear it.
     */
    public void setDeleteShortcutListener(DeleteShortcutListener l) {
        if (l != null) {
            listener = l;
        }
    }

    private DeleteShortcutListener listener;

    public interface DeleteShortcutListener {
        void onDeleted(Object object);
    }

}
