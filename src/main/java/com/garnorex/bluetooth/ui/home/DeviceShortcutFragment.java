/*
 * Splits every device from DeviceMange into two lists by its isShowOnHome flag: devices shown on
 * the home page and devices not yet added. An add or delete callback flips the flag and stores the
 * device back, then rebuilds both lists. It also restarts a one-second delayed message that calls
 * PlaceBean.pushPlace. The title-bar button toggles edit mode on the selected list. An empty view
 * replaces the content when both lists are empty.
 */
package com.garnorex.bluetooth.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.ManageAddShortcutAdapter;
import com.garnorex.bluetooth.adapter.ManageSelectedShortcutAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;

import java.util.ArrayList;

/**
 * 添加移除设备Fragment
 * 
 */
public class DeviceShortcutFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView mSelectedListView, mUnselectedListView;
	private TextView mTitleBarRightView;
	/**
	 * Edit mode is passed to the selected-list adapter and flipped by the title-bar right button.
	 */
	private boolean isEditAble = false;
	private ManageAddShortcutAdapter mAddSelectedAdapter;
	private ManageSelectedShortcutAdapter mSelectedAdapter;

	/**
	 * getDevices refills these lists in place, and the adapters are handed these same list
	 * objects.
	 */
	private ArrayList<Device> listDevice = new ArrayList<>();
	private ArrayList<Device> selectedShortCut = new ArrayList<>();
	private View emptyView,contentView;
	private ImageView manage_shortcut_empty_img;
	private TextView manage_shortcut_empty_text;

	// 删除快捷方式的接口
	private ManageSelectedShortcutAdapter.DeleteShortcutListener deleteShortcutListener = new ManageSelectedShortcutAdapter.DeleteShortcutListener() {
		@Override
		public void onDeleted(Object obj) {
			if (obj instanceof Device) {
				// Removing and re-sending restarts the one-second timer, so a burst of changes
				// ends in one pushPlace. For example, edits at 0 ms and 600 ms give a single push
				// near 1600 ms.
				handler.removeMessages(UPDATE_MSG);
				handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
				Device device = (Device) obj;
				device.setIsShowOnHome(false);
				// The changed device is stored back first, so the getDevices rebuild moves it from
				// the selected list to the unselected list.
				DeviceMange.getInstance().addDevice(device);
				getDevices();
			}

		}
	};

	// 添加快捷方式的接口
	private ManageAddShortcutAdapter.AddShortcutListener addListener = new ManageAddShortcutAdapter.AddShortcutListener() {

		@Override
		public void addShortcut(Object obj) {
			if (obj instanceof Device) {
				handler.removeMessages(UPDATE_MSG);
				handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
				Device device = (Device) obj;
				// Same sequence as the delete path, but with the flag set to true, so the device
				// moves into the selected list.
				device.setIsShowOnHome(true);
				DeviceMange.getInstance().addDevice(device);
				getDevices();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shortcut_manage_layout, null);
	}
	

	@Override
	protected void initView(View rootView) {

		mTitleBarRightView = (TextView) rootView
				.findViewById(R.id.title_bar_right);
		mTitleBarRightView.setOnClickListener(this);
		rootView.findViewById(R.id.title_back).setOnClickListener(this);
		mSelectedListView = (ListView) rootView
				.findViewById(R.id.manage_shortcut_select_listview);
		((TextView) rootView.findViewById(R.id.title_text))
				.setText(R.string.add_device);
		mSelectedListView = (ListView) rootView
				.findViewById(R.id.manage_shortcut_select_listview);
		mUnselectedListView = (ListView) rootView
				.findViewById(R.id.manage_shortcut_unselect_listview1);
		emptyView = rootView.findViewById(R.id.manage_shortcut_empty);
		contentView = rootView.findViewById(R.id.manage_shortcut_scrollview);
		manage_shortcut_empty_img = (ImageView) rootView.findViewById(R.id.manage_shortcut_empty_img);
		manage_shortcut_empty_text = (TextView) rootView.findViewById(R.id.manage_shortcut_empty_text);

		// Both adapters are built before getDevices runs, because updateDataSet calls setData on
		// them.
		mSelectedAdapter = new ManageSelectedShortcutAdapter(getActivity(),
				selectedShortCut, isEditAble);
		mSelectedAdapter.setDeleteShortcutListener(deleteShortcutListener);
		mSelectedListView.setAdapter(mSelectedAdapter);

		mAddSelectedAdapter = new ManageAddShortcutAdapter(getActivity(), listDevice);
		mAddSelectedAdapter.setAddShortcutListener(addListener);
		mUnselectedListView.setAdapter(mAddSelectedAdapter);

		getDevices();
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			getActivity().finish();
			break;
		case R.id.title_bar_right:
			// With no home devices there is nothing to edit, so the button is hidden and the mode
			// is left unchanged.
			if (selectedShortCut.size()<1) {
				mTitleBarRightView.setVisibility(View.GONE);
				break;
			}
			isEditAble = isEditAble ? false : true;
			if (isEditAble) {
				mTitleBarRightView.setText(R.string.my_homepage_ok);
			} else {
				mTitleBarRightView.setText(R.string.my_homepage_edit);
			}
			// Pushes the new edit flag to the selected-list adapter.
			updateDataSet();
			break;
		}
	}

	/**
	 * 得到所有设备列表，包括显示在主页的和没有添加到主页的
	 */
	private void getDevices() {
		// Both lists are cleared before refilling, so repeated calls do not duplicate entries.
		selectedShortCut.clear();
		listDevice.clear();
		// The loop puts each device into exactly one list, depending on its isShowOnHome flag.
		for (int i = 0; i < DeviceMange.getInstance().getAllDevices().size(); i++) {
			if (DeviceMange.getInstance().getAllDevices().get(i).isShowOnHome()) {
				selectedShortCut.add(DeviceMange.getInstance().getAllDevices().get(i));
			} else {
				listDevice.add(DeviceMange.getInstance().getAllDevices().get(i));
			}
		}

		updateDataSet();
	}

	private void updateDataSet() {
		mSelectedAdapter.setData(selectedShortCut, isEditAble);
		mAddSelectedAdapter.setData(listDevice);
		// Row counts may have changed, so each ListView's height is recomputed after setData.
		XlinkUtils.setListViewHeightBasedOnChildren2(mSelectedListView);
		XlinkUtils.setListViewHeightBasedOnChildren2(mUnselectedListView);
		// The empty view shows only when both lists are empty. If either list has an item, the
		// content is shown.
		if (selectedShortCut.size()<1&&listDevice.size()<1) {
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			manage_shortcut_empty_img.setImageResource(R.mipmap.device_no_shortcut);
			manage_shortcut_empty_text.setText(R.string.no_device_info);
		}else {
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Message code shared by the add and delete callbacks for the delayed push.
	 */
	private final int UPDATE_MSG = 100;
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that creates the
	 * fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_MSG:
				// Runs once, one second after the last add or delete in a burst.
				PlaceBean.Instance().pushPlace();
				break;
			}
		}
	};
}
