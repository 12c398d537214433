/*
 * Lists the stored rooms in a grid, with an extra tile at position rooms.size() that opens
 * AddRoomActivity. A tap on a room switches its mesh group on or off according to that room's
 * isOpen, then queues a debounced online-status query through the handler; a long press opens
 * RoomActivity with the room. onResume reloads the RoomManage singleton into the adapter and picks
 * between the empty-state add layout and the grid. It also registers a local ACTION_NOTIFICATION
 * receiver that redraws the grid until onPause.
 */
package com.garnorex.bluetooth.ui.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.RoomListAdapter;
import com.garnorex.bluetooth.listener.ClickListener;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.NotifyActivity;

public class RoomListFragment extends BaseFragment {

	private GridView gdRoom;
	private RoomManage rooms;
	private RoomListAdapter adapter;
	private View view = null;
	private View add_room_layout;
	/**
	 * Handler message code for the delayed online-status query.
	 */
	private int STATUS_ONLINE_ID = 1234;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_room_list, container,
					false);
		}
		// A reused view may still belong to the earlier container, so it is detached before it is
		// returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	protected void initView(View view) {
		gdRoom = (GridView) findViewById(R.id.list_room);
		add_room_layout = findViewById(R.id.add_room_layout);

		rooms = RoomManage.getInstance();

		adapter = new RoomListAdapter(getAct(), rooms, true);
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getAct(),NotifyActivity.class));
			}
		});
		gdRoom.setAdapter(adapter);
		findViewById(R.id.add_room_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								AddRoomActivity.class));
					}
				});

		adapter.setClickListener(new ClickListener() {

			@Override
			public void onClicked(View v, int position) {
				// The last position is the add tile, not a room.
				if (position == rooms.size()) {
					startActivity(new Intent(getActivity(),
							AddRoomActivity.class));
				} else {
					// The tapped room's own state decides: an open room is switched off.
					if (rooms.get(position).isOpen()) {
						CtrlDeviceHandler.groupOff(rooms.get(position)
								.getRoomId());
					} else {
						CtrlDeviceHandler.groupOn(rooms.get(position)
								.getRoomId());
					}
					isAllOpen = !isAllOpen;
					// Debounce: taps at 0 ms and 400 ms leave one query at 1400 ms; the gap must
					// be strictly under 1 s.
					if (System.currentTimeMillis() - lastClickTime < 1000) {
						handler.removeMessages(STATUS_ONLINE_ID);
					}
					handler.sendEmptyMessageDelayed(STATUS_ONLINE_ID, 1000);
					lastClickTime = System.currentTimeMillis();
				}
			}

			@Override
			public boolean onLongClicked(View v, int position) {
				if (position != rooms.size()) {
					Bundle paramBundle = new Bundle();
					paramBundle.putSerializable("EXTRA_DATA",
							rooms.get(position));
					// The chosen room travels to RoomActivity under the "EXTRA_DATA" key.
					openActivity(RoomActivity.class, paramBundle);
				}
				return false;
			}
		});

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == STATUS_ONLINE_ID) {
				// Sent once after a burst of taps, since each tap within 1 s cancels the pending
				// one.
				CtrlDeviceHandler.onlineStatus(1, 1000);
			}
		}

	};

	private boolean isAllOpen;
	private long lastClickTime;

	/**
	 * Assumes the host activity is a MainActivity.
	 */
	private MainActivity getAct() {
		return (MainActivity) getActivity();
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched again on every resume so rooms added or removed elsewhere appear in the grid.
		rooms = RoomManage.getInstance();
		adapter.setRooms(rooms);
		HomeEntity currentHome = MyApplication.getApp().getCurrentHome();
		// Three cases: with a current home only its owner, matched case-insensitively to the
		// stored username, can see the empty-state layout; with no home and no stored username the
		// same count rule applies; with no home but a username, both views keep their previous
		// visibility.
		if (currentHome != null) {
			if (currentHome
					.getOwner()
					.equalsIgnoreCase(
							SharedPreferencesUtil
									.queryValue(Constant.LOGIN_USERNAME))) {

				// An adapter count of 1 shows the add layout in place of the grid.
				if (adapter.getCount() == 1) {
					add_room_layout.setVisibility(View.VISIBLE);
					gdRoom.setVisibility(View.GONE);
					
				} else {
					add_room_layout.setVisibility(View.GONE);
					gdRoom.setVisibility(View.VISIBLE);
				}
			} else {
				// A user who does not own the home always sees the grid.
				add_room_layout.setVisibility(View.GONE);
				gdRoom.setVisibility(View.VISIBLE);
			}
		} else if (TextUtils.isEmpty(SharedPreferencesUtil
				.queryValue(Constant.LOGIN_USERNAME))) {

			if (adapter.getCount() == 1) {
				add_room_layout.setVisibility(View.VISIBLE);
				gdRoom.setVisibility(View.GONE);
			} else {
				add_room_layout.setVisibility(View.GONE);
				gdRoom.setVisibility(View.VISIBLE);
			}
		}
		// Registered on every resume and unregistered in onPause, so notifications are handled
		// only while the page is visible.
		LocalBroadcastManager.getInstance(getAct()).registerReceiver(receiver,
				intentFilter);
	}

	private IntentFilter intentFilter = new IntentFilter(
			"ACTION_NOTIFICATION");
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_NOTIFICATION")) {
				// Redraws only; the rooms object was set on the adapter in onResume.
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(
				receiver);
	}

}
