/*
 * Collects an email, a user name and a password, checks them locally, and then submits them
 * through HttpAgent while a progress dialog is shown. onCreate sets the layout and wires the click
 * targets through initWidget, and onClickListener handles the three clickable views. A failed
 * request turns the server error code, and for one code the message keywords, into a localized
 * tip. A successful one passes the three values to RegisterSucceed and closes this screen.
 * registerUserByMail sets the dialog field, and whichever callback fires dismisses it.
 */
package com.garnorex.bluetooth.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseActivity;

import org.apache.http.Header;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {

    private EditText register_edit_email;
    private EditText register_edit_user;
    private EditText register_edit_password;
    /**
     * Progress dialog for the current registration attempt; each attempt replaces the reference,
     * and both callbacks dismiss whatever it holds at that moment.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlink_register_fragment);

        initWidget();
        initTopTips();
    }

    @Override
    public void initWidget() {
        // These three views register this activity as their click listener, and their ids are the
        // cases handled in onClickListener.
        findViewById(R.id.register_login).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.edit_password_image).setOnClickListener(this);
        register_edit_email = (EditText) findViewById(R.id.register_edit_email);
        register_edit_user = (EditText) findViewById(R.id.register_edit_user);
        register_edit_password = (EditText) findViewById(R.id.register_edit_password);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.edit_password_image:// 显示隐藏密码
                // Toggles by comparing with the exact masked-password type: a masked field
                // switches to visible-password and marks the icon selected, while any other type,
                // including the visible one, switches back to masked.
                if (register_edit_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    register_edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                    register_edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;

            case R.id.register_login:// 跳去登陆界面
                // Finishing after starting login keeps registration off the back stack.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            case R.id.register_btn:// 邮箱注册
                String email = register_edit_email.getText().toString().trim();//邮箱
                String user = register_edit_user.getText().toString().trim();//用户名
                // All three inputs are trimmed, so a password made only of spaces counts as empty
                // and outer spaces never reach the server.
                String password = register_edit_password.getText().toString().trim();//密码
                // Checks run in order and stop at the first failure with a single tip: a valid
                // email with a 17-character name fails the >16 check and never reaches the
                // password checks.
                if (TextUtils.isEmpty(email)) {
                    this.showTopTips(getString(R.string.enter_mail));
                } else if (!XlinkUtils.checkEmail(email)) {
                    this.showTopTips(getString(R.string.enter_correct_mail));
                } else if (user.length() < 1) {
                    this.showTopTips(getString(R.string.user_hint));
                } else if (user.length() > 16) {
                    this.showTopTips(getString(R.string.username_too_long));
                } else if (TextUtils.isEmpty(password)) {
                    this.showTopTips(getString(R.string.password_hint));
                } else if (password.length() < 6) {
                    this.showTopTips(getString(R.string.password_warn));
                } else {
                    // 注册
                    registerUserByMail(email, user, password);
                }
                break;
        }
    }

    /**
     * Shows the dialog, then hands the values to HttpAgent; uid carries the email. The final
     * parameters are captured by the callbacks so they can be forwarded on success.
     */
    public void registerUserByMail(final String uid, final String name, final String pwd) {
        dialog = CustomDialog.createProgressDialog(this, getString(R.string.register_hint));

        HttpAgent.Instance().registerUserByMail(uid, name, pwd, new HttpAgent.ResultCallback<String>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                // Dismissal failures are swallowed so the tip below is still shown.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                // Starts from the server message and replaces it only for the codes listed; any
                // other code shows the raw message.
                String tips = error.getMsg();
                switch (error.getCode())
                {
                    case 1001001:
                        tips = getString(R.string.internet_error);
                        break;
                    // For this code the message text decides which field is blamed, checked in the
                    // order email, password, nickname; a message containing none of them stays
                    // unchanged.
                    case 4001001:
                        if (tips.contains("email")) {
                            tips = getString(R.string.enter_valid_email);
                        } else if (tips.contains("password")) {
                            tips = getString(R.string.password_too_long);
                        } else if (tips.contains("nickname")) {
                            tips = getString(R.string.username_too_long);
                        }
                        break;

                    case 4001006:
                        tips = getString(R.string.email_unuse);
                        break;
                }

                showTopTips(tips);
            }

            @Override
            public void onSuccess(int code, String response) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

                XlinkUtils.shortTips(getString(R.string.register_succ));

                // The email, name and password go out under the keys user, name and pass, which
                // RegisterSucceed reads back with the same keys.
                Intent intent = new Intent(RegisterActivity.this, RegisterSucceed.class);
                intent.putExtra("user", uid);
                intent.putExtra("name", name);
                intent.putExtra("pass", pwd);
                startActivity(intent);
                RegisterActivity.this.finish();
            }

        });
    }

}
