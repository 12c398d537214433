/*
 * Main tabbed screen that keeps the Bluetooth light mesh connected and keeps device state in step
 * with mesh events. onCreate checks Bluetooth support and the stored login, starts the Xlink local
 * and cloud links, fetches pending home shares, listens for the adapter turning on and asks a
 * version service for updates. onStart subscribes this activity to mesh events on the application
 * and calls autoConnect, which after a delay configures the light service with the mesh name and
 * password. performed routes each event to a handler that updates the records in DeviceMange and
 * tells the UI through a local broadcast. The static fields instance, currentDirectDevice,
 * isScanDevice and isResponNotify are shared with code outside this class. Accepting a share runs
 * a chain of requests (accept, subscription list, device properties), and each step ends by
 * dismissing progressDialog on failure or on completion.
 */
package com.garnorex.bluetooth.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Share;
import com.garnorex.ble.library.bean.SubscribeDevice;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.manage.RemoteManage;
import com.garnorex.ble.library.service.TelinkLightService;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.utils.ota.HTTPUtils;
import com.garnorex.ble.library.utils.ota.VolleyListener;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.account.LoginActivity;
import com.garnorex.bluetooth.ui.home.HomeFragment;
import com.garnorex.bluetooth.ui.room.RoomListFragment;
import com.garnorex.bluetooth.ui.scene.SceneFragment;
import com.garnorex.bluetooth.ui.setting.SettingFragment;
import com.garnorex.bluetooth.views.highlight.HighLight;
import com.garnorex.bluetooth.views.highlight.position.OnLeftPosCallback;
import com.garnorex.bluetooth.views.highlight.shape.RectLightShape;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.event.ServiceEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LeAutoConnectParameters;
import com.telink.bluetooth.light.LightAdapter;
import com.telink.bluetooth.light.OnlineStatusNotificationParser;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;

