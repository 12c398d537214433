/*
 * Lets the signed-in user share the currently selected place with another account by email.
 * Tapping send validates the entered address, fetches the user's existing shares to reject a
 * recipient already accepted or pending, and then posts an email share for the device id of the
 * place whose mesh name matches the selected home. The isCanShareNow flag is cleared when this
 * request chain starts and set back in its error and final-result callbacks, so taps that arrive
 * while a request is running start nothing. The code image opens a separate QR-code screen, and a
 * successful share closes this screen with RESULT_OK.
 */
package com.garnorex.bluetooth.ui.places;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Share;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;

import java.util.List;

import org.apache.http.Header;

public class ShareToActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView createQRCodeView;
    /**
     * Most recent message dialog; each branch replaces it, and the anonymous click listeners
     * dismiss whatever this field holds when they run.
     */
    private Dialog dialog;
    /**
     * True when no share lookup or share request is running; send taps are ignored while it is
     * false.
     */
    private boolean isCanShareNow = true;
    private TextView doneView;
    private EditText shareToEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to);
        doneView = (TextView) findViewById(R.id.done);
        doneView.setVisibility(View.VISIBLE);
        doneView.setTextColor(0xff43a4fa);
        doneView.setText(R.string.send);
        doneView.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.share_txt);
        findViewById(R.id.back).setOnClickListener(this);
        createQRCodeView = (ImageView) findViewById(R.id.share_to_create_code);
        createQRCodeView.setOnClickListener(this);
        shareToEdt = (EditText) findViewById(R.id.share_to_edt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_create_code:
                Intent intent = new Intent(this, CreateShareQRCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.done:
                // The soft keyboard is closed first so the dialogs and tips that follow are not
                // hidden behind it.
                XlinkUtils.closeSoftInput(this);
                share();
                break;
        }
    }

    private void share() {
        // Runs on every send tap, before any validation, so it also runs when the input is
        // rejected below.
        PlaceBean.Instance().pushPlace();
        String str_user = shareToEdt.getText().toString();
        if (TextUtils.isEmpty(str_user)) {
            dialog = CustomDialog.createErrorDialog(ShareToActivity.this, getString(R.string.tips),
                    getString(R.string.enter_share_user), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else if (!XlinkUtils.checkEmail(str_user)) {
            dialog = CustomDialog.createErrorDialog(this, getString(R.string.tips), getString(R.string.enter_correct_mail),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else if (SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME).equalsIgnoreCase(
                shareToEdt.getText().toString())) {
            dialog = CustomDialog.createErrorDialog(ShareToActivity.this, getString(R.string.tips),
                    getString(R.string.share_tips4), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            // While a request is running, the tap ends here with no message.
            if (isCanShareNow) {
                getShareList(str_user);
            }
        }
    }

    private void getShareList(final String str_user) {
        // Cleared before the request, so a second tap cannot start a parallel lookup.
        isCanShareNow = false;
        HttpAgent.Instance().getShareList(new HttpAgent.ResultCallback<List<Share>>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                isCanShareNow = true;
                // Code 1001001 shows the internet_check tip, and any other error with a message
                // shows that message; a null error or an empty message shows nothing.
                if (error != null && error.getCode() == 1001001) {
                    XlinkUtils.shortTips(getString(R.string.internet_check));
                } else if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                    XlinkUtils.shortTips(error.getMsg());
                }
            }

            @Override
            public void onSuccess(int code, List<Share> response) {
                boolean isInvited = false;
                if (response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        Share share = response.get(i);
                        // A recipient blocks the share only when to_user matches exactly
                        // (case-sensitive, unlike the login-name check) and the state is "accept"
                        // or "pending"; a match in any other state lets the share go ahead.
                        if (TextUtils.equals(str_user, share.getTo_user()) && ( TextUtils.equals("accept", share.getState()) || TextUtils.equals("pending", share.getState()))) {
                            isInvited = true;
                            break;
                        }
                    }
                }
                if (!isInvited) {
                    // The flag stays false here; the callbacks of the share request set it back.
                    shareByEmail();
                } else {
                    isCanShareNow = true;
                    dialog = CustomDialog.createErrorDialog(ShareToActivity.this, getString(R.string.tips), getString(R.string.had_shared, str_user), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void shareByEmail() {
        // Takes the first place whose mesh name equals the stored selected home, ignoring case;
        // deviceId stays 0 if none matches.
        List<HomeEntity> homeEntities = PlaceManage.getPlaceManage().getPlaces();
        int deviceId = 0;
        for (int i = 0; i < homeEntities.size(); i++) {
            if (homeEntities.get(i).getMeshName()
                    .equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME))) {
                deviceId = homeEntities.get(i).getDeviceId();
                break;
            }
        }
        // Only a positive device id is sent; with 0 no request is made.
        if (deviceId >= 1) {
            HttpAgent.Instance().shareDevice("email", shareToEdt.getText().toString(), deviceId,
                    new HttpAgent.ResultCallback<String>() {

                        @Override
                        public void onError(Header[] headers, HttpAgent.Error error) {
                            isCanShareNow = true;
                            // Code 1001001 shows the internet_check tip and 4041011 shows
                            // share_tips3; any other code shows the message followed by the code,
                            // e.g. "text 4001234".
                            switch (error.getCode()) {
                                case 1001001:
                                    XlinkUtils.shortTips(getString(R.string.internet_check));
                                    break;
                                case 4041011:
                                    XlinkUtils.shortTips(getString(R.string.share_tips3));
                                    break;
                                default:
                                    XlinkUtils.shortTips(error.getMsg() + " " + error.getCode());
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess(int code, String response) {
                            isCanShareNow = true;
                            dialog = CustomDialog.createErrorDialog(ShareToActivity.this,
                                    getString(R.string.tips), getString(R.string.share_success_tips),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                            // The dialog cannot be cancelled, so the user leaves through its
                            // button, which sets RESULT_OK and finishes the screen.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    });
        }
    }
}
