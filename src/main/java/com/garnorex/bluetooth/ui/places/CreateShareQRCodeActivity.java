/*
 * Shows a QR code that invites another user into the current home. It requests a share of type
 * "qrcode" for the current home's device id. The returned invite code, together with the logged-in
 * user name, is written as JSON of QRCodeInviteEntity and drawn as the QR image, which is the form
 * BleCaptureActivity parses. The manual-input link opens ShareToActivity instead.
 */
package com.garnorex.bluetooth.ui.places;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.QRCodeInviteEntity;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的家人的邀請成員
 */
public class CreateShareQRCodeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_by_qrcode);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.scan_code_share);
        imageView = (ImageView) findViewById(R.id.qrcode_image);
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        // pushPlace runs before the null check, so it is called even when there is no current
        // home.
        PlaceBean.Instance().pushPlace();
        // With no current home the screen closes without sending a request.
        if (homeEntity == null) {
            finish();
            return;
        }
        share("qrcode", homeEntity.getDeviceId());
        findViewById(R.id.tv_manual_input).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_manual_input:
                startActivity(new Intent(this, ShareToActivity.class));
                break;
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * The second argument to shareDevice is always an empty string here.
     */
    public void share(final String shareType, int deviceId) {
        HttpAgent.Instance().shareDevice(shareType, "", deviceId,
                new HttpAgent.ResultCallback<String>() {
                    @Override
                    public void onError(Header[] headers, final HttpAgent.Error error) {
                        // Tips are posted to the UI thread. Code 1001001 shows the internet_check
                        // tip, and other errors show the server message if it is non-empty.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(error != null && error.getCode() == 1001001) {
                                    XlinkUtils.shortTips(CreateShareQRCodeActivity.this.getString(R.string.internet_check));
                                } else if(error != null && !TextUtils.isEmpty(error.getMsg())) {
                                    XlinkUtils.shortTips(error.getMsg());
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int code, String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // A response without invite_code, or with a null one, leaves the image
                            // empty and shows no tip.
                            if (!jsonObject.isNull("invite_code")) {
                                String shareId = jsonObject.optString("invite_code");
                                QRCodeInviteEntity entry = new QRCodeInviteEntity();
                                entry.invitecode = shareId;
                                entry.user = SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME);
                                // The QR side is 70% of the display width, truncated to an int.
                                // For example, 1080 px gives 756 px.
                                imageView.setImageBitmap(XlinkUtils.createQRCode(new Gson().toJson(entry), (int)(XlinkUtils.getDisplayMetrics(CreateShareQRCodeActivity.this).widthPixels * 0.7)));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the image stays empty.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
