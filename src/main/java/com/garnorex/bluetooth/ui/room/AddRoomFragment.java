/*
 * Lets the user name a room, pick its icon and tick which devices belong to it, then sends the
 * membership changes to the devices one at a time before saving. On confirm, the selection is
 * compared with the room's starting devices to build an add list and a delete list. A handler loop
 * sends one add or remove command at a time, waits for that device's group report in performed,
 * and either moves on or repeats. A delayed Type_Result message acts as the timeout that repeats a
 * step, and a matching report cancels it. Once both lists are done, devices, rooms and the place
 * are saved and the activity closes.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.DeviceSelectAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.common.IconActivity;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 添加房间
 */

public class AddRoomFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    private EditText edRoomName;
    private TextView tvNoData;
    private ListView listDevice;
    private DeviceSelectAdapter adapter;
    private View view;
    private Room room;
    private boolean isEdit = false;
    private Icon icon = new Icon("livingroom", R.mipmap.livingroom_list, R.mipmap.livingroom_close);
    private ImageView roomAddIco;
    private View root_view;
    private CustomDialog dialog;
    private Dialog progressDialog;

    /**
     * Devices the room held when the form opened; doneClick compares the new selection with this
     * to fill addList (newly ticked) and deleteList (unticked).
     */
    private ArrayList<Device> oldList = new ArrayList<Device>();
    private ArrayList<Device> addList = new ArrayList<Device>();
    private ArrayList<Device> deleteList = new ArrayList<Device>();

    /**
     * Device whose group report is being awaited; performed ignores reports from any other mesh
     * address.
     */
    private Device currentDevice;
    /**
     * Index of the last add or delete already sent, or -1 before the first; a Type_Add or
     * Type_Delete carrying the same index is treated as a repeat, not a new step.
     */
    private int currentAddIndex = -1;
    private int currentDeleteIndex = -1;

    /**
     * Message codes for the handler loop. Type_Result carries the code to re-send in arg2 and the
     * list index in arg1.
     */
    private static int Type_Add = 0;
    private static int Type_Delete = 1;
    private static int Type_Finish = 2;
    private static int Type_Result = 3;
    /**
     * Only used as a multiplier for the first add delay of a new room: -1 times Delay_Time gives
     * -500 ms, which Handler treats as no delay.
     */
    private int curDelayNumber = -1;
    /**
     * Milliseconds to wait for a device's group report before a step is repeated; also the gap
     * between steps.
     */
    private static int Delay_Time = 500;

    Handler handler =new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what ==Type_Add){

                // arg1 equal to currentAddIndex means the timeout fired for a step already sent.
                // For the last add, that ends the add phase without re-sending. For any earlier
                // add, the same command goes out again and a new wait starts.
                if (currentAddIndex ==msg.arg1) {
                    if(addList.size()-1 == currentAddIndex){
                        //添加完成检查删除的
                        if(deleteList.size() > 0){//把删除启动
                            Message msgIn=new Message();
                            msgIn.what = Type_Delete;
                            msgIn.arg1 = 0;
                            handler.sendMessageDelayed(msgIn, 100);
                        }else {
                            handler.sendEmptyMessageDelayed(Type_Finish, 100);
                        }
                    } else {
                        CtrlDeviceHandler.addDevice2Room(room,addList.get(msg.arg1));
                        nextHandle(addList.get(msg.arg1),msg);
                    }
                }else {
                    // New index: remember the device so its report can be matched, send the add
                    // command, and record the index before nextHandle schedules the wait.
                    currentDevice = addList.get(msg.arg1);
                    CtrlDeviceHandler.addDevice2Room(room,addList.get(msg.arg1));
                    currentAddIndex = msg.arg1;
                    nextHandle(addList.get(msg.arg1),msg);
                }


            }else if(msg.what == Type_Delete){

                // On a repeat of a delete step, the remove command is sent again but the loop
                // still advances. After the last index it finishes; otherwise index arg1+1 is
                // queued through a Type_Result after Delay_Time.
                if (currentDeleteIndex == msg.arg1) {
                    CtrlDeviceHandler.removeDeviceFromRoom(room, deleteList.get(msg.arg1));
                    if(currentDeleteIndex + 1 == deleteList.size()){
                        handler.sendEmptyMessageDelayed(Type_Finish, 100);
                    } else {
                        Message msgIn=new Message();
                        msgIn.what = Type_Result;
                        msgIn.arg1 = msg.arg1 + 1;
                        msgIn.arg2 = Type_Delete;
                        handler.sendMessageDelayed(msgIn, Delay_Time);
                    }
                }else{
                    // First attempt at this index: send the remove, then arm the Type_Result
                    // timeout that repeats the same index unless performed cancels it.
                    currentDevice = deleteList.get(msg.arg1);
                    CtrlDeviceHandler.removeDeviceFromRoom(room,deleteList.get(msg.arg1));
                    currentDeleteIndex = msg.arg1;


                    Message msgIn=new Message();
                    msgIn.what = Type_Result;
                    msgIn.arg1 = msg.arg1;
                    msgIn.arg2 = Type_Delete;
                    handler.sendMessageDelayed(msgIn, Delay_Time);
                }


            }else if(msg.what == Type_Finish){
                // Persists device and room state and pushes the place before the progress dialog
                // is closed and the activity finished.
                DeviceMange.getInstance().saveDevices(null);
                RoomManage.getInstance().saveRooms();
                PlaceBean.Instance().pushPlace();
                if(!isDetached()){
                    progressDialog.dismiss();
                }
                getAct().finish();
            }else if (msg.what ==Type_Result){
                // The timeout was reached with no cancelling report, so the stored code in arg2 is
                // re-sent with the same index 100 ms later. For example, Type_Result with arg1=2
                // and arg2=Type_Add becomes Type_Add with arg1=2.
                Message msgIn=new Message();
                msgIn.what = msg.arg2;
                msgIn.arg1 = msg.arg1;
                handler.sendMessageDelayed(msgIn, 100);
            }
        }
    };

    /**
     * Schedules what follows an add command. Devices of the two remote control types are not
     * waited on: the next index is queued at once, or the same index again if this was the last,
     * which the handler reads as the end of the add phase. Any other device gets a Type_Result
     * timeout for this index, so the add is repeated unless performed sees the room in its group
     * report first.
     */
    private void nextHandle(Device device, Message msg) {
       //下一个处理
        Message message = new Message();
        if(device.getDeviceType() == ConstantDeviceType.Remote_control || device.getDeviceType() == ConstantDeviceType.Remote_control2){
            message.what = Type_Add;

            //直接发送添加的下个设备
            if(currentAddIndex + 1== addList.size() || addList.size() <=0){
                message.arg1 = currentAddIndex ;
            }else {
                message.arg1 = currentAddIndex +1 ;
            }
        }
        else {
            message.what = Type_Result;
            message.arg1 = msg.arg1 ;
            message.arg2 = Type_Add;
        }

        handler.sendMessageDelayed(message, Delay_Time);
    }

    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Refreshes the device list when a local ACTION_NOTIFICATION broadcast arrives; it is only
     * registered while the fragment is resumed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_NOTIFICATION")) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_room, container, false);
        // The passed room is a deserialised copy, so it is swapped for the RoomManage instance
        // with the same roomId, and later edits go to the managed room. If no room matches, the
        // copy is kept.
        if (getArguments()!=null) {
            room = (Room) getArguments().get("EXTRA_DATA");
            for (int i=0;i<RoomManage.getInstance().get().size();i++) {
                if (RoomManage.getInstance().get().get(i).roomId==room.roomId) {
                    room = RoomManage.getInstance().get().get(i);
                    break;
                }
            }
            if (room!=null) {
                isEdit = true;
                icon = room.icon;
            } else {
                isEdit = false;
            }
        } else {
            isEdit = false;
        }
        return view;
    }

    @Override
    protected void initView(View view) {
        edRoomName = (EditText) findViewById(R.id.room_edit_name);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        listDevice = (ListView) findViewById(R.id.list_device);
        roomAddIco = (ImageView) findViewById(R.id.room_addicon_btn);
        root_view = findViewById(R.id.root_view);
        root_view.setOnClickListener(this);

        roomAddIco.setOnClickListener(this);

        // Touching the list hides the keyboard; returning false lets the list still scroll and
        // handle taps.
        listDevice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                XlinkUtils.closeSoftInput(getActivity());
                return false;
            }
        });
        if (isEdit&&room!=null) {
            edRoomName.setText(room.name);
            edRoomName.setSelection(room.name.length());
        }

        ArrayList<Device> roomDevices = new ArrayList<Device>();
        ArrayList<Device> devices = new ArrayList<Device>();
        List<Device> deviceList = DeviceMange.getInstance().getAllDevices();

        //获取编辑房间的当前设备
        if (isEdit&&room!=null) {
            if (room.getDeviceList() != null) {
                devices.addAll(room.getDeviceList());
            } else {
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getGroupId() == room.getRoomId()) {
                        devices.add(deviceList.get(i));
                    }
                }
                room.setDeviceList(devices);
            }
        }

        // Snapshot of the room's own devices, taken before unassigned devices are appended below.
        oldList = (ArrayList<Device>) devices.clone();
        // Gathers every device already in any room, so only devices outside all rooms are offered
        // as new choices. For example, with devices A, B and C, where A is in this room and B in
        // another, the list shows A ticked and C.
        for (int j =0; j<RoomManage.getInstance().get().size(); j++) {
            if (RoomManage.getInstance().get(j).getDeviceList()!=null)
                for (int k = 0; k < RoomManage.getInstance().get(j).getDeviceList().size(); k++) {
                    roomDevices.add(RoomManage.getInstance().get(j).getDeviceList().get(k));
                }
        }

        for (int i=0;i<deviceList.size();i++) {
            if (!roomDevices.contains(deviceList.get(i))) {
                devices.add(deviceList.get(i));
            }
        }

        adapter = new DeviceSelectAdapter(getAct(), devices);
        //设置勾选当前房间的设备
        if (isEdit&&room!=null) {
            adapter.setSelected(room.getDeviceList());
        }

        // An empty list hides the ListView and shows the no-data text instead.
        if (devices.size() > 0) {
            listDevice.setAdapter(adapter);
            tvNoData.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
            listDevice.setVisibility(View.GONE);
        }
    }

    private AddRoomActivity getAct() {
        return (AddRoomActivity) getActivity();
    }

    @Override
    protected void initData() {
        // Keeps the action from being added twice if initData runs again.
        if (!intentFilter.hasAction("ACTION_NOTIFICATION")) {
            intentFilter.addAction("ACTION_NOTIFICATION");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an icon picked in IconActivity is shown on return.
        roomAddIco.setImageResource(icon.getStatusOn());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        // Group reports are listened for from resume until the view is destroyed, while the
        // broadcast receiver is only registered between resume and pause.
        MyApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.getApp().removeEventListener(this);
    }

    @Override
    public void doneClick(View v) {
        String name = edRoomName.getText().toString().trim();
        if (name.equals("")) {
            Toast.makeText(getAct(), getString(R.string.enter_room_name), Toast.LENGTH_SHORT).show();
        } else {
            // The limit counts UTF-8 bytes, not characters. A name of 10 Chinese characters is 30
            // bytes and passes, 11 give 33 bytes and are rejected, and 30 ASCII letters pass.
            int length = 0;
            try {
                length = name.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (length > 30) {
                dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips), getString(R.string.that_name_too_long), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // When editing, the room itself is skipped, so keeping its current name is not
                // flagged; a new room must differ from every existing name.
                if (isEdit) {
                    //检查房间名称是否重复
                    for (int j = 0; j < RoomManage.getInstance().get().size(); j++) {
                        Room roomTemp = RoomManage.getInstance().get().get(j);
                        if (!room.equals(roomTemp)) {
                            if (TextUtils.equals(roomTemp.name, name)) {
                                XlinkUtils.shortTips(getString(R.string.same_name));
                                return;
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < RoomManage.getInstance().get().size(); j++) {
                        Room roomTemp = RoomManage.getInstance().get().get(j);
                        if (TextUtils.equals(roomTemp.name, name)) {
                            XlinkUtils.shortTips(getString(R.string.same_name));
                            return;
                        }
                    }
                }

                // At least one device must be ticked before anything is sent.
                if (adapter.getSelected().size() < 1) {
                    Toast.makeText(getAct(), getString(R.string.select_device), Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.loading));
                    progressDialog.setCancelable(false);

                    // Both indexes start at -1 so the first Type_Add or Type_Delete counts as a
                    // new step rather than a repeat.
                    currentDeleteIndex = -1;
                    currentAddIndex = -1;

                    if (isEdit&&room!=null) {
                        room.setDeviceList(adapter.getSelected());

                        // Worked diff: old devices A and B with a new selection of B and C give
                        // addList C and deleteList A; adds run before deletes.
                        for (int i = 0; i<room.getDeviceList().size(); i++) {
                            // 判断现有选择的设备是否不在以前的列表
                            if (!oldList.contains(room.getDeviceList().get(i))) {
                                addList.add(room.getDeviceList().get(i));
                            }
                        }
                        for (int j = 0;j<oldList.size();j++) {
                            // 判断以前的设备是否不在列表中
                            if (!room.getDeviceList().contains(oldList.get(j))) {
                                deleteList.add(oldList.get(j));
                            }
                        }
                        // Adds start at once; with no adds, deletes start after Delay_Time; with
                        // neither, no command is sent.
                        if(addList.size() >0){
                            Message msgIn=new Message();
                            msgIn.what =  Type_Add;
                            msgIn.arg1 = 0;
                            handler.sendMessageDelayed(msgIn, 0);
                        }else {
                            if(deleteList.size() >0){
                                Message msgIn=new Message();
                                msgIn.what = Type_Delete;
                                msgIn.arg1 = 0;
                                handler.sendMessageDelayed(msgIn, Delay_Time);
                            }else {
                                // Membership is unchanged here: a new name or icon is saved and
                                // pushed, and the screen closes without the progress dialog.
                                if(TextUtils.equals(room.name, name) &&TextUtils.equals(room.icon.getName(),icon.getName())){
                                }else {
                                    room.name =name ;
                                    room.icon = icon;
                                    RoomManage.getInstance().add(room);
                                    PlaceBean.Instance().pushPlace();
                                }
                                getAct().finish();
                                return;
                            }
                        }

                        // The queued message only runs after this method returns, so the dialog is
                        // up before the first command goes out.
                        progressDialog.show();

                        // Name and icon are written and the room saved now, while the membership
                        // changes are still in flight.
                        room.name = name;
                        room.icon = icon;
                        RoomManage.getInstance().add(room);
                    } else {
                        // The new room is registered with RoomManage before any device command,
                        // and room points at it so the handler loop and performed use it.
                        final Room newRoom = new Room();
                        newRoom.name = name;
                        newRoom.icon = icon;
                        RoomManage.getInstance().add(newRoom);
                        // Every ticked device becomes an add; this branch does not fill
                        // deleteList.
                        addList = (ArrayList<Device>) adapter.getSelected();
                        room = newRoom;
                        Log.e("test", "Add room roomId = " + room.roomId);

                        Message msgIn=new Message();
                        msgIn.what = Type_Add;
                        msgIn.arg1 = 0;
                        handler.sendMessageDelayed(msgIn, curDelayNumber * Delay_Time);

                        progressDialog.show();

                    }
                }
            }
        }
    }

    @Override
    public boolean back() {
        // Closes without sending or saving anything from the form.
        getAct().finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.room_addicon_btn)
        {
            // The picker reports back through a static listener on IconActivity; the choice only
            // replaces the local icon until doneClick saves it.
            IconActivity.listener = new IconActivity.SelectedIconListener()
            {
                @Override
                public void selected(Icon icon)
                {
                    AddRoomFragment.this.icon = icon;
                    roomAddIco.setImageResource(icon.getStatusOn());
                }
            };
            Bundle b = new Bundle();
            b.putString("EXTRA_DATA", "room");
            openActivity(IconActivity.class, b);
        }
        else if(v.getId() == R.id.root_view) {
            XlinkUtils.closeSoftInput(getActivity());
        }

    }

    @Override
    public void performed(Event<String> event) {
        if (event.getType().equals("com.telink.bluetooth.light.EVENT_GET_GROUP")) {
            // Non-negative source addresses are used as-is; a negative one has 64 added before the
            // comparison, so -3 becomes 61.
            int src = ((NotificationInfo) ((NotificationEvent) event).getArgs()).src;
            if (src < 0) {
                src = src + 64;
            }

            List<Integer> groups = XlinkUtils.getLightGroups(((NotificationInfo) ((NotificationEvent) event).getArgs()).params);
            //回调成功
            if (src == currentDevice.getMeshAddress()) {
                handler.removeMessages(Type_Result);

                // The add phase is over, or there was nothing to add. The loop finishes when
                // currentDeleteIndex+1 equals the delete count: -1+1 equals 0 for an empty delete
                // list, and 2+1 equals 3 after the last of three deletes.
                if (currentAddIndex + 1 == addList.size() || addList.size() <=0) {
                    if (currentDeleteIndex + 1 == deleteList.size() ) {
                        handler.sendEmptyMessageDelayed(Type_Finish, 100);
                    } else {
                        // If the room id is absent from the device's groups, the removal took and
                        // the next index is sent. Otherwise the same index is sent again, with -1
                        // first raised to 0.
                        if (!groups.contains(room.getRoomId())) {
                            Message msgIn=new Message();
                            msgIn.what = Type_Delete;
                            msgIn.arg1 = currentDeleteIndex + 1;
                            handler.sendMessageDelayed(msgIn, Delay_Time);
                        }else {
                            Message msgIn=new Message();
                            msgIn.what = Type_Delete;
                            if(currentDeleteIndex == -1){
                                currentDeleteIndex =0;
                            }
                            msgIn.arg1 = currentDeleteIndex;
                            handler.sendMessageDelayed(msgIn, Delay_Time);
                        }
                    }
                } else {
                    // If the room id is present, the add took and the next device follows.
                    // Otherwise the same index is sent again, which the handler treats as a
                    // repeat.
                    if (groups.contains(room.getRoomId())) {
                        Message msgIn=new Message();
                        msgIn.what = Type_Add;
                        msgIn.arg1 = currentAddIndex + 1;
                        handler.sendMessageDelayed(msgIn, Delay_Time);
                    } else {
                        Message msgIn=new Message();
                        msgIn.what = Type_Add;
                        msgIn.arg1 = currentAddIndex;
                        handler.sendMessageDelayed(msgIn, Delay_Time);
                    }
                }

            }

        }
    }
}
