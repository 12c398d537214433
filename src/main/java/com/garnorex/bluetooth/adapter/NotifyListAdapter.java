/*
 * Feeds an expandable list of notification messages grouped by tree nodes. Each
 * NotifyManage.TreeNode is a group whose name is shown as the header, and its msgs list supplies
 * the children. setData swaps the whole node list and refreshes. Item ids are all 0 and not
 * stable, so the list relies on positions only.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.NotifyMsg;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;

import java.util.ArrayList;

public class NotifyListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<NotifyManage.TreeNode> treeNodes;

    public NotifyListAdapter(Context context, ArrayList<NotifyManage.TreeNode> data) {
        this.mContext = context;
        this.treeNodes = data;
    }

    public void setData(ArrayList<NotifyManage.TreeNode> data) {
        this.treeNodes = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null node list shows no groups.
        return treeNodes == null ? 0 : treeNodes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null node counts as having no children. A non-null node must have a non-null msgs
        // list.
        return treeNodes.get(groupPosition) == null ? 0 : treeNodes.get(groupPosition).msgs.size();
    }

    @Override
    public NotifyManage.TreeNode getGroup(int groupPosition) {
        return treeNodes.get(groupPosition);
    }

    @Override
    public NotifyMsg getChild(int groupPosition, int childPosition) {
        return treeNodes.get(groupPosition).msgs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The group layout holds only the header text, so no holder is kept and the view is
            // looked up on every call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notify_group, null);
        }
        TextView date_text = (TextView) convertView.findViewById(R.id.date_text);
        date_text.setText(treeNodes.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notify_children, null);
        }
        TextView notify_text = (TextView) XlinkUtils.getAdapterView(convertView, R.id.notify_text);
        TextView notify_time = (TextView) XlinkUtils.getAdapterView(convertView, R.id.notify_time);
        TextView notify_user = (TextView) XlinkUtils.getAdapterView(convertView, R.id.notify_user);
        ImageView notify_icon = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.notify_icon);
        TextView notify_home = (TextView) XlinkUtils.getAdapterView(convertView,R.id.notify_user_home);

        NotifyMsg notifyMsg = treeNodes.get(groupPosition).msgs.get(childPosition);
        notify_text.setText(notifyMsg.getName());
        // The message name and body are joined with one space. A name of "Lamp" and a message of
        // "turned on" display as "Lamp turned on".
        notify_text.append(" " + notifyMsg.getMsg());
        notify_time.setText(notifyMsg.getStringDate());
        notify_user.setText(notifyMsg.getHandlers());
        notify_home.setText(notifyMsg.getHomeName());
        // The icon is looked up by the message's image name with no device context, and the "on"
        // state drawable is always used.
        notify_icon.setImageResource(IconManage.getInstance().getIconByName(notifyMsg.getImage(), null).getStatusOn());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events from the expandable list.
        return true;
    }
}
