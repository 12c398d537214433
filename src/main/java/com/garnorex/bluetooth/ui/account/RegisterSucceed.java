/*
 * Shows the registration-complete screen and keeps the email, name and password that arrive as the
 * extras user, name and pass. A click opens LoginActivity with those same values plus EXTRA_DATA
 * set to true, then finishes this screen.
 */
package com.garnorex.bluetooth.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseActivity;

/**
 * 注册完成显示界面
 */
public class RegisterSucceed extends BaseActivity {

    private String user;
    private String name;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_succeed_layout);

        user = getIntent().getStringExtra("user");
        name = getIntent().getStringExtra("name");
        password = getIntent().getStringExtra("pass");
        initWidget();
    }

    @Override
    public void initWidget() {
        findViewById(R.id.register_succeed_btn).setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        // The handler ignores which view was clicked, so any view registered with this listener
        // leads to login.
        startActivity(new Intent(this, LoginActivity.class)
                .putExtra("EXTRA_DATA", true)
                .putExtra("user", user)
                .putExtra("name", name)
                .putExtra("pass", password));
        finish();
    }

}