import io.fabric.sdk.android.Fabric;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements EventListener<String> {
    private final String TAG = MainActivity.class.getSimpleName();
    private MyApplication mApplication;
    /**
     * Static flag set by autoConnect back to false and set to true when an online-status or
     * offline event arrives; performed dismisses the loading dialog only once it is true, and the
     * handler acts only while it is false.
     */
    private static boolean isResponNotify = false;
    /**
     * Low byte of the mesh address of the device this phone logged in to, set on STATUS_LOGIN in
     * auto-connect mode.
     */
    public static int currentDirectDevice;
    /**
     * Reset to false by every autoConnect call; on login, notifications are enabled only while
     * this is false, because enableNotify receives its negation.
     */
    public static boolean isScanDevice = false;
    private RadioGroup mTabRadioGroup;
    private HomeFragment homeFragment;
    private RoomListFragment roomFragment;
    private SceneFragment sceneFragment;
    private SettingFragment settingFragment;
    private HighLight mHighLight;
    private Dialog dialog;
    private Dialog exitDialog;
    /**
     * Set only by the exit dialog's confirm button; onDestroy then calls System.exit(0), so the
     * whole process ends rather than just this activity.
     */
    private boolean isExitApp;
    private CustomDialog sharedDialog;
    /**
     * One progress dialog shared by acceptShare, getSubscribe and getDeviceProperty; whichever
     * step fails or finishes last dismisses it.
     */
    private Dialog progressDialog;
    /**
     * Same action string as BluetoothAdapter.ACTION_STATE_CHANGED.
     */
    final String BLUE_CHANGE_ACTION = "android.bluetooth.adapter.action.STATE_CHANGED";
    /**
     * Base of the update-check URL; getAppUpgradeInfo appends the app id, then the curLanguage and
     * curVersion query parameters.
     */
    private final String LDSAppVersionURL = "http://version-check.example/app_version_manage/api/checkAppVersion?appId=";
    /**
     * Acts only on STATE_ON: the light service is put into idle mode and autoConnect is queued, so
     * the mesh reconnects after Bluetooth is switched back on. Other states are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BLUE_CHANGE_ACTION)){
                // A missing extra gives 0, which matches no case, so nothing happens.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        TelinkLightService.Instance().idleMode(true);
                        autoConnect();
                        break;

                }
            }
        }
    };
    /**
     * Pending invitations addressed to the current user, rebuilt from scratch on each successful
     * getShareList; only the first entry is ever shown.
     */
    private List<Share> shareMeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts first, so the rest of onCreate already runs with it in place.
        Fabric.with(this, new Crashlytics());

        // finish() only schedules the end of the activity; onCreate continues with the steps
        // below.
        if(!LeBluetooth.getInstance().isSupport(this)){
            finish();
        }
        // A stored user name with no current home sends the user to LoginActivity and stops setup
        // here. With no stored user name this check is skipped and setup goes on.
        if(!TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))){
            HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
            if(homeEntity==null){
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
                return;
            }
        }
        // Static handle to this activity for other code; it is assigned before the layout and the
        // tabs exist.
        instance = this;
        XlinkUtils.checkBluetooth(this);
        setContentView(R.layout.activity_main);
        mApplication = (MyApplication) this.getApplication();
        // Must follow setContentView because initTab looks up the tab group. Checking the home tab
        // there fires the listener, which shows HomeFragment at start.
        initTab();
        // Starts the local and cloud links only when each is not already connected, so a recreated
        // activity does not restart them.
        if(!XlinkAgent.getInstance().isConnectedLocal()){
            XlinkAgent.getInstance().start();
        }
        if(!XlinkAgent.getInstance().isConnectedOuterNet()){
            MyApplication.getApp().login();
        }
        // The share list is requested only when an access token is already present.
        if(!TextUtils.isEmpty(MyApplication.getApp().getAccessToken()))
            getShareList();
        IntentFilter intentFilter = new IntentFilter(BLUE_CHANGE_ACTION);
        // Registered here and unregistered in onDestroy; onDestroy returns before that call when
        // setup never got this far.
        registerReceiver(receiver, intentFilter);
        //获取升级信息
        getAppUpgradeInfo();

        RemoteManage.getInstance().initGroupNumb();
    }

    public static MainActivity instance;

    @Override
    protected void onStart() {
        super.onStart();

        // Subscribes to the five event types that performed handles, then queues a reconnect, so
        // events from the new connection reach this activity.
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        mApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);

        autoConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        // The back key never closes the screen directly; it always asks for confirmation first.
        // Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            showExitDlg();
            flag = true;
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void showExitDlg() {
        // Cancel passes a null listener. Confirm sets isExitApp before finish(), so that onDestroy
        // will end the process.
        exitDialog = CustomDialog.createErrorDialog(this, getString(R.string.tips),
                getString(R.string.exit),
                getString(R.string.canel_text),null,
                getString(R.string.definite_text),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitDialog.dismiss();
                        isExitApp = true;
                        finish();
                    }
                });
        exitDialog.show();
    }

    private void initTab() {
        mTabRadioGroup = (RadioGroup) findViewById(R.id.tab_group);
        mTabRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Checking the tab fires checkedChangeListener, so the home fragment appears without a
        // separate call.
        mTabRadioGroup.check(R.id.tab_home);
    }

    /**
     * Creates each tab's fragment lazily on first selection and reuses it afterwards; the chosen
     * fragment is swapped in with its class name as the tag.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int id) {

            Fragment fragment = null;
            switch (id) {
                case R.id.tab_home:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;
                    break;
                case R.id.tab_room:
                    if (roomFragment == null) {
                        roomFragment = new RoomListFragment();
                    }
                    fragment = roomFragment;
                    break;
                case R.id.tab_scene:
                    if (sceneFragment == null) {
                        sceneFragment = new SceneFragment();
                    }
                    fragment = sceneFragment;
                    break;
                case R.id.tab_setting:
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                    }
                    fragment = settingFragment;
                    break;
            }
            replaceViewFragment2(fragment, fragment.getClass().getName());
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate sent the user to login before its setup: nothing was started or registered.
        if (mApplication == null) return;
        // Teardown: stop the Xlink agent, idle the light service, stop the automatic notify
        // refresh, drop the event listeners, then unregister the Bluetooth receiver.
        XlinkAgent.getInstance().stop();
        TelinkLightService.Instance().idleMode(true);
        TelinkLightService.Instance().autoRefreshNotify(false, null);
        mApplication.removeEventListener(this);
        unregisterReceiver(receiver);

        if (isExitApp) {
            System.exit(0);
        }
    }
    /**
     * Tracks the mesh login. The login thread in onDeviceStatusChanged sets it to true; a
     * not-connected or logout status sets it to false.
     */
    private boolean isLogined = false;
    /**
     * Parses a batch of online-status entries. Any non-null batch marks DeviceMange as logged in;
     * a null batch changes nothing and sends no broadcast. Each entry updates the device with the
     * same mesh address, and unknown addresses are skipped. Brightness is copied only when the
     * status is not OFF, so a switched-off light keeps its last brightness. Temperature comes from
     * the entry's reserve field. Pending CtrlDeviceHandler messages whose what equals the address
     * are cleared.
     */
    private void onOnlineStatusNotify(NotificationEvent event) {
        List<OnlineStatusNotificationParser.DeviceNotificationInfo> notificationInfoList = (List<OnlineStatusNotificationParser.DeviceNotificationInfo>) event.parse();
        if (notificationInfoList != null){
            if(!DeviceMange.getInstance().isLogin()){
                DeviceMange.getInstance().setIsLogin(true);
            }
            for (OnlineStatusNotificationParser.DeviceNotificationInfo notificationInfo : notificationInfoList){

                int meshAddress = notificationInfo.meshAddress;
                int brightness = notificationInfo.brightness;
                int temperature = notificationInfo.reserve;
                Device device = DeviceMange.getInstance().getDeviceByMesh(meshAddress);
                if (device != null) {
                    device.setMeshAddress(meshAddress);
                    if(notificationInfo.connectionStatus!=ConnectionStatus.OFF)
                        device.setBrightness(brightness);
                    device.setTemperature(temperature);
                    device.setConnectionStatus(notificationInfo.connectionStatus);
                    CtrlDeviceHandler.handler.removeMessages(meshAddress);
                }
            }
            // One local broadcast per batch, not one per device, tells the listening screens to
            // refresh.
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
        }
    }



    /**
     * 自动重连
     */
    public static void autoConnect() {
        // Both flags are reset at once, before the delayed task runs, so a response arriving in
        // between counts toward the new attempt.
        isScanDevice = false;
        isResponNotify = false;
        // The connect work is handed to the application's postTask with 1000, so it runs later
        // rather than inside this call.
        MyApplication.getApp().postTask(new Runnable() {
            @Override
            public void run() {

                if (TelinkLightService.Instance() != null) {
                    // 8: auto-connect mesh mode
                    if (TelinkLightService.Instance().getMode() != LightAdapter.MODE_AUTO_CONNECT_MESH) {

                        // Nothing is done when the service is already in auto-connect mode, so
                        // repeated calls do not restart a running connection.
                        LeAutoConnectParameters connectParams = Parameters.createAutoConnectParameters();
                        // Constant.name acts as a cache. When it is empty, the saved preferences
                        // are read first and the current home's values override them. Example:
                        // preferences hold mesh "A" and the home says "B", so "B" is used and
                        // saved. If the name is still empty, a tip is shown and no connection is
                        // attempted.
                        if(TextUtils.isEmpty(Constant.name)) {
                            Constant.name = SharedPreferencesUtil.queryValue(Constant.MESH_NAME);
                            Constant.password = SharedPreferencesUtil.queryValue(Constant.MESH_PASSWORD);

                            HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
                            if(homeEntity!=null){
                                Constant.name = homeEntity.getMeshName();
                                Constant.password = homeEntity.getMeshPassword();
                            }

                            if(TextUtils.isEmpty(Constant.name)){
                                XlinkUtils.shortTips("APP error!");
                                return;
                            }else{
                                SharedPreferencesUtil.keepShared(Constant.MESH_NAME,Constant.name);
                                SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD,Constant.password);
                            }
                        }
                        connectParams.setMeshName(Constant.name);
                        connectParams.setPassword(Constant.password);
                        // Passes 10 under the timeout-seconds parameter key.
                        connectParams.set("com.telink.bluetooth.light.PARAM_TIMEOUT_SECONDS", 10);
                        // Asks the service to turn on notifications after login, which is what
                        // delivers the EVENT_ONLINE_STATUS batches.
                        connectParams.autoEnableNotification(true);
                        Log.e("mesh","autoConnect = " + connectParams + " isScanDevice = " + isScanDevice + " name = " + Constant.name);
                        // 自动重连参数
                        TelinkLightService.Instance().autoConnect(connectParams);
                    }
                }
            }
        },1000);
    }


    /**
     * 处理设备状态变更事件
     */
    private void onDeviceStatusChanged(DeviceEvent event) {
        // Maps connection status to isLogined. Only a status of not-connected or logout sets the
        // field to false directly. A login status sets it to true from a separate thread, and only
        // in auto-connect mode.
        final DeviceInfo deviceInfo = event.getArgs();
        Log.e("mesh","device status = " + deviceInfo.status + "  isLogined = " + isLogined);
        switch (deviceInfo.status) {
            case LightAdapter.STATUS_NOT_CONNECTED:
                isLogined = false;
                break;
            case LightAdapter.STATUS_LOGIN:
                if(TelinkLightService.Instance().getMode()==LightAdapter.MODE_AUTO_CONNECT_MESH){
                    // The work runs on a new thread that prepares a Looper before calling
                    // enableNotify.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            CtrlDeviceHandler.enableNotify(!isScanDevice);
                            // Keeps only the low byte, e.g. address 0x0105 & 0xFF gives 0x05.
                            currentDirectDevice = deviceInfo.meshAddress & 0xFF;
                            isLogined = true;
                        }
                    }).start();
                }
                break;
            case LightAdapter.STATUS_LOGOUT:
                isLogined = false;
                break;
        }
        // Only a logged-out state is pushed to DeviceMange here; the true state is set by
        // onOnlineStatusNotify when status data arrives.
        if(!isLogined){
            DeviceMange.getInstance().setIsLogin(isLogined);
        }
    }


    private void onServiceConnected(ServiceEvent event) {
        Log.e("mesh", "onServiceConnected = " + event);
        // A reconnected light service gets the auto-connect parameters again.
        autoConnect();
    }


    private void onServiceDisconnected(ServiceEvent event) {
        Log.e("mesh", "onServiceDisconnected = " + event);
    }

    /**
     * Marks every known device OFFLINE in place; no broadcast is sent from here.
     */
    private void onMeshOffline(MeshEvent event) {
        ArrayList<Device> devices = DeviceMange.getInstance().getAllDevices();
        for (Device device : devices){
            device.setConnectionStatus(ConnectionStatus.OFFLINE);
        }
        Log.e("mesh", "onMeshOffline = " + event);
    }

    private void onMeshError(MeshEvent event) {
        // A new alert with the Bluetooth tip text is shown on every mesh error event.
        new AlertDialog.Builder(this)
                .setMessage(R.string.ble_tips)
                .show();
        Log.e("mesh", "onMeshError = " + event);
    }

    /**
     * Dispatches on the event type string and casts to the event class each type carries.
     * Online-status and offline events also set isResponNotify. After any event, the loading
     * dialog is closed once a response has been seen.
     */
    @Override
    public void performed(Event<String> event) {
        Log.e("mesh", "performed = " + event.getType());
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                isResponNotify = true;
                this.onOnlineStatusNotify((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                isResponNotify = true;
                this.onMeshOffline((MeshEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshError((MeshEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                this.onServiceConnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                this.onServiceDisconnected((ServiceEvent) event);
                break;
        }
        if(isResponNotify && dialog!=null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Acts only while no mesh response has arrived. It shows the loading dialog, restarts the
     * Xlink links and the cloud login if they are down, refetches shares when a token exists,
     * idles the light service and queues autoConnect. Returning false leaves the message to the
     * handler's default handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!isResponNotify){
                Log.e("mesh","开始重新发送");
                // The dialog is stored in the field so performed can dismiss it when the first
                // status or offline event arrives.
                dialog = CustomDialog.createProgressDialog(MainActivity.this, getString(R.string.loading));
                if (!XlinkAgent.getInstance().isConnectedLocal()) {
                    Log.e("mesh", "XLinkAgent Start");
                    XlinkAgent.getInstance().start();
                }
                if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
                    Log.e("mesh", "MyApplication Login");
                    MyApplication.getApp().login();
                }
                if (!TextUtils.isEmpty(MyApplication.getApp().getAccessToken())) {
                    Log.e("mesh", "MyApplication getShareList");
                    getShareList();
                }
                if(TelinkLightService.Instance()!=null)
                TelinkLightService.Instance().idleMode(true);
                autoConnect();
            }
            return false;
        }
    });

    /**
     * Fetches all shares and keeps those whose user id equals this app's id and whose state is
     * "pending". Example: three shares, one of them pending for this user, leave one entry and one
     * dialog. The dialog is skipped when the activity is finishing, and an existing invitation
     * dialog is closed first, so at most one stays open.
     */
    public void getShareList(){
        HttpAgent.Instance().getShareList(new HttpAgent.ResultCallback<List<Share>>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                // Only error code 1001001 shows the connectivity tip; other errors are silent.
                if(error != null && error.getCode() == 1001001){
                    XlinkUtils.shortTips(getString(R.string.internet_check));
                }
            }

            @Override
            public void onSuccess(int code, List<Share> response) {
                shareMeList.clear();
                if(response!=null) {
                    for (int i = 0; i < response.size(); i++) {
                        Share share = response.get(i);
                        if(share.getUser_id()==MyApplication.getApp().getAppid() && TextUtils.equals("pending",share.getState())){
                            shareMeList.add(share);
                        }
                    }
                }
                if(shareMeList.size()>0 && !isFinishing()){
                    if(sharedDialog!=null && sharedDialog.isShowing())
                        sharedDialog.dismiss();
                    // Shows the first pending invitation with the sender's name; deny and accept
                    // both act on that entry's invite code.
                    sharedDialog = CustomDialog.createAcceptDialog(MainActivity.this, getString(R.string.tips),
                            shareMeList.get(0).getFrom_user(),
                            getString(R.string.be_invited_home),
                            getString(R.string.deny),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sharedDialog.dismiss();
                                    denyShare(shareMeList.get(0).getInvite_code());
                                }
                            },
                            getString(R.string.definite_text),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sharedDialog.dismiss();
                                    acceptShare(shareMeList.get(0).getInvite_code());
                                }
                            });
                    sharedDialog.show();
                }
            }
        });

    }

    /**
     * Declines the invitation; neither result is handled.
     */
    private void denyShare(String invite_code) {
        HttpAgent.Instance().denyShare(invite_code, new HttpAgent.ResultCallback<String>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
            }

            @Override
            public void onSuccess(int code, String response) {
            }
        });
    }

    /**
     * Shows progress, then on success loads the subscription list so the newly shared home can be
     * found; on error only the dialog is closed.
     */
    private void acceptShare(String invite_code) {
        progressDialog = CustomDialog.createProgressDialog(this,getString(R.string.loading));
        HttpAgent.Instance().acceptShare(invite_code, new HttpAgent.ResultCallback<String>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int code, String response) {
                getSubscribe();
            }
        });
    }

    /**
     * A subscription counts as new when its mac equals no home's mesh name. Example: homes named X
     * and Y, subscriptions X and Z, so only Z gets a property request. With nothing new the dialog
     * closes here; otherwise getDeviceProperty closes it.
     */
    private void getSubscribe(){
        HttpAgent.Instance().getSubscribeList(MyApplication.getApp().getAppid(), new HttpAgent.ResultCallback<List<SubscribeDevice>>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int code, List<SubscribeDevice> response) {
                if(response!=null){
                    ArrayList<HomeEntity> homeEntities = PlaceManage.getPlaceManage().getPlaces();
                    boolean isHadNew = false;
                    for(int i=0;i<response.size();i++){
                        SubscribeDevice subscribeDevice = response.get(i);
                        // a subscription whose mac matches no known home is new
                        boolean isKnown = false;
                        for(HomeEntity homeEntity : homeEntities){
                            if(TextUtils.equals(subscribeDevice.getMac(),homeEntity.getMeshName())) {
                                isKnown = true;
                                break;
                            }
                        }
                        if(!isKnown) {
                            isHadNew = true;
                            getDeviceProperty(subscribeDevice);
                        }
                    }
                    if(!isHadNew)
                        progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the version-check URL from the app id, the default locale's language (e.g. "en") and
     * the installed version name. A failed version lookup yields null, which string concatenation
     * writes as "null".
     */
    private void getAppUpgradeInfo() {
        String appId = "YOUR_APP_ID";                           //应用ID
        String curVersion = getVersionName();
        String curLanguage = Locale.getDefault().getLanguage();
        String LDSUrl = LDSAppVersionURL + appId + "&curLanguage=" + curLanguage + "&curVersion=" + curVersion;
        Log.e("LDSUrl", "LDSUrl" + LDSUrl);
        HTTPUtils.get(this, LDSUrl, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are shown as a long toast containing the error's text.
                Toast.makeText(MainActivity.this, volleyError.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String s) {
                // The reply must carry code, content and version; getString throws when any is
                // missing, and that exception is swallowed. Only code "1" opens the update dialog.
                try {
                    Log.e("getAppUpgradeInfo ", "onResponse: " + s);
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    String content = jsonObject.getString("content");
                    String version = jsonObject.getString("version");
                    if ("1".equals(code)) {
                        showAppUpgradeDialog(content, version);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The message joins the title string, "v" plus the version, a line break and the release notes
     * into one centered text view. Update opens the store app; cancel just closes the dialog.
     */
    private void showAppUpgradeDialog(String content, String version) {
        final String pkName = getPackageName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView msg = new TextView(this);
        msg.setText(getResources().getString(R.string.checkNewVersion_title) + "v" + version + "\n" + content);
        msg.setTextSize(18f);
        msg.setPadding(10, 50, 10, 0);
        builder.setView(msg);
        msg.setGravity(Gravity.CENTER);
        builder.setPositiveButton(R.string.checkNewVersion_update, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchAppDetail(pkName, "com.android.vending");
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.checkNewVersion_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    /**
     * appPkg only decides whether anything happens: when it is empty, no intent is sent. The
     * intent is a launcher MAIN intent aimed at a fixed activity in the com.android.vending
     * package, with NEW_TASK set. Any failure, such as that app being absent, is printed and
     * swallowed.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (!TextUtils.isEmpty(appPkg)) {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed versionName, or null when the package lookup throws.
     */
    private String getVersionName() {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            String currPackageName = getPackageName();
            PackageInfo packInfo = packageManager.getPackageInfo(currPackageName, 0);
            return packInfo.versionName;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * The numeric id is turned into a string with + "". On success the reply is parsed into
     * PlaceBean, and a finish listener is set. That listener switches to the UI thread, closes the
     * progress dialog and, when the home tab is showing, calls its onResume so it reloads.
     */
    private void getDeviceProperty(final SubscribeDevice subscribeDevice) {
        HttpAgent.Instance().getDeviceProperty(subscribeDevice.getId() + "", new HttpAgent.ResultCallback<String>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int code, String response) {
                PlaceBean.Instance().parserDeviceProperty(subscribeDevice,response);
                PlaceBean.Instance().setParserFinishListener(new PlaceBean.ParseFinishListener() {
                    @Override
                    public void parserFinish(String mac) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (currentViewFr instanceof HomeFragment){
                                    currentViewFr.onResume();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Overlays a highlight on the tab bar using the activity_top_highlight layout. It is placed by
     * a left offset of 45 and drawn with a rectangular shape.
     */
    public void showNextKnownTipView() {
        mHighLight = new HighLight(this)
                .autoRemove(false)//设置背景点击事件范围是否监管塔移除
                .intercept(true)//点击屏幕时,是否不向下传递
                .addHighLight(R.id.tab_group, R.layout.activity_top_highlight,
                        new OnLeftPosCallback(45),
                        new RectLightShape(0f, 0f, 15,0,0));
        mHighLight.show();
        Log.e("tipview", "hightLight");
    }

}
