/*
 * Lists the rooms of the current home as tiles, optionally followed by an "add room" tile. When
 * isAdd is set, getCount adds that tile only if the current home's owner matches the logged-in
 * user name, or if there is no current home and no stored user name. getView treats the position
 * equal to rooms.size() as the add tile and every lower position as a room. Clicks and long clicks
 * pass the raw position to the listener, which tells the add tile from rooms by comparing it with
 * the room count.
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
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.listener.ClickListener;

public class RoomListAdapter extends BaseAdapter {

    private Context context;
    private RoomManage rooms;
    private boolean isAdd;

    public RoomListAdapter(Context context, RoomManage rooms, boolean isAdd) {
        this.context = context;
        this.rooms = rooms;
        this.isAdd = isAdd;
    }

    public void setRooms(RoomManage rooms) {
        this.rooms = rooms;
        // A null or empty room set invalidates the list. Otherwise it refreshes the rows.
        if (rooms == null || rooms.size() == 0) {
            this.notifyDataSetInvalidated();
        } else {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (isAdd) {
            HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
            if(homeEntity!=null){
                // The owner comparison ignores case. The owner must be non-null, because
                // equalsIgnoreCase is called on it.
                if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)))
                    count = 1;
            }else{
                if(TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)))
                    count=1;
            }
            // With three rooms and a matching owner the count is 4, and position 3 becomes the add
            // tile. Without that tile the count is 3.
            if (rooms != null)
                count += rooms.size();
        } else
            count = rooms != null ? rooms.size() : 0;
        return count;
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
        // With no rooms, any row that is drawn is the add tile.
        if (rooms == null || (rooms.size() <= 0)) {
            holder.text_name.setText("");
            holder.image.setImageResource(R.mipmap.room_add);
        } else {
            if (position == rooms.size()) {
                holder.text_name.setText("");
                holder.image.setImageResource(R.mipmap.room_add);
            } else {
                Room room = rooms.get(position);
                // Open rooms use the icon's "on" drawable and closed rooms the "off" drawable.
                // Both come from the room's icon name.
                if(room.isOpen()){
                    holder.image.setImageResource(IconManage.getInstance().getIconByName(room.icon.getName(),room).getStatusOn());
                }else{
                    holder.image.setImageResource(IconManage.getInstance().getIconByName(room.icon.getName(),room).getStatusOff());
                }
                holder.text_name.setText(room.name);
            }
        }
        // The listeners are rebuilt per bind so that recycled views carry the current position.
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

}
