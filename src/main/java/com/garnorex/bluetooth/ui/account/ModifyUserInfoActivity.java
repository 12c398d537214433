/*
 * Serves two edits from one screen, chosen by the boolean "EXTRA_DATA" extra: a password change,
 * or a nickname change that reuses the first text field and hides the two new-password fields. The
 * done control runs the matching validator, which on success opens a progress dialog and calls
 * HttpAgent. The callback dismisses the dialog, then either saves the new value with
 * SharedPreferencesUtil and finishes, or maps the error code to a message and shows it as a short
 * tip.
 */
package com.garnorex.bluetooth.ui.account;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseActivity;

import org.apache.http.Header;

/**
 * 修改用户设置界面（主要修改用户名称、密码）
 */
public class ModifyUserInfoActivity extends BaseActivity {

    private TextView titleView;

    private View done;
    private String oldUsername;
    private EditText change_password_old;
    private EditText change_password_new;
    private EditText change_password_new2;

    /**
     * Kept as a field so the HttpAgent callbacks can dismiss the dialog opened by the request
     * methods.
     */
    private Dialog dialog;
    private boolean isChangePw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_userinfo);

        // A missing extra defaults to true, so the screen opens in password mode.
        isChangePw = getIntent().getBooleanExtra("EXTRA_DATA", true);
        initWidget();
    }

    @Override
    public void initWidget() {
        titleView = (TextView) findViewById(R.id.title);
        change_password_old = (EditText) findViewById(R.id.change_password_old);
        change_password_new = (EditText) findViewById(R.id.change_password_new1);
        change_password_new2 = (EditText) findViewById(R.id.change_password_new2);

        findViewById(R.id.back).setOnClickListener(this);
        done = findViewById(R.id.done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this);

        if (!isChangePw) {
            change_password_old.setHint(getResources().getString(R.string.enter_username_hint));
            // Plain text input, because in nickname mode this field holds the nickname instead of
            // the old password.
            change_password_old.setInputType(InputType.TYPE_CLASS_TEXT);

            // The stored nickname pre-fills the field with the cursor at its end; queryValue must
            // not return null here, since its length is read.
            oldUsername = SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME);
            change_password_old.setText(oldUsername);
            change_password_old.setSelection(oldUsername.length());

            change_password_new2.setVisibility(View.GONE);
            change_password_new.setVisibility(View.GONE);
            titleView.setText(R.string.change_nickname);
        } else {
            titleView.setText(R.string.change_pw_title);
        }

    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.done:
                if (isChangePw) {
                    resetPassword();
                } else {
                    resetUserName();
                }
                break;
        }
    }


    private void resetPassword() {
        // Checks run in a fixed order and stop at the first failure: empty old, blank new, empty
        // confirmation, mismatch, then the 6-character minimum for old and then new. E.g. old
        // "123456" with new and confirmation "abc" passes the first five checks and fails on the
        // new password's length, with focus moved to that field.
        if (TextUtils.isEmpty(change_password_old.getText())) {
            XlinkUtils.shortTips(getString(R.string.change_pw_old_t1));
            change_password_old.requestFocus();
        } else if (TextUtils.isEmpty(change_password_new.getText().toString().trim())) {
            // Also reached for all-space input such as six spaces, because only this check trims;
            // the length checks below count untrimmed characters.
            XlinkUtils.shortTips(getString(R.string.pw_isnull));
            change_password_new.requestFocus();
        } else if (TextUtils.isEmpty(change_password_new2.getText())) {
            XlinkUtils.shortTips(getString(R.string.change_pw_old_t2));
            change_password_new2.requestFocus();
        } else if (!TextUtils.equals(change_password_new.getText(), change_password_new2.getText())) {
            // Shown when the two new-password fields differ in content, which TextUtils.equals
            // compares character by character.
            XlinkUtils.shortTips(getString(R.string.comform_pw));
        } else if (change_password_old.getText().length() < 6) {
            XlinkUtils.shortTips(getString(R.string.pw_isless));
            change_password_old.requestFocus();
        } else if (change_password_new.getText().length() < 6) {
            XlinkUtils.shortTips(getString(R.string.pw_isless));
            change_password_new.requestFocus();
        } else {
            // Arguments go new first, old second, matching the overload below.
            resetPassword(change_password_new.getText().toString(), change_password_old.getText().toString());
        }
    }


    private void resetPassword(final String new_password, String old_password) {
        dialog = CustomDialog.createProgressDialog(this, getString(R.string.change_pw_title), getString(R.string.change_pw_loading));
        HttpAgent.Instance().resetPassword(new_password, old_password, new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                dialog.dismiss();
                String errorText = error.getMsg();
                // Codes not listed keep the server's own message from getMsg.
                switch (error.getCode()) {
                    case 1001001:
                        errorText = getString(R.string.internet_error);
                        break;
                    case 4031001:
                    case 4031002:
                    case 4031003:
                        errorText = getString(R.string.illegal_visit_error);
                        //无权访问，需要重新登录
                        MyApplication.getApp().showNeedLoginDialog();
                    // The three cases above have no break, so after opening the need-login dialog
                    // they continue into this check, where the text is replaced only if it
                    // contains "password".
                    case 4001001:
                        if (errorText.contains("password")) {
                            errorText = getString(R.string.password_too_long);
                        }
                        break;
                    case 4001007:
                    case 4001008:
                        errorText = getString(R.string.old_password_error);
                        break;
                    case 4041020:
                        errorText = getString(R.string.login_fail);
                        break;
                    case 5031001:
                        errorText = getString(R.string.server_error);
                        break;
                }
                XlinkUtils.shortTips(errorText);
            }

            @Override
            public void onSuccess(int code, String response) {
                dialog.dismiss();
                XlinkUtils.shortTips(getString(R.string.change_pw_succ));
                //更新应用内的缓存密码
                SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, new_password);
                finish();
            }
        });
    }

    //修改用户昵称

    private void resetUserName() {
        String newUsername = change_password_old.getText().toString();
        // The nickname is trimmed only for the blank check; the 16-character limit and the stored
        // value use the text as typed, so "  ab" is sent and saved with its spaces.
        if (TextUtils.isEmpty(newUsername.trim())) {
            XlinkUtils.shortTips(getString(R.string.nickname_isnull));
        } else if (newUsername.length() > 16) {
            XlinkUtils.shortTips(getString(R.string.username_too_long));
        } else if (TextUtils.equals(oldUsername, newUsername)) {
            //用户信息未修改过，直接关闭
            finish();
        } else {
            //请求服务器，修改用户昵称
            modifyUser(newUsername);
        }

    }

    private void modifyUser(final String newUsername) {
        // The dialog field now refers to this request's dialog, which both callbacks dismiss
        // first.
        dialog = CustomDialog.createProgressDialog(this, getString(R.string.change_nickname), getString(R.string.change_nm_loading));
        HttpAgent.Instance().modifyUser(MyApplication.getApp().getAppid(), newUsername, new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                dialog.dismiss();
                String errorText = error.getMsg();
                switch (error.getCode()) {
                    case 1001001:
                        errorText = getString(R.string.internet_error);
                        break;
                    case 4031001:
                    case 4031002:
                    case 4031003:
                        errorText = getString(R.string.illegal_visit_error);
                    // As in resetPassword, the 4031001–4031003 cases continue into this check
                    // without a break; here no need-login dialog is opened, and the match looks
                    // for "nickname".
                    case 4001001:
                        if (errorText.contains("nickname")) {
                            errorText = getString(R.string.username_too_long);
                        }
                        break;
                    case 4001007:
                    case 4001008:
                        errorText = getString(R.string.user_pw_error);
                        break;
                    case 4041020:
                        errorText = getString(R.string.login_fail);
                        break;
                    case 5031001:
                        errorText = getString(R.string.server_error);
                        break;
                }
                XlinkUtils.shortTips(errorText);
            }

            @Override
            public void onSuccess(int code, String response) {
                dialog.dismiss();
                //更新应用内的缓存昵称
                SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, newUsername);
                MyApplication.getApp().setUid(newUsername);
                XlinkUtils.shortTips(getString(R.string.change_nm_succ));
                finish();
            }
        });
    }
}
