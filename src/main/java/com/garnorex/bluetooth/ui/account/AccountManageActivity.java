/*
 * Shows the account screen in one of two modes, picked once in onCreate from the stored login
 * username. In offline mode the info list is never set up and the action button reads as a login
 * prompt. Otherwise, rows 1 and 2 of the list open ModifyUserInfoActivity for a nickname or
 * password change. The action button runs the same sign-out path in both modes, since the click
 * handler switches only on the view id.
 */
package com.garnorex.bluetooth.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.http.RefreshTokenService;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.AccountManageAdapter;
import com.garnorex.bluetooth.ui.BaseActivity;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;

/**
 * 账号管理：修改昵称、修改密码和退出登录
 */

public class AccountManageActivity extends BaseActivity {

    private ListView account_info_listview;

    private AccountManageAdapter accountManageAdapter;
    private TextView titleView;
    private TextView mInfoTv;
    private Button actionBtn;
    private boolean isOffLineMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        // Only an empty string marks offline mode; a null stored value compares unequal to "" and
        // leaves the screen online.
        isOffLineMode = TextUtils.equals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
        initWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only in online mode, hence the null check; the rows are redrawn each
        // time the screen returns to the foreground.
        if (accountManageAdapter != null && !isOffLineMode) {
            accountManageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initWidget() {
        //标题
        findViewById(R.id.back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        mInfoTv = (TextView) findViewById(R.id.my_info_tv);
        titleView.setText(R.string.account_manage_title);

        actionBtn = (Button) findViewById(R.id.account_logout_btn);
        if (isOffLineMode) {
            mInfoTv.setVisibility(View.GONE);
            actionBtn.setText(R.string.login_now);
        } else {
            actionBtn.setText(R.string.account_logout);

            account_info_listview = (ListView) findViewById(R.id.account_info_listview);
            accountManageAdapter = new AccountManageAdapter(this, null);
            account_info_listview.setAdapter(accountManageAdapter);
            XlinkUtils.setListViewHeightBasedOnChildren(account_info_listview);

            account_info_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(AccountManageActivity.this, ModifyUserInfoActivity.class);
                    // Taps on row 0 or any row past 2 start nothing; the boolean extra tells
                    // ModifyUserInfoActivity which form to show.
                    if (position == 2) {
                        //修改密码，还得进一步确认 原密码
                        startActivity(intent.putExtra("EXTRA_DATA", true));
                    } else if (position == 1) {
                        //修改昵称
                        startActivity(intent.putExtra("EXTRA_DATA", false));
                    }
                }
            });
        }

        actionBtn.setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.account_logout_btn:
                // Signing out stops the Xlink agent, marks DeviceMange as logged out and stores an
                // empty password before any screen changes.
                XlinkAgent.getInstance().stop();
                DeviceMange.getInstance().setIsLogin(false);
                SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD,"");
                //停止刷新token服务，打开登录页面，并关闭所有activity
                ArrayList<Activity> list = MyApplication.getAllActivity();
                stopService(new Intent(this, RefreshTokenService.class));
                startActivity(new Intent(this, LoginActivity.class));
                // Every activity in the tracked list is finished after the LoginActivity start
                // request has been made.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).finish();
                }

                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
