/*
 * Shows the home screen as a grid of shortcuts made from the scenes, rooms and devices flagged to
 * appear on home, and turns taps into mesh commands: lights switched, room groups switched, scenes
 * executed. Long taps open the matching detail or edit screen. When more than one place exists,
 * tapping the title opens a popup to switch homes. Switching rewrites the mesh credentials, saves
 * them, reconnects, reloads the local managers and rebuilds the grid. The broadcast receiver is
 * registered in onResume and removed in onPause, so "ACTION_NOTIFICATION" refreshes the grid only
 * while the fragment is resumed.
 */
package com.garnorex.bluetooth.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.NotifyMsg;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SubscribeDevice;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.service.TelinkLightService;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.ToastHelper;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.HomeListAdapter;
import com.garnorex.bluetooth.adapter.SelectHomeAdapter;
import com.garnorex.bluetooth.listener.ClickListener;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.adddevice.SelectDeviceTypeActivity;
import com.garnorex.bluetooth.ui.room.RoomActivity;
import com.garnorex.bluetooth.ui.scene.AddSceneActivity;
import com.garnorex.bluetooth.ui.setting.DeviceCtrlActivity;
import com.garnorex.bluetooth.ui.update.ListDataSave;
import com.garnorex.bluetooth.views.highlight.HighLight;
import com.garnorex.bluetooth.views.highlight.position.OnBottomPosCallback;
import com.garnorex.bluetooth.views.highlight.position.OnTopPosCallback;
import com.telink.bluetooth.light.ConnectionStatus;

