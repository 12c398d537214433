/*
 * Feeds an expandable list whose groups are GroupInfo entries. Each group's ChildInfo entries are
 * looked up in childs by the group's id. A group row shows a checkbox and a "(chosen/total)" count
 * of its chosen children. A child row shows a name, an online or offline icon from DeviceMange,
 * and a checkbox that is disabled while the device is offline. A checkbox click first writes the
 * chosen flag to the GroupInfo or ChildInfo bean, then calls the CheckInterface, which must be set
 * through setCheckInterface before the first click. Both row methods inflate a new view on each
 * call rather than reusing convertView.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.CheckInterface;
import com.garnorex.ble.library.bean.ChildInfo;
import com.garnorex.ble.library.bean.GroupInfo;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.scene.AddSceneActivity;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneRoomAdapter extends BaseExpandableListAdapter {
	private ArrayList<GroupInfo> groups;
	/**
	 * Keyed by GroupInfo id; each group's id must map to a non-null list, since getChildrenCount,
	 * getChild and getGroupView read it without a null check.
	 */
	private Map<String, ArrayList<ChildInfo>> childs;
	private Context   context;
	private List<SceneDevice>  data;

	/**
	 * Told about each group or child checkbox change after the bean has been updated; it is called
	 * without a null check.
	 */
	private CheckInterface checkInterface;

	public void setCheckInterface(CheckInterface checkInterface) {
		this.checkInterface = checkInterface;
	}
	public SceneRoomAdapter(ArrayList<GroupInfo> groups, Map<String, ArrayList<ChildInfo>> childs,Context mContext) {
			this.groups = groups;
			this.childs = childs;
			this.context = mContext;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groups.get(groupPosition).getId()).size();
	}

	@Override
	public GroupInfo getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public ChildInfo getChild(int groupPosition, int childPosition) {
		return childs.get(groups.get(groupPosition).getId()).get(
				childPosition);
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
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// A new row is inflated on each call, so no state carries over from a recycled view.
		View view = LayoutInflater.from(context).inflate(R.layout.edit_scense_device_list_item, null);
		TextView mText = (TextView)view. findViewById(R.id.room_for_scense_text);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.room_for_scense_check);
		TextView deviceCount = (TextView) view.findViewById(R.id.device_count);
		mText.setText(groups.get(groupPosition).getName());
		final GroupInfo group = getGroup(groupPosition);
		if (null != group) {
			checkBox.setChecked(group.isChoosed());
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The bean is updated before the callback, so the receiver and any later
					// redraw see the new chosen state.
					group.setChoosed(((CheckBox) view).isChecked());
					checkInterface.CheckGroup(groupPosition,
							((CheckBox) view).isChecked());
				}
			});
			checkBox.setChecked(group.isChoosed());
		}
		// The counter counts chosen children against the group's total; for example, 3 children
		// with 2 chosen shows "(2/3)".
		ArrayList<ChildInfo> childInfos = childs
				.get(group.getId());
		int count = 0;
		for(ChildInfo info : childInfos)
			if(info.isChoosed())
				count++;
		deviceCount.setText("("+count+"/"+childInfos.size()+")");
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(context).inflate(R.layout.device_child_sce_layout, null);
		final CheckBox child_room_for_scense_check = (CheckBox) view.findViewById(R.id.child_room_for_scense_check_sec);
		final TextView  child_room_for_scense_text = (TextView)view. findViewById(R.id.child_room_for_scense_text_sec);
		child_room_for_scense_text.setText(childs.get( groups.get(groupPosition).getId()).get(childPosition ).getName());
		final ImageView child_room_for_scense_img = (ImageView)view. findViewById(R.id.child_room_for_scense_img_icon);
		final ImageView arrowImage = (ImageView)view. findViewById(R.id.arrow_img);
		// The arrow is shown only when the hosting Context is an AddSceneActivity, and is hidden
		// in every other screen.
		if (context instanceof AddSceneActivity){
			arrowImage.setVisibility(View.VISIBLE);
		}else arrowImage.setVisibility(View.GONE);
		final ChildInfo childInfo = getChild(groupPosition, childPosition);
		if (null != childInfo) {
			// The device is looked up by the child's mesh address. Offline devices get the offline
			// icon and a disabled checkbox, so they cannot be chosen from this row.
			if ( DeviceMange.getInstance().getDeviceByMesh(childInfo.getMeshAddress()).getConnectionStatus() == ConnectionStatus.OFFLINE){
				child_room_for_scense_img.setImageResource(R.mipmap.group_offline_light);
				child_room_for_scense_check.setEnabled(false);
			}else {
				child_room_for_scense_img.setImageResource(R.mipmap.group_light);
				child_room_for_scense_check.setEnabled(true);
			}
			child_room_for_scense_check.setChecked(childInfo.isChoosed());
			child_room_for_scense_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The status is checked again at click time because the device may have gone
					// offline since the row was drawn. In that case the box is unchecked, and
					// neither the bean nor checkInterface is touched.
					if ( DeviceMange.getInstance().getDeviceByMesh(childInfo.getMeshAddress()).getConnectionStatus() == ConnectionStatus.OFFLINE){
						child_room_for_scense_check.setChecked(false);
						return;
					}
					childInfo.setChoosed(((CheckBox) view).isChecked());
					child_room_for_scense_check.setChecked(((CheckBox) view).isChecked());
					PlaceBean.Instance().pushPlace();
					checkInterface.CheckChild(groupPosition, childPosition,
							((CheckBox) view).isChecked());
				}
			});


		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
