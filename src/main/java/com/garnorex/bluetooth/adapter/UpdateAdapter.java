/*
 * Lists devices, each with an icon, a name and an update button. Each row's Device is looked up
 * again through DeviceMange by mesh address. The name and icon come from that managed device,
 * while a button click hands the row's own bulbs entry to the OnRightClickListener. The isUpdate
 * flag, fixed at construction, decides whether the button shows at all.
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
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.bluetooth.R;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.List;

/**
 * 设备更新列表适配器
 */
public class UpdateAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Optional; when it is null, update button clicks do nothing.
	 */
	private OnRightClickListener rightClickListener;
	private List<Device> bulbs;
	private boolean isUpdate;
	public UpdateAdapter(Context context,boolean isUpdate) {
		mContext = context;
		this.isUpdate = isUpdate;
	}

	public void setData(List<Device> bulbs) {
		this.bulbs = bulbs;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return bulbs == null ? 0 : bulbs.size();
	}

	@Override
	public Device getItem(int position) {
		return bulbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_update_bulbs_item, null);
			mViewHolder.leftImage = (ImageView) convertView.findViewById(R.id.view_groups_item_left_image);
			mViewHolder.textView  = (TextView) convertView.findViewById(R.id.view_groups_item_text);
			mViewHolder.textUpdate  = (TextView) convertView.findViewById(R.id.act_update_button);
			// The holder is kept in the row's tag, so recycled rows skip the findViewById lookups.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		Device temp = bulbs.get(position);
		if(temp != null){
			// If the bulbs entry or the managed device is null, no field of the row is set here.
			Device light = DeviceMange.getInstance().getDeviceByMesh(bulbs.get(position).getMeshAddress());
			if(light != null){
				// The listener is replaced on each bind so it captures this row's position. At
				// click time it checks position < bulbs.size(), because setData may have swapped
				// in a shorter list since the row was drawn.
				mViewHolder.textUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (null != rightClickListener && position < bulbs.size())
							rightClickListener.onRightClick(view, position, bulbs.get(position));
					}
				});
				// The shown name comes from the managed device. For the icon, a remote control
				// always gets remote_icon whatever its status, another offline device gets the
				// offline light icon, and the rest get light_icon.
				mViewHolder.textView.setText(light.getName());
                // device type 241 is a remote control
                if(light.getConnectionStatus() == ConnectionStatus.OFFLINE && light.getDeviceType() != ConstantDeviceType.Remote_control)
                    mViewHolder.leftImage.setImageResource(R.mipmap.light_icon_offline);
                else if (light.getDeviceType() == ConstantDeviceType.Remote_control)
                    mViewHolder.leftImage.setImageResource(R.mipmap.remote_icon);
                else
                    mViewHolder.leftImage.setImageResource(R.mipmap.light_icon);
				// The update button is shown for every row only when the adapter was built with
				// isUpdate true.
				if(isUpdate)
                   mViewHolder.textUpdate.setVisibility(View.VISIBLE);
                else
				   mViewHolder.textUpdate.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the three row views found when a row is first inflated.
	 */
	private class ViewHolder {
		TextView textView;
		ImageView leftImage;
		TextView textUpdate;
	}

	/**
	 * Receives the update button click with the row position and that row's Device from the list
	 * given to setData.
	 */
	public interface OnRightClickListener {
		void onRightClick(View v, int position, Device bulb);
	}
	public void setOnRightClickListener(OnRightClickListener listener) {
		this.rightClickListener = listener;
	}
}
