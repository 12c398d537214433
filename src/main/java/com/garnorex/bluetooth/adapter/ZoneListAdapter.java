/*
 * Feeds a list view of homes: each row shows the home's name, its member count when the signed-in
 * user owns it, and a marker for the currently selected home. setData swaps the backing list and
 * redraws, and getCount and getItem treat a null list as empty. getView reads the stored login
 * username and selected-home value from SharedPreferencesUtil on every bind to pick each label and
 * icon.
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
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;

import java.util.ArrayList;

/**
 * 分享的家列表
 */

public class ZoneListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HomeEntity> data;

    public ZoneListAdapter(Context context, ArrayList<HomeEntity> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(ArrayList<HomeEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (data == null ? 0 : data.size());
    }

    @Override
    public HomeEntity getItem(int position) {
        // Positions at or past the end give null, and getView checks for that before binding.
        return (data != null && position < data.size() ? data.get(position) : null);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView hands back a recycled row here when it has one, so only the first bind of a row
        // inflates the layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zone_share, null);
        }
        HomeEntity item = getItem(position);
        if (item != null) {
            TextView zone_name = XlinkUtils.getAdapterView(convertView, R.id.item_zone_share_name);
            ImageView selectImg = XlinkUtils.getAdapterView(convertView, R.id.item_zone_share_img);
            TextView zone_users = XlinkUtils.getAdapterView(convertView, R.id.item_zone_share_users);
            // The owner match ignores case, e.g. owner "USER1" and stored login name "user1" count
            // as the user's own home; getOwner must not return null here.
            if (item.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                zone_name.setText(R.string.my_family);
                if (!TextUtils.isEmpty(item.getFamilies())) {
                    zone_users.setText(context.getString(R.string.user_count, item.getFamilies()));
                }
            } else {
                // With nothing stored under the owner's name as a key, the name falls back to the
                // other_family text built from the owner; otherwise the row uses the nickname, or
                // the owner when the nickname is null.
                if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(item.getOwner()))) {
                    zone_name.setText(context.getResources().getString(R.string.other_family, item.getOwner()));
                } else {
                    String nickName = item.getNickName();
                    if (nickName != null) {
                        zone_name.setText(nickName);
                    } else {
                        zone_name.setText(item.getOwner());
                    }
                }
                zone_users.setText("");
            }
            // Each row gets one of the two marker images, chosen by whether this home's mesh name
            // equals the stored selected home.
            if (item.getMeshName().equals(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME))) {
                selectImg.setImageResource(R.mipmap.select_home);
            } else {
                selectImg.setImageResource(R.mipmap.unselect_home);
            }
        }
        return convertView;
    }
}
