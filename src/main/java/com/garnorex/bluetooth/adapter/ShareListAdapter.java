/*
 * Lists Share records and always appends one final row for adding a share. getCount is the list
 * size plus one, so a null or empty list still shows the add row. Each row layout holds both
 * shared_view and add_share_view, and getView toggles their visibility by position, so a recycled
 * view can switch between the two roles.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Share;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;

import java.util.ArrayList;

public class ShareListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Share> listShare;

	public ShareListAdapter(Context context,ArrayList<Share> listShare) {
		this.listShare=listShare;
		this.context=context;
	}
	public void setData(ArrayList<Share> listShare){
		this.listShare=listShare;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 2 shares give 3 rows, and position 2 is the add row.
		return listShare==null?1:listShare.size()+1;
	}

	@Override
	public Share getItem(int position) {
		// Returns null for the add row's position, or when there is no list, which getView checks
		// before filling the name and state.
		return listShare!=null && position< listShare.size() ? listShare.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share_list, null);
		// The last position is always the add row, since getCount adds exactly one row after the
		// shares.
		if(position==getCount()-1){
			convertView.findViewById(R.id.shared_view).setVisibility(View.GONE);
			convertView.findViewById(R.id.add_share_view).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.shared_view).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.add_share_view).setVisibility(View.GONE);
			Share share = getItem(position);
			if(share != null) {
				TextView name  = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_share_username);
				TextView state = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_share_state);
				// Only the exact state "accept" shows accept_text in blue; any other value, null
				// included, shows shared_text in grey.
				if(TextUtils.equals("accept",share.getState())){
					state.setText(context.getResources().getString(R.string.accept_text));
					state.setTextColor(0xFF4FA2E6);
				}
				else{
					state.setText(context.getResources().getString(R.string.shared_text));
					state.setTextColor(0xFFC0C0C0);
				}
				name.setText(share.getTo_user());
			}
		}
		return convertView;
	}
}