import io.xlink.wifi.sdk.util.XTUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Mixed list of Scene, Room and Device objects in that order. The click listeners index into
     * this same instance, which setListData clears and refills rather than replacing.
     */
    private ArrayList shortcut;
    private GridView shortcut_gridView;
    private HomeListAdapter adapter;
    private View view;
    private ImageView settingView;
    /**
     * Flipped on every room tap and not read anywhere else in this class.
     */
    private boolean isAllOpen;
    private TextView title_home;
    private PopupWindow popupWindow;
    private ListView select_home_listView;
    private SelectHomeAdapter selectHomeAdapter;
    private View add_home_layout;
    private ArrayList<Device> deviceArrayList;
    /**
     * True when no user is logged in or the logged-in user owns the current home. It controls the
     * setting button, the empty-home layout and scene editing on long click.
     */
    private boolean isAdmin;
    private HighLight mHighLight;
    /**
     * Overwritten in initView by the stored flag, and saved as false once the highlight tips have
     * been shown.
     */
    boolean isFirst = true;
    ListDataSave booleanSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once, so a fragment recreated from the back stack reuses the same view
        // tree and the fields bound in initView.
        if (null == view) //view只存在于内存中，不会重绘，节约资源。
            view = inflater.inflate(R.layout.fragment_home, container, false);
        ViewGroup parent = (ViewGroup) view.getParent();
        // The cached view may still belong to the previous container, and it must be detached
        // before the framework can attach it again.
        if (parent != null)
            parent.removeView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drop-down arrow is shown only when there is another place to switch to, which
        // matches the check in onClick.
        if (PlaceManage.getPlaceManage().getPlaces().size() > 1) {
            final Drawable drawable = getResources().getDrawable(R.mipmap.arrow_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // onResume runs on the main thread, where runOnUiThread executes the runnable at once,
            // so setListData has refilled shortcut before the visibility check below reads its
            // size.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title_home.setCompoundDrawables(null, null, drawable, null);
                    setListData();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title_home.setCompoundDrawables(null, null, null, null);
                    setListData();
                }
            });
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdmin) {
                    settingView.setVisibility(View.VISIBLE);
                } else {
                    settingView.setVisibility(View.INVISIBLE);
                }
                // An admin with no shortcuts sees the add-home layout instead of an empty grid.
                // Non-admins always see the grid.
                if (isAdmin && shortcut.size() == 0) {
                    shortcut_gridView.setVisibility(View.GONE);
                    add_home_layout.setVisibility(View.VISIBLE);
                } else {
                    add_home_layout.setVisibility(View.GONE);
                    shortcut_gridView.setVisibility(View.VISIBLE);
                }
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    public void showNextKnownTipView() {
        // Builds two coach-mark overlays, one under the setting button and one above the settings
        // tab, and tapping the background removes them.
        mHighLight = new HighLight(getActivity())
                .autoRemove(true)//点击背景自动移除高亮布局
                .intercept(true)//处理事件拦截 默认为true
                .addHighLight(R.id.setting, R.layout.activity_top_highlight, new OnBottomPosCallback(30), null);
                 mHighLight.addHighLight(R.id.tab_setting, R.layout.activity_bottom_highlight
                                , new OnTopPosCallback() {
                    @Override
                    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        marginInfo.rightMargin = rightMargin;
                        // Pushes the bottom tip up by the anchor's own height plus offset, so it
                        // sits above the tab rather than over it.
                        marginInfo.bottomMargin = bottomMargin + offset + rectF.height();
                    }
                }, null);
        mHighLight.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    protected void initView(View view) {
        add_home_layout = findViewById(R.id.add_home_layout);
        settingView = (ImageView) findViewById(R.id.setting);
        shortcut_gridView = (GridView) findViewById(R.id.shortcut_gridView);
        findViewById(R.id.add_room_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddShortCutActivity.class));
            }
        });
        deviceArrayList = new ArrayList<>();
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SelectDeviceTypeActivity.class));
            }
        });
        title_home = (TextView) findViewById(R.id.title_home);
        title_home.setOnClickListener(this);
        // Stored flag that decides whether the first-run highlight tips are still due.
        booleanSave = new ListDataSave(XTUtils.mContext, "a");
        isFirst = booleanSave.getDataBoolean("isFirst");
        // The 100 ms delay lets the layout be measured first, because HighLight positions its tips
        // from the anchor views' bounds.
        add_home_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFirst) {
                    showNextKnownTipView();
                    isFirst = false;
                    booleanSave.setDataBoolean("isFirst", isFirst);
                }
            }
        }, 100);
    }

    /**
     * Loads the groups bound to a remote from preferences under "bind_remote" plus the mesh
     * address, stored as a JSON int array. If parsing throws, the exception is logged and the
     * device's group map is left unchanged.
     */
    public void getRemoteGroupId(Device device) {
        int meshAddress = device.getMeshAddress();
        String groupJson = SharedPreferencesUtil.queryValue("bind_remote" + meshAddress);
        Type type = new TypeToken<int[]>() {
        }.getType();
        try {
            int[] groupMap = new Gson().fromJson(groupJson, type);
            device.setGroupMap(groupMap);
            Log.e("读取:Remote_GroupId", "" + groupMap);
        } catch (Exception e) {
            Log.e("读取:Remote_GroupId", "组信息为空");
        }
    }

    /**
     * Sets the title and admin flag, then rebuilds shortcut from the three managers. For example,
     * with 2 home scenes, 1 home room and 3 home devices, the scenes take positions 0–1, the room
     * takes 2, the devices take 3–5, and position 6 (shortcut.size()) is treated as the add cell.
     */
    private void setListData() {
        if (!TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
            HomeEntity place = MyApplication.getApp().getCurrentHome();
            // Owner and username are compared ignoring case. A home owned by someone else shows
            // its nickname, or the owner's name when there is no nickname.
            if (place != null && place.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                title_home.setText(R.string.my_family);
                isAdmin = true;
            } else {
                if (place != null) {
                    String nickname = place.getNickName();
                    if (nickname == null) {
                        title_home.setText(getString(R.string.other_family, place.getOwner()));
                    } else {
                        title_home.setText(place.getNickName());
                    }
                }
                isAdmin = false;
            }
        } else {
            // With no stored login username, the user is treated as the owner.
            isAdmin = true;
            title_home.setText(R.string.my_family);
        }
        deviceArrayList = DeviceMange.getInstance().getAllDevices();
        if (shortcut == null) {
            shortcut = new ArrayList<>();
        }
        // Cleared in place because the adapter and both click listeners hold this list.
        shortcut.clear();
        for (int i = 0; i < SceneManage.getInstance().size(); i++) {
            if (SceneManage.getInstance().get(i).isShowOnHome()) {
                shortcut.add(SceneManage.getInstance().get(i));
            }
        }
        for (int i = 0; i < RoomManage.getInstance().get().size(); i++) {
            if (RoomManage.getInstance().get().get(i).isShowOnHome()) {
                shortcut.add(RoomManage.getInstance().get().get(i));
            }
        }
        for (int i = 0; i < deviceArrayList.size(); i++) {
            if (deviceArrayList.get(i).isShowOnHome()) {
                shortcut.add(deviceArrayList.get(i));
            }
        }
        // The adapter and its listeners are created only once. Later refreshes just hand it the
        // refilled list.
        if (adapter == null) {
            adapter = new HomeListAdapter(getActivity(), shortcut);
            shortcut_gridView.setAdapter(adapter);
            adapter.setClickListener(new ClickListener() {
                @Override
                public void onClicked(View view, int position) {
                    // One past the last shortcut is the add cell, which opens AddShortCutActivity.
                    if (position == shortcut.size()) {
                        startActivity(new Intent(getActivity(), AddShortCutActivity.class));
                    } else if (shortcut.get(position) instanceof Device) {
                        //灯控制指令的发送
                        Device device= (Device) shortcut.get(position);
                        // 241、242 为遥控器类型，按其绑定的第三组进行开关
                        if(device.getDeviceType()==ConstantDeviceType.Remote_control||device.getDeviceType()==ConstantDeviceType.Remote_control2){
                            getRemoteGroupId(device);
                            // Without a stored group map the tap does nothing, because
                            // remoteGroupOn/Off need the third entry.
                            if (device.getGroupMap() != null) {
                                // The remote's connection status is used as its on/off state.
                                // Turning the group on stores false for all three group-status
                                // keys, and turning it off stores true.
                                if (device.getConnectionStatus() == ConnectionStatus.OFF) {
                                    CtrlDeviceHandler.remoteGroupOn(device.getGroupMap()[2]);
                                    device.setConnectionStatus(ConnectionStatus.ON);
                                    SharedPreferencesUtil.keepShared("remote_third_group_status"+device.getMeshAddress(),false);
                                    SharedPreferencesUtil.keepShared("remote_first_group_status"+device.getMeshAddress(),false);
                                    SharedPreferencesUtil.keepShared("remote_second_group_status"+device.getMeshAddress(),false);
                                } else {
                                    CtrlDeviceHandler.remoteGroupOff(device.getGroupMap()[2]);
                                    device.setConnectionStatus(ConnectionStatus.OFF);
                                    SharedPreferencesUtil.keepShared("remote_third_group_status"+device.getMeshAddress(),true);
                                    SharedPreferencesUtil.keepShared("remote_first_group_status"+device.getMeshAddress(),true);
                                    SharedPreferencesUtil.keepShared("remote_second_group_status"+device.getMeshAddress(),true);

                                }
                                // Redraws the grid so the remote's icon follows its new status.
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                           // Non-remote devices go to CtrlDeviceHandler.switchLight.
                           CtrlDeviceHandler.switchLight((Device) shortcut.get(position));
                        }

                    } else if (shortcut.get(position) instanceof Room) {
                        //群控
                        Room room = (Room) shortcut.get(position);
                        // The tapped room's own state decides: a room that is off is switched on.
                        if (!room.isOpen()) {
                            CtrlDeviceHandler.groupOn(room.getRoomId());
                        } else {
                            CtrlDeviceHandler.groupOff(room.getRoomId());
                        }
                        // isAllOpen is flipped whichever way the room was switched.
                        isAllOpen = !isAllOpen;
                    } else if (shortcut.get(position) instanceof Scene) {
                        Scene scene = (Scene) shortcut.get(position);
                        // A disabled scene only shows a toast. An enabled scene with an empty
                        // device list shows the no-action toast and sends nothing.
                        if (scene.isEnable()) {
                            if (scene.getDeviceIdList().isEmpty()) {
                                ToastHelper.makeText(getActivity(), getString(R.string.execute_no_action));
                            } else {
                                ToastHelper.makeText(getActivity(), getString(R.string.scene_executed, scene.getName()));
                                CtrlDeviceHandler.executeScene(scene);
                                // Each executed scene also records a notification entry with the
                                // scene's icon name, name and the current time.
                                NotifyMsg msg = new NotifyMsg();
                                msg.setImage(scene.getIcon().getName());
                                msg.setTime(System.currentTimeMillis());
                                msg.setName(scene.getName());
                                msg.setMsg(getString(R.string.execute));
                                NotifyManage.getIns().addNotifyMsg(msg);
                            }
                        } else {
                            ToastHelper.makeText(getActivity(), getString(R.string.execute_enable));
                        }
                    }
                }

                @Override
                public boolean onLongClicked(View view, int position) {
                    // The add cell opens the same screen as on a normal tap.
                    if (position == shortcut.size()) {
                        startActivity(new Intent(getActivity(), AddShortCutActivity.class));
                    } else if (shortcut.get(position) instanceof Device) {
                        //灯详情
                        Intent intent = new Intent(getActivity(), DeviceCtrlActivity.class);
                        intent.putExtra("EXTRA_DATA", true);
                        intent.putExtra("EXTRA_POJO", (Device) shortcut.get(position));
                        getActivity().startActivity(intent);
                    } else if (shortcut.get(position) instanceof Room) {
                        Bundle paramBundle = new Bundle();
                        paramBundle.putSerializable("EXTRA_DATA", (Room) shortcut.get(position));
                        openActivity(RoomActivity.class, paramBundle);
                    } else if (shortcut.get(position) instanceof Scene && isAdmin) {
                        startActivity(new Intent(getActivity(), AddSceneActivity.class).putExtra("EXTRA_DATA", (Scene) shortcut.get(position)));
                    }
                    // Returns false whichever branch ran.
                    return false;
                }
            });
        } else {
            adapter.setData(shortcut);
        }
    }

    @Override
    protected void initData() {
        // The check keeps repeated initData calls from adding the action twice.
        if (!intentFilter.hasAction("ACTION_NOTIFICATION")) {
            intentFilter.addAction("ACTION_NOTIFICATION");
        }
    }

    private IntentFilter intentFilter = new IntentFilter();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than "ACTION_NOTIFICATION" is ignored.
            if (intent.getAction().equals("ACTION_NOTIFICATION")) {
                setListData();
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_home) {
            // With one place or none, tapping the title does nothing.
            if (PlaceManage.getPlaceManage().getPlaces().size() > 1) {
                showPopupDialog(view);
            } else {
                return;
            }
        }
    }

    private void showPopupDialog(View view) {
        final ArrayList<HomeEntity> homeEntities = PlaceManage.getPlaceManage().getPlaces();
        // The adapter is created once and then refreshed with the current place list on each open.
        if (selectHomeAdapter == null) {
            selectHomeAdapter = new SelectHomeAdapter(getActivity(), homeEntities);
        } else {
            selectHomeAdapter.setData(homeEntities);
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_select_home, null);
        // The true argument makes the popup focusable, so tapping outside or pressing back
        // dismisses it.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        select_home_listView = (ListView) contentView.findViewById(R.id.select_home_listView);
        select_home_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is taken from the same list the adapter was given, so positions line
                // up.
                changeHome(homeEntities.get(position));
                popupWindow.dismiss();
            }
        });
        select_home_listView.setAdapter(selectHomeAdapter);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_select_home_bg));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity to 60% opacity while the popup is open. The dismiss listener restores
        // it to 1.0.
        lp.alpha = 0.6f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        popupWindow.showAsDropDown(view);
    }

    private void changeHome(HomeEntity home) {
        // Acts only when the chosen home's mesh name differs from the stored selection, so picking
        // the current home again does nothing.
        if (!TextUtils.equals(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME), home.getMeshName())) {
            if (TelinkLightService.Instance() != null) {
                // Puts the light service into idle mode before the mesh name and password change.
                TelinkLightService.Instance().idleMode(true);
            }
            Constant.name = home.getMeshName();
            Constant.password = home.getMeshPassword();
            if (home.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                title_home.setText(R.string.my_family);
            } else {
                if (home != null) {
                    title_home.setText(getString(R.string.other_family, home.getOwner()));
                }
            }
            // Starts the cloud lookup, which runs asynchronously, then carries on with the local
            // switch.
            getSubscribe(home);
            // The new credentials are saved and set in Constant before autoConnect and the
            // managers' reloadLocalData calls, and setListData then reads the reloaded managers.
            SharedPreferencesUtil.keepShared(Constant.MESH_NAME, Constant.name);
            SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, Constant.password);
            SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, Constant.name);
            MainActivity.autoConnect();
            DeviceMange.getInstance().reloadLocalData();
            RoomManage.getInstance().reloadLocalData();
            SceneManage.getInstance().reloadLocalData();
            setListData();
        }
    }

    /**
     * Fetches the subscribed device list and passes on only the first entry whose MAC equals the
     * home's mesh name. Errors and a null response end the chain silently.
     */
    private void getSubscribe(final HomeEntity home) {
        HttpAgent.Instance().getSubscribeList(MyApplication.getApp().getAppid(), new HttpAgent.ResultCallback<List<SubscribeDevice>>() {
            @Override
            public void onError(Header[] header, HttpAgent.Error error) {

            }

            @Override
            public void onSuccess(int stateCode, List<SubscribeDevice> response) {
                if (response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        SubscribeDevice subscribeDevice = response.get(i);
                        if (TextUtils.equals(subscribeDevice.getMac(), home.getMeshName())) {
                            getDeviceProperty(subscribeDevice);
                            return;
                        }
                    }
                }
            }
        });
    }

    private void getDeviceProperty(final SubscribeDevice subscribeDevice) {
        // Requests that device's properties by its numeric id sent as a string. Errors are
        // ignored.
        HttpAgent.Instance().getDeviceProperty(subscribeDevice.getId() + "", new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }

            @Override
            public void onSuccess(int stateCode, String responseStr) {
                // Hands the raw response to PlaceBean for parsing, then registers a finish
                // listener.
                PlaceBean.Instance().parserDeviceProperty(subscribeDevice, responseStr);
                //解析完成，刷新列表
                PlaceBean.Instance().setParserFinishListener(new PlaceBean.ParseFinishListener() {
                    @Override
                    public void parserFinish(String id) {
                        // isAdded guards against re-running onResume after the fragment has been
                        // detached. The call reruns the title, list and visibility updates and
                        // registers the receiver again.
                        if (isAdded()) {
                            onResume();
                        }
                    }
                });
            }
        });
    }


}
