/*
 * Lists Room names and marks the single room whose id equals roomId. roomId starts at -1, so no
 * row is marked until setSelectRoomid is called. The adapter never changes the selection itself;
 * the caller sets it and reads it back through getRoomId.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomAdapter extends BaseAdapter {
	private Context context;
	private List<Room> rooms;
	/**
	 * -1 means no selection; a room whose id is -1 would also match and be marked.
	 */
	private int roomId = -1;
	public SelectRoomAdapter(Context context,List<Room> rooms) {

		this.context = context;
		this.rooms=rooms;
	}
	public void setRoomData(ArrayList<Room> rooms){
		this.rooms=rooms;
		notifyDataSetChanged();
	}
	/**
	 * Stores the chosen id and redraws, so the mark moves to the matching row on the next layout.
	 */
	public void setSelectRoomid(int roomId){
		this.roomId=roomId;
		notifyDataSetChanged();
	}
	public int getRoomId(){
		return roomId;
	}

	@Override
	public int getCount() {
		return rooms==null?0:rooms.size();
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_room, parent,false);
		Room room  = rooms.get(position);
		TextView roomName_Text    = (TextView)XlinkUtils.getAdapterView(convertView, R.id.select_room_name);
		ImageView  room_checkbox  = (ImageView)XlinkUtils.getAdapterView(convertView,R.id.select_room_checkbox);
		roomName_Text.setText(room.name);
		// GONE removes the check image from the layout on rows that don't match roomId.
		if(room.getRoomId() == roomId)
			room_checkbox.setVisibility(View.VISIBLE);
		else
			room_checkbox.setVisibility(View.GONE);
		return convertView;
	}
}
