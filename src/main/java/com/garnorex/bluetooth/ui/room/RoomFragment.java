/*
 * Shows one room's devices in a grid and drives them over the mesh: tile 0 switches the whole room
 * group, and every other tile maps to deviceList[position - 1]. onResume rebuilds deviceList from
 * all stored devices and gives that same list to the room. A local ACTION_NOTIFICATION broadcast
 * and a group-reply event listener keep the page in step, and both are active only between
 * onResume and onPause. Deleting the room removes it from storage first, then walks its devices in
 * index order through the handler, sending deleteGroup to each, and finishes the activity after
 * the last index.
 */
package com.garnorex.bluetooth.ui.room;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.RoomAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间详情
 */
public class RoomFragment extends BaseFragment implements
		EventListener<String> {

	/**
	 * Filled in onResume and then set as the room's own device list, so the delete chain's indices
	 * refer to this list; grid tile n shows element n - 1.
	 */
	private List<Device> deviceList = new ArrayList<Device>();
	private GridView gdRoomDevice;
	private View tvNoData;
	private RoomAdapter adapter;
	private Dialog dialog;
	/**
	 * Kept across onCreateView calls so the inflated layout is built once and reused.
	 */
	private View view = null;
	/**
	 * Message codes for the handler below.
	 */
	private final int STATUS_ONLINE_ID = 1234;
	private final int DELETE_ROOM = 1235;
	private final int DELETE_FINISH = 1236;
	private final int DELETE_TIME_OUT = 1237;
	private Room room;
	/**
	 * Time of the last room-tile tap, used to debounce the online-status query.
	 */
	private long lastClickTime;
	private Dialog alertDialog;
	/**
	 * Stays null until a deletion is confirmed; onResume and the receiver check it so they stop
	 * reloading a room that is already out of storage.
	 */
	private Dialog progressDialog;
	/**
	 * Device most recently sent deleteGroup; performed() matches group replies against its mesh
	 * address.
	 */
	private Device currentDevice;
	/**
	 * Index whose first deleteGroup attempt has been sent, or -1 before any; a DELETE_ROOM that
	 * carries this same index is therefore a resend, which is what lets the handler move past it.
	 */
	private int currentDeleteIndex = -1;
	/**
	 * Runs on the main thread. DELETE_ROOM sends deleteGroup and arms a 1 s DELETE_TIME_OUT; if the
	 * device's confirming group reply does not clear it, the same index is resent once, then skipped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == STATUS_ONLINE_ID) {
				// Runs once, 1 s after the last tap of a burst, because each tap cancels the
				// pending message.
				CtrlDeviceHandler.onlineStatus(1, 1000);
			} else if (msg.what == DELETE_ROOM) {
				// 从设备中删除房间分组
				if (room != null) {
					// Updated on the resend too, so performed() always compares against the device
					// being removed right now.
					currentDevice = room.getDeviceList().get(msg.arg1);
					CtrlDeviceHandler.deleteGroup(room.getDeviceList().get(
							msg.arg1), room);
				}
				// 同一设备已重试过，跳到下一个
				if (currentDeleteIndex == msg.arg1) {
					// True only at the last index, for example 2 - 1 <= 1 with two devices.
					if (room.getDeviceList().size() - 1 <= currentDeleteIndex) {
						handler.sendEmptyMessageDelayed(DELETE_FINISH, 100);
					} else {
						Message message = new Message();
						message.what = DELETE_ROOM;
						message.arg1 = msg.arg1 + 1;
						handler.sendMessageDelayed(message, 1 * 1000);
					}
				} else {
					Log.e("--->>--", "--->>---" + msg.arg1);

					// First attempt for this index: it is recorded so the timeout's resend is
					// recognised as the second try.
					currentDeleteIndex = msg.arg1;
					Message message = new Message();
					message.what = DELETE_TIME_OUT;
					message.arg1 = currentDeleteIndex;
					handler.sendMessageDelayed(message, 1 * 1000);
				}
			} else if (msg.what == DELETE_FINISH) {
				DeviceMange.getInstance().saveDevices(null);
				// The "more" menu from doneClick stays open under the progress dialog until this
				// point.
				dialog.dismiss();
				// 房间数据同步
				PlaceBean.Instance().pushPlace();
				progressDialog.dismiss();
				getAct().finish();
			} else if (msg.what == DELETE_TIME_OUT) {
				Message message = new Message();
				message.what = DELETE_ROOM;
				message.arg1 = msg.arg1;
				// The resend goes out at once with the same index; the 1 s wait happened in the
				// timeout itself.
				handler.sendMessageDelayed(message, 0 * 1000);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_room, container, false);
		}
		// A reused view may still be attached to the previous container, and Android rejects
		// adding a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// The room comes only from the "EXTRA_DATA" argument; onResume later swaps it for the
		// stored copy.
		room = (Room) getArguments().get("EXTRA_DATA");
		return view;
	}

	@Override
	protected void initView(View view) {
		gdRoomDevice = (GridView) findViewById(R.id.list_device);
		tvNoData = findViewById(R.id.tv_no_data);

		deviceList.clear();
		// The adapter is built on deviceList, so tile indices line up with that list plus the
		// leading room tile.
		adapter = new RoomAdapter(getAct(), deviceList);
		gdRoomDevice.setAdapter(adapter);
		adapter.setClickListener(new RoomAdapter.ClickListener() {

			@Override
			public void onClicked(View v, int position) {
				if (position == 0) {
					if (adapter.isAllOpen()) {
						CtrlDeviceHandler.groupOff(room.getRoomId());
					} else {
						CtrlDeviceHandler.groupOn(room.getRoomId());
					}
					// The flag flips locally without waiting for any device reply.
					adapter.setIsAllOpen(!adapter.isAllOpen());

					// Debounce example: taps at 0 ms and 600 ms remove the first pending query, so
					// a single query is sent at 1600 ms.
					if (System.currentTimeMillis() - lastClickTime <= 1000) {
						handler.removeMessages(STATUS_ONLINE_ID);
					}
					lastClickTime = System.currentTimeMillis();
					handler.sendEmptyMessageDelayed(STATUS_ONLINE_ID, 1000);
				} else {
					// Minus one because position 0 is the room tile.
					Device pojo = deviceList.get(position - 1);
					// 遥控器设备类型
					if (pojo.getDeviceType() == ConstantDeviceType.Remote_control
							|| pojo.getDeviceType() == ConstantDeviceType.Remote_control2) {
						// The group map is reloaded from preferences on every tap, so a newer
						// binding takes effect at once.
						getRemoteGroupId(pojo);
						// Without a stored map the tap does nothing.
						if (pojo.getGroupMap() != null) {
							// Only the third stored group is switched, and the connection status
							// serves as the remote's on/off state; all three per-address status
							// keys are written with the opposite of the new state.
							if (pojo.getConnectionStatus() == ConnectionStatus.OFF) {
								CtrlDeviceHandler.remoteGroupOn(pojo
										.getGroupMap()[2]);
								pojo.setConnectionStatus(ConnectionStatus.ON);
								SharedPreferencesUtil.keepShared(
										"remote_third_group_status"
												+ pojo.getMeshAddress(), false);
								SharedPreferencesUtil
										.keepShared(
												"remote_first_group_status"
														+ pojo.getMeshAddress(),
												false);
								SharedPreferencesUtil
										.keepShared(
												"remote_second_group_status"
														+ pojo.getMeshAddress(),
												false);
							} else {
								CtrlDeviceHandler.remoteGroupOff(pojo
										.getGroupMap()[2]);
								pojo.setConnectionStatus(ConnectionStatus.OFF);
								SharedPreferencesUtil.keepShared(
										"remote_third_group_status"
												+ pojo.getMeshAddress(), true);
								SharedPreferencesUtil.keepShared(
										"remote_first_group_status"
												+ pojo.getMeshAddress(), true);
								SharedPreferencesUtil.keepShared(
										"remote_second_group_status"
												+ pojo.getMeshAddress(), true);
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						// Any other device type is toggled on its own rather than by group.
						CtrlDeviceHandler.switchLight(deviceList
								.get(position - 1));
					}
				}
			}

			@Override
			public boolean onLongClicked(View v, int position) {
				// A device opens its control screen with the device passed along; the room tile
				// opens the room control view in the activity.
				if (position > 0) {
					Intent intent = new Intent(getActivity(),
							DeviceCtrlActivity.class);
					intent.putExtra("EXTRA_DATA", true);
					intent.putExtra("EXTRA_POJO", (Serializable) deviceList.get(position - 1));
					getActivity().startActivity(intent);
				} else {
					getAct().showCtrlRoomFg();
				}
				return false;
			}
		});
	}

	/**
	 * Reads a JSON int array stored under "bind_remote" plus the mesh address and sets it as the
	 * device's group map; a parse failure only logs, which leaves any earlier map in place.
	 */
	public void getRemoteGroupId(Device device) {
		int meshAddress = device.getMeshAddress();
		String json = SharedPreferencesUtil.queryValue("bind_remote"
				+ meshAddress);
		Type type = new TypeToken<int[]>() {
		}.getType();
		try {
			int[] groupIds = new Gson().fromJson(json, type);
			device.setGroupMap(groupIds);
			Log.e("读取:Remote_GroupId", groupIds + "");
		} catch (Exception e) {
			Log.e("读取:Remote_GroupId", "组信息为空");
		}
	}

	/**
	 * Assumes the host activity is a RoomActivity; the click handlers and dialogs all depend on
	 * that cast.
	 */
	private RoomActivity getAct() {
		return (RoomActivity) getActivity();
	}

	@Override
	protected void initData() {
	}

	/**
	 * Shown when the room can no longer be found; setCancelable(false) blocks the back key, and
	 * the first button dismisses the dialog and closes the activity.
	 */
	private void showRoomGoneDialog() {
		alertDialog = CustomDialog.createErrorDialog(getAct(),
				getString(R.string.tips), getString(R.string.had_deleted,
						getAct().titleView.getText().toString()),
				getString(R.string.definite_text), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						getAct().finish();
					}
				}, getString(R.string.definite_text), null);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Group replies feed the delete chain in performed(); because this is removed in onPause,
		// a paused page advances the chain only through timeouts.
		MyApplication.getApp().addEventListener(
				"com.telink.bluetooth.light.EVENT_GET_GROUP", this);
		LocalBroadcastManager.getInstance(getAct()).registerReceiver(receiver,
				intentFilter);
		// Cleared first so repeated resumes never add duplicates.
		deviceList.clear();
		// Not while this page deletes the room, which is already out of storage.
		if (room != null && progressDialog == null) {
			// 房间已被删除
			room = RoomManage.getInstance().getRoomByIdAndName(room.roomId,
					room.name);
			if (room == null) {
				showRoomGoneDialog();
				return;
			}
			getAct().setTitle(room.name);
			List<Device> devices = DeviceMange.getInstance().getAllDevices();
			// Membership uses the room's stored list, matched with contains and so with Device
			// equality, or otherwise each device's groupId against the room id; either way the
			// order follows getAllDevices.
			if (room.getDeviceList() != null) {
				for (int i = 0; i < devices.size(); i++) {
					if (room.getDeviceList().contains(devices.get(i))) {
						deviceList.add(devices.get(i));
					}
				}
			} else {
				for (int i = 0; i < devices.size(); i++) {
					if (devices.get(i).getGroupId() == room.getRoomId()) {
						deviceList.add(devices.get(i));
					}
				}
			}

			// The room now holds deviceList itself, so the adapter, the room and the delete chain
			// all see the same list.
			room.setDeviceList(deviceList);
		}
		// Also runs when the refresh block was skipped during a deletion.
		adapter.setIsAllOpen(room.isOpen());
		adapter.setData(deviceList);
		// The grid is always shown, since the room tile is present even with no devices.
		tvNoData.setVisibility(View.GONE);
		gdRoomDevice.setVisibility(View.VISIBLE);
	}

	// 更多
	@Override
	public void doneClick(View v) {
		// The menu is kept in dialog and stays open until edit, cancel or DELETE_FINISH dismisses
		// it.
		dialog = CustomDialog.createMenuDialog(getAct(),
				R.layout.dialog_room_more_layout);
		/**
		 * @des 更多中编辑事件
		 */
		dialog.findViewById(R.id.dialog_edit_view).setOnClickListener(
				dialogClick);
		// 房间删除事件
		dialog.findViewById(R.id.dialog_delete_view).setOnClickListener(
				dialogClick);
		dialog.findViewById(R.id.dialog_cancel_view).setOnClickListener(
				dialogClick);
		dialog.show();
	}

	private View.OnClickListener dialogClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_edit_view:
				Intent intent = new Intent();
				intent.setClass(getActivity(), AddRoomActivity.class);
				// The room goes to the edit screen as an extra; coming back triggers onResume,
				// which reloads it from storage.
				intent.putExtra("EXTRA_DATA", room);
				startActivity(intent);
				dialog.dismiss();
				break;
			case R.id.dialog_delete_view:
				// The menu stays open underneath the confirmation.
				showDeleteDlg();
				break;
			case R.id.dialog_cancel_view:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @des 删除房间dialog
	 */
	private void showDeleteDlg() {
		String alert = getString(R.string.sure_del_room);
		String title = getString(R.string.tips);
		// The first offline device found switches the text to the offline-device warning; the
		// cancel button gets no listener.
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getConnectionStatus() == ConnectionStatus.OFFLINE) {
				title = getString(R.string.had_offline_device);
				alert = getString(R.string.had_offline_device_content);
				break;
			}
		}
		// Reset so that DELETE_ROOM for index 0 is treated as a first attempt rather than a
		// resend.
		currentDeleteIndex = -1;
		alertDialog = CustomDialog.createErrorDialog(getAct(), title, alert,
				getString(R.string.canel_text), null,
				getString(R.string.definite_text), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// 移除房间
						RoomManage.getInstance().remove(room);
						progressDialog = CustomDialog.createProgressDialog(
								getAct(), getString(R.string.loading));
						// It cannot be cancelled, so it stays until DELETE_FINISH dismisses it;
						// its non-null value also stops refreshes.
						progressDialog.setCancelable(false);
						progressDialog.show();
						// 房间设备销毁
						int size = 0;
						if (room.getDeviceList() != null) {
							size = room.getDeviceList().size();
						}
						// A room with no devices skips the chain and finishes at once.
						if (size > 0) {
							Message msg = new Message();
							msg.what = DELETE_ROOM;
							msg.arg1 = 0;
							handler.sendMessageDelayed(msg, 0 * 1000);
						} else {
							handler.sendEmptyMessage(DELETE_FINISH);
						}
					}
				});
		alertDialog.show();
	}

	@Override
	public boolean back() {
		// The back press is always treated as handled by closing the activity.
		getAct().finish();
		return true;
	}

	private IntentFilter intentFilter = new IntentFilter(
			"ACTION_NOTIFICATION");
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_NOTIFICATION")) {
				// 房间或许改名; not while this page deletes the room, which is already out of storage
				if (room != null && progressDialog == null) {
					// Looked up again by id only, so a renamed room is found and its new name
					// reaches the title.
					room = RoomManage.getInstance().getRoomById(room.roomId);
					if (room == null) {
						showRoomGoneDialog();
					} else {
						room = RoomManage.getInstance()
								.getRoomById(room.roomId);
						if (room != null) {
							getAct().titleView.setText(room.name);
							// The adapter switches to the stored room's device list.
							adapter.setData(room.getDeviceList());
						}
					}
				}
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MyApplication.getApp().removeEventListener(this);
		LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(
				receiver);
	}

	@Override
	public void performed(Event<String> event) {
		if (event.getType().equals("com.telink.bluetooth.light.EVENT_GET_GROUP")) {
			// Source address of the device that sent the group reply.
			int src = ((NotificationInfo) ((NotificationEvent) event).getArgs()).src;
			// A negative source is shifted by 256 (an unsigned byte) before being compared with the mesh address.
			if (src < 0) {
				src += 256;
			}
			// Groups the replying device still belongs to, parsed from the reply's parameters; for
			// example, a source byte of -2 becomes 254 before the comparison.
			List<Integer> groups = XlinkUtils
					.getLightGroups(((NotificationInfo) ((NotificationEvent) event)
							.getArgs()).params);
			// The device no longer lists the room's group, so its removal is confirmed: its timeout
			// stops and the chain moves to the next index or finishes. Any other group reply leaves
			// the timeout running.
			if (src == currentDevice.getMeshAddress()
					&& !groups.contains(room.getRoomId())) {
				handler.removeMessages(DELETE_TIME_OUT);
				// A resend has already queued the next index; this reply moves the chain on instead.
				handler.removeMessages(DELETE_ROOM);
				// 删除完成
				if (currentDeleteIndex >= room.getDeviceList().size() - 1) {
					handler.sendEmptyMessageDelayed(DELETE_FINISH, 100);
				} else {
					Message message = new Message();
					message.what = DELETE_ROOM;
					message.arg1 = currentDeleteIndex + 1;
					handler.sendMessageDelayed(message, 0 * 1000);
				}
			}
		}
	}
}
