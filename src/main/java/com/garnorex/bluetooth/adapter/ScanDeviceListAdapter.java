/*
 * Lists Bluetooth devices found by a scan and can mark which ones are selected. devices drives the
 * row count. selectList, when supplied, is read at the same position to show or hide each row's
 * check mark. Tapping a row's icon hands that row's Device to the OnCtrlDeviceListener.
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
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<Device> devices;
    /**
     * Parallel to devices, so it needs at least as many entries as the device list. It stays null
     * until the two-argument setData is used.
     */
    private ArrayList<Boolean> selectList;

    public ScanDeviceListAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    //更新已添加设备的状态
    public void setData(List<Device> devices, ArrayList<Boolean> selectList) {
        this.devices = devices;
        this.selectList = selectList;
        this.notifyDataSetChanged();
    }

    /**
     * Leaves any earlier selectList in place, so it must still match the new device list's length.
     */
    public void setData(List<Device> devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_scandevice_list, null);
        }
        ImageView deviceIconView = (ImageView) XlinkUtils.getAdapterView(view, R.id.item_device_image);
        // A new listener is set on each bind so the captured position matches the row currently
        // shown.
        deviceIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCtrl(devices.get(position));
                }
            }
        });
        TextView deviceName = (TextView) XlinkUtils.getAdapterView(view, R.id.item_device_name);
        deviceName.setText(devices.get(position).getName());

        //目前只有遥控器和灯两种样式
        if(devices.get(position).getDeviceType()==ConstantDeviceType.Remote_control||devices.get(position).getDeviceType()==ConstantDeviceType.Remote_control2){
            deviceIconView.setImageResource(R.mipmap.remote_icon);
        }else{
            deviceIconView.setImageResource(R.mipmap.device_list_light);
        }

        // Without a selection list, the check mark keeps whatever visibility the layout or a
        // recycled row already had.
        if(selectList!=null){
            if(selectList.get(position))
                view.findViewById(R.id.item_device_selected).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.item_device_selected).setVisibility(View.INVISIBLE);
        }
        return view;
    }


    private OnCtrlDeviceListener listener;
    public void setOnCtrlDeviceListener(OnCtrlDeviceListener l){
        listener = l;
    }
    public interface OnCtrlDeviceListener{
        void onCtrl(Device device);
    }
}
