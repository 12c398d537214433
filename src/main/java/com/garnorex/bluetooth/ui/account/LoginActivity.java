/*
 * Runs the sign-in screen and the steps that follow a successful login. If a login username and
 * password are already in the app-wide store, onCreate opens MainActivity and finishes right away.
 * Otherwise the form is filled from the private User_Info file, and the text watchers enable the
 * login button. On submit the input is checked, the HTTP login runs, the tokens are stored, and
 * the cloud TCP login runs if it is not already logged in. setLocalDataAndStartRefreshService then
 * keeps or regenerates the mesh credentials and fetches the subscription list. That list leads
 * either to device property parsing and then MainActivity, or to creating a first home through
 * addHome and then AddDeviceActivity.
 */
package com.garnorex.bluetooth.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.SubscribeDevice;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.http.RefreshTokenService;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseActivity;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.adddevice.AddDeviceActivity;
import com.garnorex.bluetooth.utils.AESUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.XlinkTcpService;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TextWatcher, so changes to the password field, and changes forwarded
 * from the user field, both reach onTextChanged to update the login button.
 */
public class LoginActivity extends BaseActivity implements TextWatcher {

    private Button login_btn;
    private EditText edit_password;


    /**
     * Read only when login is submitted; its checked state decides whether the user name and
     * encrypted password are written to the User_Info file.
     */
    private CheckBox checkRememberPassword; //记住密码
    /**
     * Private User_Info file, opened in initData; it must be set before initWidget reads it.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * These keys live in the User_Info file, separate from the app-wide store behind
     * SharedPreferencesUtil.
     */
    private final static String IS_REMEMBER_PASSWORD = "Is_Remenber_Password"; // 是否记住密码
    private final static String USER_INFO = "User_Info"; //用户信息
    private final static String USER_NAME = "User_Name"; //用户名
    private final static String PASSWORD = "Password"; //密码

    private EditText edit_user;
    private ImageView edit_password_image; //眼睛
    /**
     * Set only when the resend button is clicked; later used to fill the text of the resend
     * success dialog.
     */
    private String registerUser;
    /**
     * One field is reused for the resend prompt, both progress dialogs and the resend result
     * dialog, so every callback dismisses whatever dialog it holds at that moment.
     */
    private Dialog dialog;

    /**
     * True when the stored login username was empty, meaning the last session was offline; set in
     * offlineLogin and setLocalDataAndStartRefreshService and read once the subscription list
     * arrives.
     */
    private boolean isLastLoginOffline;
    /**
     * Shown only when no username is stored; error callbacks later check its visibility to decide
     * whether to wipe the stored credentials.
     */
    private View offLineView;
    private boolean isFromRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A true EXTRA_DATA means the screen was opened after registration; the same intent then
        // carries the user, name and pass extras that are used below.
        isFromRegister = getIntent().getBooleanExtra("EXTRA_DATA", false);

        if (isFromRegister) {
            // Offers to resend the registration mail. The left button rereads the intent extras
            // and calls registerUserByMail; the right button only closes the dialog.
            dialog = CustomDialog.createCustomDialog(LoginActivity.this, getString(R.string.resend_password_tip), "",
                    getString(R.string.resend_password), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            registerUser = getIntent().getStringExtra("user");
                            String name = getIntent().getStringExtra("name");
                            String pass = getIntent().getStringExtra("pass");
                            registerUserByMail(registerUser, name, pass);
                        }
                    }, getString(R.string.ok_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }

        XlinkUtils.checkBluetooth(this);

