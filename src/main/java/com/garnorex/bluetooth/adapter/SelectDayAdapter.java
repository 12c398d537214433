/*
 * Shows eight selectable day rows for a weekly mask held in one byte. Row 0 stands for all days
 * and is marked only when the mask equals 0x7f, that is, the low seven bits all set. Rows 1 to 7
 * are each marked when XlinkUtils.readFlagsBit reports their bit set. setWeekData replaces the
 * mask and redraws; getSelected and getWorkDay both return the same byte.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;

public class SelectDayAdapter extends BaseAdapter {
	private Context context;
	private String weekdays[];
	private byte selected;
	public SelectDayAdapter(Context context,byte week) {
		this.context = context;
		this.selected = week;
		// The week_day array needs at least 8 entries, because getView indexes it by positions 0
		// to 7.
		weekdays = context.getResources().getStringArray(R.array.week_day);
	}

	public int getCount() {
		return 8;
	}
	public void setWeekData(byte data){
		selected = data;
		notifyDataSetChanged();
	}
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean hasStableIds() {
		return true;
	}
	public  byte getSelected() {
		return selected;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_day, null);
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_select_day_name);
		name.setText(weekdays[position]);
		ImageView selected_img = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_select_day_selected);
		if(position==0){
			if(selected==0x7f)
				selected_img.setVisibility(View.VISIBLE);
			else 
				selected_img.setVisibility(View.INVISIBLE);
			
		}else{
		    // position%7 maps rows 1 to 6 to bits 1 to 6 and row 7 to bit 0; for example, row 7 is
		    // marked when bit 0 of the mask is set.
		    if(XlinkUtils.readFlagsBit(selected, position%7))
		    	selected_img.setVisibility(View.VISIBLE);
		    else 
		    	selected_img.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	public byte getWorkDay(){
		return selected;
	}

}
