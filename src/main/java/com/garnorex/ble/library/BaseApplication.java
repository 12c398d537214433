/*
 * Acts as the abstract application base that starts the BLE light service and the cloud agent, and
 * keeps app-wide state that screens and managers share. onCreate loads three firmware images from
 * assets and reads their versions, registers this object as the cloud network listener, and logs
 * in automatically when stored credentials are complete. getAppId performs the HTTP login,
 * persists the returned id, key and tokens, then fetches the user info and the subscription list;
 * that list decides which homes are kept. The disconnect and event callbacks drive re-login
 * dialogs and property refreshes, while subclasses supply the login screen and the reactions to a
 * login and to a home switch.
 */
package com.garnorex.ble.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.SubscribeDevice;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.http.RefreshTokenService;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.manage.RemoteManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.service.TelinkLightService;
import com.garnorex.ble.library.utils.CrashHandler;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.telink.TelinkApplication;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApplication extends TelinkApplication implements XlinkNetListener {

    /**
     * Created with the application object on the main thread, so the delayed work from postTask
     * runs on the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Assigned in onCreate only after doInit returns, so getApp gives null before that point.
     */
    private static BaseApplication instance;
    private Activity currentActivity;
    private HomeEntity selectedHome;
    private Dialog dialog;
    public boolean isInitService;
    /**
     * Static list of every activity passed to setCurrentActivity; this class only appends to it,
     * so an activity set twice appears twice, and the re-login dialogs finish each entry.
     */
    private static ArrayList<Activity> listActivity = new ArrayList<Activity>();
    /**
     * Null until onCreate runs, so postToMainThread called earlier throws a NullPointerException.
     */
    public static Handler mainHandler = null;
    public static SharedPreferences sharedPreferences = null;
    private String uid;
    private int appid;
    private String authKey;
    private byte[] cLifeFirmware;
    private byte[] cSleepFirmware;
    private byte[] cUpdateFirmware;
    /**
     * Filled by getFirmwareVersion; a version stays 0 if its asset failed to load and becomes 99
     * if its header bytes do not parse as a number.
     */
    private double cLifeVersion;
    private double cSleepVersion;
    private double cUpdateVersion;
    private String accessToken;
    /**
     * Taken once from the subclass in onCreate; both re-login dialogs start this activity.
     */
    private Class<?> loginActivityClass;
    /**
     * Kept so that a later disconnect can dismiss a re-login dialog that is still showing before
     * it creates a new one.
     */
    private Dialog needReLogin;
    private Dialog dialogNeedLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        // doInit runs before instance and mainHandler are assigned, so code reached during this
        // call cannot use getApp or postToMainThread.
        doInit();
        instance = this;
        mainHandler = new Handler();
        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo",
                Context.MODE_PRIVATE);
        loginActivityClass = getLoginActivityClass();
        // Reads the firmware before the cloud agent is set up; a failed read is only logged and
        // does not stop startup.
        getFirmwareVersion();
        CrashHandler.init(this);
        NotifyManage.getIns().init();
        XlinkAgent.init(this);
        XlinkAgent.setCMServer("cm2.xlink.cn", 23778);
        // The listener is registered before any login, so onLogin and onDisconnect for the
        // automatic login below reach this object.
        XlinkAgent.getInstance().addXlinkListener(this);
        appid = SharedPreferencesUtil.queryIntValue("appid");
        authKey = SharedPreferencesUtil.queryValue("appkey", "");
        // Automatic login needs all four values: a positive appid, a non-empty key, and a stored
        // user name and password; clearing the password elsewhere is enough to stop it on the next
        // start.
        if (appid > 0 && !TextUtils.isEmpty(authKey) && !TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)) && !TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD)))
            XlinkAgent.getInstance().login(appid, authKey);

        RemoteManage.getInstance().initGroupNumb();

    }

    @Override
    public void doInit() {
        super.doInit();
        // The light service is started before isInitService is set, and doDestroy clears the flag
        // again.
        startLightService(TelinkLightService.class);
        isInitService = true;
    }

    public static void postToMainThread(Runnable run) {
        mainHandler.post(run);
    }

    public static void postToMainThread(Runnable run, int longTime) {
        mainHandler.postDelayed(run, longTime);
    }

    public static BaseApplication getApp() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
        // Every call appends, even when the activity is already in the list.
        listActivity.add(currentActivity);
    }

    public HomeEntity getCurrentHome() {
        for (int i = 0; i < PlaceManage.getPlaceManage().getPlaces().size(); i++) {
            HomeEntity entity = PlaceManage.getPlaceManage().getPlaces().get(i);
            // Matches the stored SELECTED_HOME value against each place's mesh name and keeps the
            // first match.
            if (entity.getMeshName().equals(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME))) {
                selectedHome = entity;
                break;
            }
        }
        // Example: with places [A, B] and SELECTED_HOME "B" the result is B; if nothing matches
        // and no home was found before, it is A; with no places and no earlier match it is null. A
        // home found by an earlier call is kept when the stored name later matches nothing.
        if (selectedHome == null && PlaceManage.getPlaceManage().getPlaces().size() > 0)
            selectedHome = PlaceManage.getPlaceManage().getPlaces().get(0);
        return selectedHome;
    }

    public void showConnectDialog() {
        // Each call replaces the dialog field and needs currentActivity to be set, since the
        // dialog, its layout and the animation are all built on it.
        dialog = CustomDialog.createStandardDialog2(currentActivity, R.layout.dialog_stand_loading);
        ImageView img_loading = (ImageView) dialog.findViewById(R.id.stands_loading_img);
        Animation loadAnimation = AnimationUtils.loadAnimation(currentActivity, R.anim.loading_anim);
        img_loading.startAnimation(loadAnimation);
        TextView txt_loading = (TextView) dialog.findViewById(R.id.stands_loading_txt);
        txt_loading.setText("正在连接设备...");
        dialog.show();
    }

    public void hideConnectDialog() {
        // Dismisses only a dialog that exists and is showing, so calling this without
        // showConnectDialog does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setLanguage() {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        Log.e("Myapp", "setLanguage: " + config.locale);
        // 获取设置的配置信息
        if (!config.locale.equals(Locale.CHINESE) && !config.locale.equals(Locale.CHINA) && !config.locale.equals(Locale.TAIWAN)
                && !config.locale.equals(Locale.FRENCH) && !config.locale.equals(Locale.CANADA_FRENCH) && !config.locale.equals(Locale.FRANCE)) {
            config.locale = Locale.ENGLISH;
            // 更新配置
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    @Override
    public void doDestroy() {
        // The flag is cleared before the parent teardown runs.
        isInitService = false;
        super.doDestroy();
    }

    public void postTask(final Device device) {
        // The three queries are posted in reverse of their run order: groups at 500 ms, alarms at
        // 1000 ms and scenes at 1500 ms after the call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CtrlDeviceHandler.querySceneOfDevice(device.getMeshAddress(), 0);
            }
        }, 1500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CtrlDeviceHandler.getAlarm(device.getMeshAddress(), 0);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CtrlDeviceHandler.queryDeviceGroup(device);
            }
        }, 500);
    }

    public void postTask(Runnable task, int time) {
        handler.postDelayed(task, time);
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        // Loaded lazily from preferences when the field is empty; getAppId stores the same value
        // under the same key.
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = SharedPreferencesUtil.queryValue("access_token");
        }
        return accessToken;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setAuth(String authKey) {
        this.authKey = authKey;
    }

    public String getAuth() {
        return this.authKey;
    }

    public int getAppid() {
        return this.appid;
    }

    public String getUid() {
        // Loaded lazily from the LOGIN_USER_NICK_NAME preference, which holds the user name after
        // getAppId and the nickname after getUserInfo, so the cached value depends on which was
        // stored last.
        if (TextUtils.isEmpty(uid)) {
            uid = SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME);
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public static ArrayList<Activity> getAllActivity() {
        return listActivity;
    }

    private void getFirmwareVersion() {
        InputStream inputStream;
        // One 3-byte buffer is reused for all three images; each arraycopy overwrites all three
        // bytes.
        byte[] versionByte = new byte[3];
        String versionStr;
        try {

            inputStream = getResources().getAssets().open("light_8267_DIM_V2.0.bin");
            // available() is taken as the whole file length and the file is filled by a single
            // read call.
            int firmwareLength = inputStream.available();
            cLifeFirmware = new byte[firmwareLength];
            inputStream.read(cLifeFirmware);
            inputStream.close();

            // Each image must hold at least five bytes because bytes 2 to 4 are copied; a shorter
            // file throws an unchecked exception that the IOException handler below does not
            // catch.
            System.arraycopy(cLifeFirmware, 2, versionByte, 0, 3);
            // The three bytes are decoded with the platform default charset, passed through
            // XlinkUtils.reverse and then parsed as a double.
            versionStr = new String(versionByte);
            String reverse = XlinkUtils.reverse(versionStr);
            try {
                cLifeVersion = Double.parseDouble(reverse);
            } catch (NumberFormatException e) {
                // A header that does not parse gives 99 as the version.
                cLifeVersion = 99;
            }

            Log.e("cLifeVersion:", "" + cLifeVersion);

            inputStream = getResources().getAssets().open("Light_CCT_BLE_TLSR8267_NPA_LDS_NK_B2DM_F1_SVN29_V2.1.bin");
            firmwareLength = inputStream.available();
            cSleepFirmware = new byte[firmwareLength];
            inputStream.read(cSleepFirmware);
            inputStream.close();

            System.arraycopy(cSleepFirmware, 2, versionByte, 0, 3);
            versionStr = new String(versionByte);
            reverse = XlinkUtils.reverse(versionStr);
            try {
                cSleepVersion = Double.parseDouble(reverse);
            } catch (NumberFormatException e) {
                cSleepVersion = 99;
            }

            Log.e("cSleepVersion:", "" + cSleepVersion);

            inputStream = getResources().getAssets().open("RM_CCT_BLE_TSLR8267_NPA_LDS_NK_B10A8_F1_SVN40_V2.1.bin");
            firmwareLength = inputStream.available();
            cUpdateFirmware = new byte[firmwareLength];
            inputStream.read(cUpdateFirmware);
            inputStream.close();

            System.arraycopy(cUpdateFirmware, 2, versionByte, 0, 3);
            versionStr = new String(versionByte);
            reverse = XlinkUtils.reverse(versionStr);
            try {
                cUpdateVersion = Double.parseDouble(reverse);
            } catch (NumberFormatException e) {
                cUpdateVersion = 99;
            }
            Log.e("cSleepVersion:", "" + cUpdateVersion);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] getcSleepFirmware() {
        return cSleepFirmware;
    }

    public double getcLifeVersion() {
        return cLifeVersion;
    }

    public double getcSleepVersion() {
        return cSleepVersion;
    }

    public byte[] getcLifeFirmware() {
        return cLifeFirmware;
    }

    /**
     * Shared by every getAppId call as the retry counter.
     */
    private int loginAttempts = 1;

    public void getAppId(final String user, final String pwd) {

        HttpAgent.Instance().login(user, pwd, new HttpAgent.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                loginAttempts = 1;
                int appid = Integer.parseInt(result.get("user_id"));
                String authKey = result.get("authorize");
                String token = result.get("access_token");
                // These preference keys are the ones onCreate reads on the next start to decide on
                // automatic login.
                SharedPreferencesUtil.keepShared("access_token", token);
                SharedPreferencesUtil.keepShared("appid", appid);
                SharedPreferencesUtil.keepShared("appkey", authKey);
                SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, user);
                setAccessToken(token);
                handleMainActivityGetShareList();
                String refreshToken = result.get("refresh_token");
                // The static refresh token is set before the service is started, so the service
                // can find it when it starts.
                RefreshTokenService.refreshToken = refreshToken;
                startService(new Intent(instance, RefreshTokenService.class));
                // setAppid must come before getSubscribe, because getSubscribe reads the id back
                // through getApp().getAppid().
                setAppid(appid);
                setAuth(authKey);
                getUserInfo(appid);
                getSubscribe();
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                // Each failure retries the same login while loginAttempts is below 6, so one call
                // makes at most six requests; a success resets loginAttempts to 1 for the next call.
                if (loginAttempts < 6) {
                    getAppId(user, pwd);
                }
                loginAttempts++;

            }
        });
    }

    public void getUserInfo(int userId) {
        HttpAgent.Instance().getUserInfo(userId, new HttpAgent.ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
            try{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject!=null){
                    // optString returns an empty string when there is no nickname, and that empty
                    // value still overwrites the user name stored at login.
                    String loginUserNickName = jsonObject.optString("nickname");
                    SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, loginUserNickName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }
        });
    }

    /**
     * Variant that looks up by a numeric device id; onEventNotify uses it for property-change
     * messages.
     */
    private void getDeviceProperty(final int deviceID) {
        HttpAgent.Instance().getDeviceProperty("" + deviceID, new HttpAgent.ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
                PlaceBean.Instance().parserDeviceProperty(deviceID, result);
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }
        });
    }

    private void getSubscribe() {
        HttpAgent.Instance().getSubscribeList(getApp().getAppid(), new HttpAgent.ResultCallback<List<SubscribeDevice>>() {
            @Override
            public void onSuccess(int code, List<SubscribeDevice> result) {
                if (result != null) {
                    SubscribeDevice subscribeDevice = null;
                    ArrayList<String> subList = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        subscribeDevice = result.get(i);
                        // Starts one property request for each subscribed device and collects the
                        // device MAC values.
                        getDeviceProperty(subscribeDevice);
                        subList.add(subscribeDevice.getMac());
                    }
                    Log.e("XlinkEvent", " subscribeDevice = " + subscribeDevice);
                    // totalTask is set to the number of property requests started in the loop
                    // above.
                    PlaceBean.Instance().totalTask = result.size();
                    //把不存在的家删除
                    ArrayList<HomeEntity> places = PlaceManage.getPlaceManage().getPlaces();
                    ArrayList<String> deleteMeshName = new ArrayList<>();
                    ArrayList<HomeEntity> deletePlaces = new ArrayList<>();
                    for (int i = 0; i < places.size(); i++) {
                        if (!subList.contains(places.get(i).getMeshName())) {//不存在设备就删除
                            deleteMeshName.add(places.get(i).getMeshName());
                            deletePlaces.add(places.get(i));
                        }
                    }
                    // The removal happens in one call after the scan, so the loop indices above
                    // are not shifted while the list is walked.
                    PlaceManage.getPlaceManage().removePlaces(deletePlaces);
                    for (int i = 0; i < deleteMeshName.size(); i++) {
                        // The selected home is compared with each removed mesh name; if it was
                        // removed and a place remains, the first remaining place becomes the
                        // current home.
                        if (SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME).equals(deleteMeshName.get(i))
                                && !PlaceManage.getPlaceManage().getPlaces().isEmpty()) {
                            //如果删除了当前的家就切换为集合的第一个家
                            HomeEntity entity = PlaceManage.getPlaceManage().getPlaces().get(0);
                            SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, entity.getMeshName());
                            Constant.name = entity.getMeshName();
                            Constant.password = entity.getMeshPassword();
                            // The light connection is put into idle mode before the new mesh name
                            // and password are persisted and before handleAutoConnect and the
                            // three manager reloads run.
                            TelinkLightService.Instance().idleMode(true);
                            SharedPreferencesUtil.keepShared(Constant.MESH_NAME, Constant.name);
                            SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, Constant.password);
                            //重新给当前选中的家赋值
                            SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, Constant.name);
                            handleAutoConnect();
                            DeviceMange.getInstance().reloadLocalData();
                            RoomManage.getInstance().reloadLocalData();
                            SceneManage.getInstance().reloadLocalData();
                        }
                    }
                    // The broadcast goes out whenever the list is non-null, even when no place was
                    // removed.
                    LocalBroadcastManager.getInstance(BaseApplication.getApp()).sendBroadcast(new Intent("ACTION_NOTIFICATION"));
                }
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }
        });
    }

    /**
     * Called once in onCreate; the class it returns is the one both re-login dialogs open.
     */
    protected abstract Class<?> getLoginActivityClass();

    /**
     * Variant for subscription results; it passes the whole SubscribeDevice on to the parser.
     */
    private void getDeviceProperty(final SubscribeDevice subscribeDevice) {
        HttpAgent.Instance().getDeviceProperty("" + subscribeDevice.getId(), new HttpAgent.ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
                PlaceBean.Instance().parserDeviceProperty(subscribeDevice, result);
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }
        });
    }

    public void showNeedLoginDialog() {
        // An earlier dialog is dismissed only when its owner activity still exists, is not
        // finishing and the dialog is showing.
        if (dialogNeedLogin != null && dialogNeedLogin.getOwnerActivity() != null && !dialogNeedLogin.getOwnerActivity().isFinishing() && dialogNeedLogin.isShowing()) {
            dialogNeedLogin.dismiss();
        }
        // The cloud agent, the token refresh service and the light connection are all stopped
        // before the dialog is shown.
        XlinkAgent.getInstance().stop();
        stopService(new Intent(BaseApplication.instance, RefreshTokenService.class));
        TelinkLightService.Instance().idleMode(true);
        dialogNeedLogin = CustomDialog.createLoginNeedDialog(BaseApplication.getApp().getCurrentActivity(), R.string.need_login,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogNeedLogin.dismiss();
                        // Clearing the stored password makes the automatic-login check in onCreate
                        // fail until the user logs in again.
                        SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
                        ArrayList<Activity> activities = BaseApplication.getAllActivity();
                        // Every tracked activity is finished before the login activity is started
                        // from the current one.
                        for (int i = 0; i < activities.size(); i++) {
                            activities.get(i).finish();
                        }
                        //跳转就登录
                        BaseApplication.getApp().getCurrentActivity().startActivity(new Intent(BaseApplication.getApp().getCurrentActivity(), loginActivityClass));
                    }
                }, R.string.definite_text);
        dialogNeedLogin.show();
    }

    public void login() {
        // Uses the current appid and authKey fields, which hold 0 and the stored key until
        // setAppid and setAuth run.
        XlinkAgent.getInstance().login(appid, authKey);
    }

    @Override
    public void onStart(int i) {
        Log.e("XlinkEvent", "onStart");
    }

    @Override
    public void onLogin(int code) {
        Log.e("XlinkEvent", "onLogin code : " + code);
    }

    @Override
    public void onLocalDisconnect(int code) {
        Log.e("XlinkEvent", "onLocalDisconnect code : " + code);
    }

    @Override
    public void onDisconnect(int code) {
        Log.e("XlinkEvent", "onDisconnect code : " + code);
        // Only code 3 starts the re-login flow, and the stored password is cleared even when no
        // dialog can be shown.
        if (code == 3) {
            SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
            if (needReLogin != null && needReLogin.getOwnerActivity() != null && !needReLogin.getOwnerActivity().isFinishing() && needReLogin.isShowing()) {
                needReLogin.dismiss();
            }

            // The dialog and the shutdown are skipped when the current activity is finishing, and
            // a current activity must have been set.
            if (!getCurrentActivity().isFinishing()) {
                XlinkAgent.getInstance().stop();
                TelinkLightService.Instance().idleMode(true);
                needReLogin = CustomDialog.createLoginNeedDialog(getCurrentActivity(), R.string.where_login, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        needReLogin.dismiss();
                        ArrayList<Activity> activities = getAllActivity();
                        for (int i = 0; i < activities.size(); i++) {
                            activities.get(i).finish();
                        }
                        //跳转就登录
                        getCurrentActivity().startActivity(new Intent(getCurrentActivity(), loginActivityClass));
                    }
                }, R.string.definite_text);
                needReLogin.show();
            }
        }
    }

    @Override
    public void onRecvPipeData(short i, XDevice xDevice, byte[] bytes) {
        // This callback and the state and data-point callbacks below only log.
        Log.e("XlinkEvent", "onRecvPipeData code : ");
    }

    @Override
    public void onRecvPipeSyncData(short i, XDevice xDevice, byte[] bytes) {
        Log.e("XlinkEvent", "onRecvPipeSyncData ");
    }

    @Override
    public void onDeviceStateChanged(XDevice xDevice, int i) {
        Log.e("XlinkEvent", "onDeviceStateChanged ");
    }

    @Override
    public void onDataPointUpdate(XDevice xDevice, List<DataPoint> list, int i) {
        Log.e("XlinkEvent", "onDataPointUpdate ");
    }

    @Override
    public void onEventNotify(EventNotify eventNotify) {
        String data = null;
        Log.e("XlinkEvent", "onEventNotify ");

        // 解除分享消息，重新获取订阅列表
        if (eventNotify.messageType == 3) {
            getSubscribe();
        }

        // 设备扩展属性改变
        else if (eventNotify.messageType == 5) {
            Log.e("AttrChange", "设备扩展属性改变" + eventNotify.notifyData);
            try {
                // The raw notify bytes are decoded as UTF-8.
                data = new String(eventNotify.notifyData, "utf-8");
                // Everything before the first brace is dropped; a payload with no brace makes
                // substring throw an exception that neither catch clause handles.
                data = data.substring(data.indexOf("{"), data.length());
                JSONObject jsonObject = new JSONObject(data);
                // A missing device_id gives -1, and such a message is ignored.
                int deviceID = jsonObject.optInt("device_id", -1);
                //只在当前的家是别人分享的且设备匹配时获取属性
                if (deviceID != -1) {
                    HomeEntity entity = getCurrentHome();
                    // Properties are fetched only when the current home's owner is not the
                    // logged-in user name, compared without case, and the home's device id equals
                    // the one in the message.
                    if (entity != null && !entity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                        if (entity != null && entity.getDeviceId() == deviceID)
                            getDeviceProperty(deviceID);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called after each successful HTTP login, once the token and ids have been stored.
     */
    protected abstract void handleMainActivityGetShareList();

    /**
     * Called after getSubscribe switches the current home, once the new mesh credentials are
     * persisted and before the managers reload.
     */
    protected abstract void handleAutoConnect();
}