        // Both values are written together at the end of setLocalDataAndStartRefreshService. When
        // both are present the form is skipped: MainActivity starts, the app-level getAppId is
        // called with the stored values, and this screen finishes.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)) &&
                !TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD))) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            MyApplication.getApp().getAppId(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME),
                    SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
            finish();
        } else {
            // With no stored login, the token refresh service is stopped. initData must run before
            // initWidget, because initWidget reads mSharedPreferences.
            stopService(RefreshTokenService.class);
            initData();
            initWidget();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XlinkAgent.getInstance().removeListener(xlinkNetListener);
    }

    public void initData() {
        this.mSharedPreferences = this.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
    }


    @Override
    public void initWidget() {
        login_btn = (Button) this.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        // Stays disabled until onTextChanged sees a user name longer than one character and a
        // non-empty password.
        login_btn.setClickable(false);
        login_btn.setBackgroundResource(R.drawable.login_btn_bg_corner_no_select);
        findViewById(R.id.add_user_btn).setOnClickListener(this);

        edit_user = (EditText) findViewById(R.id.edit_user);
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_password.addTextChangedListener(this);
        checkRememberPassword = (CheckBox) this.findViewById(R.id.check_remenber_password);
        //表示是否记住密码
        if (mSharedPreferences.getBoolean(IS_REMEMBER_PASSWORD, true)) {
            edit_user.setText(mSharedPreferences.getString(USER_NAME, ""));
            String password = mSharedPreferences.getString(PASSWORD, "");
            // Only a non-empty value is decrypted. If decryption throws, the stored string stays
            // in the password variable as it is.
            if (password.length() != 0) {
                try {
                    password = AESUtil.decrypt(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            edit_password.setText(password);
        } else {
            // When remember is off, the field falls back to the password in the app-wide store.
            edit_password.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
        }

        //新注册可展示之前填写的邮箱
        if (isFromRegister) {
            edit_user.setText(getIntent().getStringExtra("user"));
        } else {
            edit_user.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
        }

        edit_user.addTextChangedListener(new TextWatcher() {
            // Carries a decision from beforeTextChanged to onTextChanged within a single edit.
            boolean isRemovePassword = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // If the field holds the saved user name just before this edit, the edit is about
                // to change it, so onTextChanged clears the password that belongs to that account.
                String saveUserName = mSharedPreferences.getString(USER_NAME, "");
                if (!TextUtils.isEmpty(saveUserName) && edit_user.getText().toString().trim().equals(saveUserName)) {
                    isRemovePassword = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isRemovePassword) {
                    edit_password.setText("");
                    isRemovePassword = false;
                }
                // Forwards to the activity's own onTextChanged, so edits to either field
                // re-evaluate the login button.
                LoginActivity.this.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edit_password_image = (ImageView) this.findViewById(R.id.edit_password_image);
        edit_password_image.setOnClickListener(this);
        edit_password_image.setVisibility(View.INVISIBLE);
        findViewById(R.id.forget_password).setOnClickListener(this);

        offLineView = findViewById(R.id.login_offline);
        // Offline login is offered only when no online username is stored. offlineLogin itself
        // writes an empty username, so the option stays offered after an offline session.
        if (TextUtils.equals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
            offLineView.setVisibility(View.VISIBLE);
            offLineView.setOnClickListener(this);
        } else {
            offLineView.setVisibility(View.GONE);
        }
        initTopTips();
    }


    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.edit_password_image:
                // Compares against the exact masked input type. Each tap switches between the
                // masked and the visible password, and the icon's selected state follows.
                if (edit_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    edit_password_image.setSelected(true);
                } else {
                    edit_password_image.setSelected(false);
                    edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;

            case R.id.forget_password:
                startActivity(new Intent(LoginActivity.this, ForgetAuthActivity.class));
                break;

            case R.id.login_btn:
                // The user name is not trimmed but the password is. The checks run in order, so
                // only the first failing check shows a tip.
                String str_user = edit_user.getText().toString();
                String str_password = edit_password.getText().toString().trim();

                if (TextUtils.isEmpty((str_user))) {
                    showTopTips(getString(R.string.enter_mail));
                    return;
                }

                if (TextUtils.isEmpty((str_password))) {
                    showTopTips(getString(R.string.enter_password));
                    return;
                }

                // The trimmed password must be 6 to 16 characters long. For example, 5 characters
                // shows password_warn and 17 shows password_too_long.
                if (str_password.length() < 6) {
                    showTopTips(getString(R.string.password_warn));
                    return;
                }

                if (str_password.length() > 16) {
                    showTopTips(getString(R.string.password_too_long));
                    return;
                }

                if (!XlinkUtils.checkEmail(str_user)) {
                    showTopTips(getString(R.string.enter_correct_mail));
                    return;
                }

                // The progress dialog is stored in the shared field so the login, subscription and
                // property callbacks can dismiss it.
                dialog = CustomDialog.createProgressDialog(LoginActivity.this, getString(R.string.logining));

                // The HTTP login is asynchronous, so the credentials are written to User_Info
                // straight away, before the server answers.
                getAppId(str_user, str_password);
                saveUserNameAndPassword(str_user, str_password);
                break;

            case R.id.login_offline:
                // offlineLogin sets Constant.name and Constant.password before MainActivity
                // starts.
                offlineLogin();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                break;

            case R.id.add_user_btn:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                finish();
                break;
        }
    }

    //保存用户名和密码
    public void saveUserNameAndPassword(String user, String userPassword) {
        // 是否选中,保存密码
        if (checkRememberPassword.isChecked()) {
            // When remember is checked, stores the name and the AESUtil-encrypted password under
            // the User_Info keys.
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean(IS_REMEMBER_PASSWORD, true);
            mEditor.putString(USER_NAME, user);
            // If encryption throws, password stays null. SharedPreferences treats putString with
            // null as removing the key, so a later read returns the empty default.
            String password = null;
            try {
                password = AESUtil.encrypt(userPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mEditor.putString(PASSWORD, password);
            mEditor.commit();
        } else {
            // Unchecked only stores the flag as false. The earlier name and password entries are
            // kept, but initWidget skips them while the flag is false.
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean(IS_REMEMBER_PASSWORD, false);
            mEditor.commit();
        }
    }

    private void offlineLogin() {
        String name;
        String password;
        // An empty stored username means the previous session was also offline.
        isLastLoginOffline = TextUtils.equals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
        name = SharedPreferencesUtil.queryValue(Constant.MESH_NAME);
        password = SharedPreferencesUtil.queryValue(Constant.MESH_PASSWORD);

        // A repeat offline session reuses the stored mesh name and password and only generates
        // them when none exist. Switching from an online session always generates new ones and
        // clears the local data.
        if (isLastLoginOffline) {
            if (TextUtils.isEmpty(name)) {
                name = XlinkUtils.getRandomString(12);
                // nextInt(900000) returns 0 to 899999, so adding 100000 gives a six-digit value
                // from 100000 to 999999.
                password = String.valueOf((new SecureRandom().nextInt(900000) + 100000));
                SharedPreferencesUtil.keepShared(Constant.MESH_NAME, name);
                SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, password);
            }
        } else {
            name = XlinkUtils.getRandomString(12);
            password = String.valueOf((new SecureRandom().nextInt(900000) + 100000));
            SharedPreferencesUtil.keepShared(Constant.MESH_NAME, name);
            SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, password);
            clearLocalCache();
        }

        // An empty username marks this session as offline, both for onCreate on the next launch
        // and for the check in offlineLogin.
        SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, "");
        Constant.name = name;
        Constant.password = password;
    }

    public void getAppId(final String user, final String pwd) {
        // Asynchronous call. onError maps the server error code to a tip; onSuccess stores the
        // tokens and moves on to the cloud login.
        HttpAgent.Instance().login(user, pwd, new HttpAgent.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                dialog.dismiss();
                String tips = getString(R.string.login_fail);
                // tips defaults to login_fail, so unlisted codes show that too. Code 1001001 shows
                // internet_error and returns, so no second tip is shown.
                switch (error.getCode()) {
                    case 4041020:
                        tips = getString(R.string.login_fail);
                        break;

                    case 4001061:
                        tips = getString(R.string.account_lock);
                        break;

                    case 4001007:
                    case 4001008:
                        tips = getString(R.string.user_pw_error);
                        break;

                    case 4031001:
                    case 4031002:
                    case 4031003:
                        tips = getString(R.string.illegal_visit_error);
                        break;

                    case 4001011:
                    case 4041011:
                        tips = getString(R.string.account_no_re);
                        break;

                    case 1001001:
                        showTopTips(getString(R.string.internet_error));
                        return;

                    case 5031001:
                        tips = getString(R.string.login_fail);
                        break;
                }
                showTopTips(tips);
            }

            @Override
            public void onSuccess(int code, Map<String, String> response) {
                // user_id is parsed as an int and becomes the app id used by loginCloud and the
                // later subscription requests.
                int appid = Integer.parseInt(response.get("user_id"));
                String authKey = response.get("authorize");
                String accessToken = response.get("access_token");
                SharedPreferencesUtil.keepShared("access_token", accessToken);
                SharedPreferencesUtil.keepShared("appid", appid);
                SharedPreferencesUtil.keepShared("appkey", authKey);
                // The nickname starts as the login email and is replaced if getUserInfo succeeds.
                SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, user);
                MyApplication.getApp().setAccessToken(accessToken);
                MyApplication.getApp().setAppid(appid);
                MyApplication.getApp().setAuth(authKey);

                String refreshToken = response.get("refresh_token");
                // The refresh token reaches RefreshTokenService through a static field, set before
                // the service is started.
                RefreshTokenService.refreshToken = refreshToken;
                //云端登陆接口
                if (XlinkTcpService.getInstance() != null && XlinkTcpService.getInstance().isLogin()) {
                    setLocalDataAndStartRefreshService();
                } else {
                    loginCloud(appid, authKey);
                }
            }
        });

    }

    private void loginCloud(int appId, String authKey) {
        // Removing the listener before adding it keeps a single registration across repeated login
        // attempts.
        XlinkAgent.getInstance().removeListener(xlinkNetListener);
        // isStop is true after the agent has been stopped, for example by a failed onLogin below,
        // so the agent is restarted before logging in.
        if (XlinkAgent.getInstance().isStop) {
            XlinkAgent.getInstance().start();
        }
        XlinkAgent.getInstance().addXlinkListener(xlinkNetListener);
        XlinkAgent.getInstance().login(appId, authKey);
    }

    private void setLocalDataAndStartRefreshService() {
        // Uses the current contents of the form fields, not the values passed to getAppId.
        String user = edit_user.getText().toString();
        String lastUser = SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME);
        // Three cases, by the previously stored username. If it is empty (last session offline),
        // new mesh credentials are made and the cache is cleared. If it is the same user, the mesh
        // name and password are kept and the cache is cleared. For a different user, the stored
        // device id is also emptied before the credentials are regenerated.
        if (TextUtils.equals("", lastUser)) {
            // getSubscribeList reads this flag and clears the cache again after the device list
            // arrives.
            isLastLoginOffline = true;
            SharedPreferencesUtil.keepShared(Constant.MESH_NAME, XlinkUtils.getRandomString(12));
            SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, String.valueOf((new SecureRandom().nextInt(900000) + 100000)));
            clearLocalCache();
        } else if (user.equals(lastUser)) {
            Constant.name = SharedPreferencesUtil.queryValue(Constant.MESH_NAME);
            Constant.password = SharedPreferencesUtil.queryValue(Constant.MESH_PASSWORD);
            clearLocalCache();
        } else {
            SharedPreferencesUtil.keepShared(Constant.DEVICE_ID, "");
            SharedPreferencesUtil.keepShared(Constant.MESH_NAME, XlinkUtils.getRandomString(12));
            SharedPreferencesUtil.keepShared(Constant.MESH_PASSWORD, String.valueOf((new SecureRandom().nextInt(900000) + 100000)));
            clearLocalCache();
        }
        // Storing both values here is what lets onCreate skip this screen on the next launch.
        SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, user);
        SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, edit_password.getText().toString().trim());

        // The user info request, the subscription list request and the refresh service all start
        // here; only the subscription list decides which screen comes next.
        getUserInfo(MyApplication.getApp().getAppid());

        getSubscribeList();
        startService(RefreshTokenService.class);
    }

    private void getDeviceProperty(final SubscribeDevice subscribeDevice) {
        // The device id is sent as a string.
        HttpAgent.Instance().getDeviceProperty(subscribeDevice.getId() + "", new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                dialog.dismiss();
                // If the properties can't be read, a device with role 0 is still added as a home
                // from its subscription fields, with mac as the mesh name and access key as the
                // mesh password, and the app moves on. Any other role only clears the stored
                // password and shows a tip.
                if (subscribeDevice.getRole() == 0) {
                    HomeEntity homeEntity = new HomeEntity();
                    homeEntity.setOwner(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
                    homeEntity.setDeviceId(subscribeDevice.getId());
                    homeEntity.setMeshPassword(subscribeDevice.getAccess_key() + "");
                    homeEntity.setMeshName(subscribeDevice.getMac());
                    PlaceManage.getPlaceManage().addPlace(homeEntity);
                    SharedPreferencesUtil.keepShared(Constant.DEVICE_ID, subscribeDevice.getId() + "");
                    SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, subscribeDevice.getMac());

                    PlaceBean.Instance().pushPlace();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
                    XlinkUtils.shortTips(getString(R.string.login_fail));
                }
            }

            @Override
            public void onSuccess(int code, String response) {
                // The listener is set before parsing so that parserFinish can open MainActivity
                // and then unregister itself.
                PlaceBean.Instance().setParserFinishListener(listener);
                PlaceBean.Instance().parserDeviceProperty(subscribeDevice, response);
            }
        });
    }

    private void getSubscribeList() {
        HttpAgent.Instance().getSubscribeList(MyApplication.getApp().getAppid(), new HttpAgent.ResultCallback<List<SubscribeDevice>>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                // A visible offline entry means no username was stored before this login, so the
                // credentials just written are wiped and onCreate will not skip the form next
                // time.
                if (offLineView.getVisibility() == View.VISIBLE) {
                    SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, "");
                    SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
                }
                dialog.dismiss();
                showTopTips(getString(R.string.login_fail));
            }

            @Override
            public void onSuccess(int code, List<SubscribeDevice> response) {
                // For a non-empty list, properties are fetched for each device whose product id
                // matches HttpAgent.PRODUCT_ID. A null or empty list creates a first home through
                // addHome.
                if (response != null && response.size() > 0) {
                    for (int i = 0; i < response.size(); i++) {
                        SubscribeDevice subscribeDevice = response.get(i);
                        // totalTask is set to the full list size, which includes devices that fail
                        // the product check.
                        PlaceBean.Instance().totalTask = response.size();
                        if (HttpAgent.PRODUCT_ID.equals(subscribeDevice.getProduct_id())) {
                            getDeviceProperty(subscribeDevice);
                        }
                    }
                    if (isLastLoginOffline) {
                        //如果，上次是离线登陆，本次在线需要清空，
                        clearLocalCache();
                    }
                } else {
                    addHome();
                }
            }
        });
    }

    private void addHome() {
        // Uses the mesh credentials written by setLocalDataAndStartRefreshService and makes them
        // current before the server registers a home named Home.
        String meshPassword = SharedPreferencesUtil.queryValue(Constant.MESH_PASSWORD);
        String meshName = SharedPreferencesUtil.queryValue(Constant.MESH_NAME);

        Constant.name = meshName;
        Constant.password = meshPassword;

        // The app id is sent as a string, and the home is registered with the current mesh name
        // and password.
        HttpAgent.Instance().addSubscribeDevice(MyApplication.getApp().getAppid() + "", meshName, meshPassword, "Home", new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                dialog.dismiss();
                if (offLineView.getVisibility() == View.VISIBLE) {
                    SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, "");
                    SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
                }
                XlinkUtils.shortTips(getString(R.string.login_fail));
            }

            @Override
            public void onSuccess(int code, String response) {
                dialog.dismiss();
                try {
                    // The home is built from the response: device_id, access_key as the mesh
                    // password and mac as the mesh name. optInt and optString give 0 or an empty
                    // string when a field is missing.
                    JSONObject object = new JSONObject(response);
                    HomeEntity homeEntity = new HomeEntity();
                    homeEntity.setOwner(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
                    homeEntity.setDeviceId(object.optInt("device_id"));
                    homeEntity.setMeshPassword(object.optString("access_key"));
                    homeEntity.setMeshName(object.optString("mac"));
                    PlaceManage.getPlaceManage().addPlace(homeEntity);
                    SharedPreferencesUtil.keepShared(Constant.DEVICE_ID, homeEntity.getDeviceId() + "");
                    SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, homeEntity.getMeshName());

                    PlaceBean.Instance().pushPlace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    XlinkUtils.shortTips(getString(R.string.login_fail));
                    SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, "");
                    SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
                    return;
                }
                // With no homes before this login, the user is sent to add a device instead of to
                // MainActivity.
                startActivity(new Intent(LoginActivity.this, AddDeviceActivity.class));
                finish();
            }
        });
    }

    /**
     * PlaceBean calls this when device property parsing finishes. It dismisses the progress
     * dialog, opens MainActivity and unregisters itself.
     */
    private PlaceBean.ParseFinishListener listener = new PlaceBean.ParseFinishListener() {

        @Override
        public void parserFinish(String macAddress) {
            dialog.dismiss();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            PlaceBean.Instance().setParserFinishListener(null);
            finish();
        }
    };

    public void getUserInfo(int userId) {
        // The result only updates the stored nickname; errors are ignored and do not affect the
        // login.
        HttpAgent.Instance().getUserInfo(userId, new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }

            @Override
            public void onSuccess(int code, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String loginUserNickName;
                    if (jsonObject != null) {
                        loginUserNickName = jsonObject.optString("nickname");
                        SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, loginUserNickName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //用户登陆，清除本地所有信息
    private void clearLocalCache() {
        // Resets the device id counter to 0, the group id counter to 0x8000 and the selected home,
        // then clears the device, room, scene, place and notify managers.
        SharedPreferencesUtil.keepShared(Constant.RECENT_UPDATE_TIME, "");
        SharedPreferencesUtil.keepShared("DEVICE_ID_RECORD", 0);
        SharedPreferencesUtil.keepShared("GROUP_ID_RECORD", 0x8000);
        SharedPreferencesUtil.keepShared(Constant.SELECTED_HOME, "");
        DeviceMange.getInstance().removeAllDevice();//清空设备
        RoomManage.getInstance().clear();
        SceneManage.getInstance().clear();
        PlaceManage.getPlaceManage().clear();
        NotifyManage.getIns().deleteAll();
    }

    /**
     * Registered only by loginCloud. Only onLogin acts; the other callbacks are empty.
     */
    private XlinkNetListener xlinkNetListener = new XlinkNetListener() {
        @Override
        public void onStart(int i) {

        }

        @Override
        public void onLogin(int code) {
            // Code 0 means success. Any other code clears the stored password, removes this
            // listener and stops the agent, which loginCloud restarts on the next attempt.
            if (code == 0) {
                setLocalDataAndStartRefreshService();
            } else {
                dialog.dismiss();
                showTopTips(getString(R.string.login_fail));
                SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
                XlinkAgent.getInstance().removeListener(this);
                XlinkAgent.getInstance().stop();
            }
        }

        @Override
        public void onDisconnect(int code) {
        }

        @Override
        public void onLocalDisconnect(int i) {

        }

        @Override
        public void onRecvPipeData(short i, XDevice xDevice, byte[] bytes) {

        }

        @Override
        public void onRecvPipeSyncData(short i, XDevice xDevice, byte[] bytes) {

        }

        @Override
        public void onDeviceStateChanged(XDevice xDevice, int i) {

        }

        @Override
        public void onDataPointUpdate(XDevice xDevice, List<DataPoint> list, int i) {

        }

        @Override
        public void onEventNotify(EventNotify eventNotify) {

        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Login is enabled when the trimmed user name has at least two characters and the trimmed
        // password at least one. For example, user "a" with any password leaves the button
        // disabled.
        if (edit_user.getText().toString().trim().length() > 1 && edit_password.getText().toString().trim().length() > 0) {
            login_btn.setClickable(true);
            login_btn.setBackgroundResource(R.drawable.login_btn_select);
        } else {
            login_btn.setClickable(false);
            login_btn.setBackgroundResource(R.drawable.login_btn_bg_corner_no_select);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Puts its own progress dialog in the shared field, replacing the resend prompt.
     */
    public void registerUserByMail(String uid, String name, String pwd) {
        dialog = CustomDialog.createProgressDialog(LoginActivity.this, getString(R.string.register_hint));
        HttpAgent.Instance().registerUserByMail(uid, name, pwd, new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                // Any exception from dismiss is swallowed so the tip below is still shown.
                try {
                    dialog.dismiss();
                } catch (Exception exception) {
                }

                // Falls back to the server's message. Code 4001006 maps to email_unuse and 1001001
                // to internet_error.
                String tips = error.getMsg();
                switch (error.getCode()) {
                    case 4001006:
                        tips = getString(R.string.email_unuse);
                        break;

                    case 1001001:
                        tips = getString(R.string.internet_error);
                        break;
                }
                showTopTips(tips);
            }

            @Override
            public void onSuccess(int code, String response) {
                try {
                    dialog.dismiss();
                    // registerUser, set by the resend click before this request, fills the content
                    // string of the success dialog.
                    dialog = CustomDialog.createCustomDialog(LoginActivity.this, getString(R.string.resend_succ_title),
                            getString(R.string.resend_succ_content, registerUser), "", null, getString(R.string.ok_text), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } catch (Exception exception) {
                }
            }
        });
    }

}
