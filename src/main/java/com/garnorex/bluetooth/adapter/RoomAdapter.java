/*
 * Shows the devices of a room as a grid of tiles, plus one leading tile that switches every device
 * on or off. Position 0 is that toggle tile, and position n shows devices.get(n - 1), so getCount
 * is the device count plus one. isAllOpen decides the toggle tile's label and image and is pushed
 * in by the owner through setIsAllOpen. Clicks and long clicks on any tile are forwarded with the
 * raw adapter position, so receivers must subtract one to reach a device.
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
import com.garnorex.bluetooth.R;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.List;

public class RoomAdapter extends BaseAdapter {

    private Context context;
    private List<Device> devices;
    private boolean isAllOpen;

    public RoomAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setData(List<Device> devices) {
        this.devices = devices;
        // A non-empty list refreshes the rows. A null or empty list invalidates the data set
        // instead.
        if (this.devices != null && devices.size() != 0) {
            this.notifyDataSetChanged();
        } else {
            this.notifyDataSetInvalidated();
        }
    }

    public boolean isAllOpen() {
        return isAllOpen;
    }

    /**
     * Redraws immediately so the toggle tile shows the new state.
     */
    public void setIsAllOpen(boolean isAllOpen) {
        this.isAllOpen = isAllOpen;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra slot is the toggle tile. Three devices give 4 tiles, and a null list gives
        // none.
        return devices != null ? devices.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
            holder.image = (ImageView) view
                    .findViewById(R.id.item_device_image);
            holder.text_name = (TextView) view.findViewById(R.id.item_device_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (devices == null || (devices.size() <= 0 && devices.size() != 0)) {
            holder.text_name.setText("");
            holder.image.setImageResource(R.mipmap.room_add);
        } else {
            if (position == 0) {
                // When everything is on, the tile offers "all off" and shows the open image.
                // Otherwise it offers "all on" with the closed image.
                if (isAllOpen) {
                    holder.text_name.setText(R.string.all_off);
                    holder.image.setImageResource(R.mipmap.room_all_open);
                } else {
                    holder.text_name.setText(R.string.all_on);
                    holder.image.setImageResource(R.mipmap.room_all_close);
                }
            } else {
                Device device = devices.get(position - 1);
                if(device.getDeviceType()==ConstantDeviceType.Remote_control||device.getDeviceType()==ConstantDeviceType.Remote_control2){
                   	//处理遥控器三组合状态
                    if(device.getConnectionStatus()==ConnectionStatus.ON||!SharedPreferencesUtil.queryBooleanValue("remote_third_group_status"+device.getMeshAddress())){
                        holder.image.setImageResource(IconManage.getInstance().getIconByName(device.getIconName(),device).getStatusOn());
                    }else if(device.getConnectionStatus()==ConnectionStatus.OFF||SharedPreferencesUtil.queryBooleanValue("remote_third_group_status"+device.getMeshAddress())){
                        holder.image.setImageResource(IconManage.getInstance().getIconByName(device.getIconName(),device).getStatusOff());
                    }else{
                        holder.image.setImageResource(R.mipmap.light_offline);
                    }
                }else{
                    // Non-remote devices take their icon straight from IconManage based on the
                    // device's own status.
                    holder.image.setImageResource(IconManage.getInstance().getDeviceStatusIcon(device));
                }
                holder.text_name.setText(device.getName());
            }
        }
        // The listeners are recreated on every bind so a recycled view reports the position it is
        // showing now. The tag check passes for every view because each one carries its
        // ViewHolder.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null && v.getTag() != null) {
                    listener.onClicked(v, position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null && v.getTag() != null) {
                    // The listener's return value decides whether the long press is consumed.
                    return listener.onLongClicked(v, position);
                }
                return false;
            }
        });
        return view;
    }

    public final class ViewHolder {
        public ImageView image;
        public TextView text_name;
    }

    private ClickListener listener;

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void onClicked(View v, int position);

        boolean onLongClicked(View v, int position);
    }

}
