/*
 * Lists HomeEntity homes for choosing one. A home owned by the login username, ignoring case, is
 * titled with the my_family string. Other homes show their nickname, or the owner name when the
 * nickname is null. The home whose mesh name equals the stored SELECTED_HOME value gets blue text
 * and a visible icon; all others get grey text and a hidden icon.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;

import java.util.ArrayList;

public class SelectHomeAdapter extends BaseAdapter{
	Context context;
	ArrayList<HomeEntity> homeEntities;
	public SelectHomeAdapter(Context context,ArrayList<HomeEntity> homeEntities) {
		this.context=context;
		this.homeEntities=homeEntities;
	}
	/**
	 * Swaps in a new home list and redraws; a null list makes getCount return 0.
	 */
	public void setData(ArrayList<HomeEntity> homeEntities){
		this.homeEntities=homeEntities;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return homeEntities==null?0:homeEntities.size();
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_home, null);
		TextView homeName = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_home_name);
		ImageView selectedStatus = (ImageView)XlinkUtils.getAdapterView(convertView,R.id.item_home_icon);
		// Each home's owner must be non-null here, since equalsIgnoreCase is called on it
		// directly.
		if(homeEntities.get(position).getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))){
			homeName.setText(R.string.my_family);
		}
		else{
		String nickName = homeEntities.get(position).getNickName();
		if(nickName == null)
			homeName.setText(homeEntities.get(position).getOwner());
		else
			homeName.setText(homeEntities.get(position).getNickName());
		}
		// Selection is matched by mesh name with a case-sensitive equals, unlike the owner check
		// above; getMeshName must be non-null.
		if(homeEntities.get(position).getMeshName().equals(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME))){
			homeName.setTextColor(Color.rgb(67,164,244));
			selectedStatus.setVisibility(View.VISIBLE);
		}
		else{
			homeName.setTextColor(Color.rgb(154,154,154));
			// INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not a
			// row is selected.
			selectedStatus.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
