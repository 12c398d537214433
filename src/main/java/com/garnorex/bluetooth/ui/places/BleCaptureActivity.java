/*
 * Scans a QR code whose text is a JSON invite and accepts the share it carries through HttpAgent.
 * A code that does not parse or has no invite code, and most failed requests, keep the scanner
 * open by calling onPause and then onResume instead of finishing. On success the subscription list
 * is fetched, and each subscribed device whose MAC matches no known place's mesh name has its
 * properties fetched and handed to PlaceBean for parsing. A one-shot parse-finish listener on
 * PlaceBean then shows a confirmation dialog, whose button opens ZoneDetailActivity with the
 * inviter's user name.
 */
package com.garnorex.bluetooth.ui.places;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.example.caneralib.camera.main.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.QRCodeInviteEntity;
import com.garnorex.ble.library.bean.SubscribeDevice;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * CaptureActivity does the camera scanning and calls handleDecode with each decoded result.
 */
public class BleCaptureActivity extends CaptureActivity {

    private HomeEntity mHomeEntity;
    /**
     * Built once in onCreate and filled with extras only when the user confirms the accepted
     * share.
     */
    private Intent intent;
    private Dialog dialog;
    /**
     * Kept in a field so the parse-finish listener can show it and its own button listener can
     * dismiss it.
     */
    private CustomDialog acceptSucceedDialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Hides the view with id lay_input, so a code can only come from the camera.
        findViewById(R.id.lay_input).setVisibility(View.GONE);
        intent = new Intent(this, ZoneDetailActivity.class);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        acceptShare(rawResult.getText());
    }

    private void acceptShare(String resultString) {
        QRCodeInviteEntity entity = null;
        try {
            // Malformed text makes Gson throw, which is caught below and leaves entity null.
            entity = new Gson().fromJson(resultString, new TypeToken<QRCodeInviteEntity>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A scan that is not an invite, such as a plain URL, is rejected without a request and the
        // scanner goes back to waiting for another code.
        if (entity == null || TextUtils.isEmpty(entity.invitecode)) {
            onPause();
            onResume();
            return;
        }
        // Copied into a final local so the callbacks can use it in the success message and the
        // extras.
        final String user = entity.user;
        dialog = CustomDialog.createProgressDialog(this, "");
        HttpAgent.Instance().acceptShare(entity.invitecode, new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                dialog.dismiss();
                // Only error code 4031009 shows the had_share tip and closes the screen; every
                // other error leaves the scanner running.
                if (error != null && error.getCode() == 4031009) {
                    XlinkUtils.shortTips(getString(R.string.had_share));
                    finish();
                } else {
                    // Code 1001001 shows the internet_check tip, other errors show the server
                    // message, and an error with an empty message shows nothing.
                    if(error != null && error.getCode() == 1001001) {
                        XlinkUtils.shortTips(BleCaptureActivity.this.getString(R.string.internet_check));
                    } else if(error != null && !TextUtils.isEmpty(error.getMsg())) {
                        XlinkUtils.shortTips(error.getMsg());
                    }
                    BleCaptureActivity.this.onPause();
                    BleCaptureActivity.this.onResume();
                }
            }

            @Override
            public void onSuccess(int code, String response) {
                dialog.dismiss();
                // Any code other than 200 only closes the progress dialog and does nothing else.
                if (code == 200) {
                    getSubscribe();
                    // Built here but not shown yet; it is shown from the parse-finish listener
                    // below.
                    acceptSucceedDialog = CustomDialog.createAcceptDialog(BleCaptureActivity.this, getString(R.string.tips), "", getString(R.string.received_share, user), "", null, getString(R.string.definite_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            acceptSucceedDialog.dismiss();
                            intent.putExtra("EXTRA_DATA", false);
                            intent.putExtra("user", user);
                            startActivity(intent);
                            finish();
                        }
                    });
                    // Shown once the new home is parsed, so that the next screen finds it.
                    PlaceBean.Instance().setParserFinishListener(new PlaceBean.ParseFinishListener() {
                        @Override
                        public void parserFinish(String macAddress) {
                            // Clearing the listener on its first call keeps later parses from
                            // showing the dialog again.
                            PlaceBean.Instance().setParserFinishListener(null);
                            // The dialog is shown on the UI thread, whatever thread the parse
                            // finished on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    acceptSucceedDialog.show();
                                }
                            });
                        }
                    });
                }

            }
        });
    }

    private void getSubscribe(){
        HttpAgent.Instance().getSubscribeList(MyApplication.getApp().getAppid(), new HttpAgent.ResultCallback<List<SubscribeDevice>>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }

            @Override
            public void onSuccess(int code, List<SubscribeDevice> response) {
                // A null list is ignored, and errors from this request are ignored too.
                if (response != null) {
                    List<HomeEntity> homeEntities = PlaceManage.getPlaceManage().getPlaces();
                    for (int i = 0; i < response.size(); ++i) {
                        SubscribeDevice subscribeDevice = response.get(i);
                        // Set when the device's MAC equals the mesh name of a known place. For
                        // example, with places named A and B and devices A and C, only C gets its
                        // properties fetched.
                        boolean cancel = false;
                        for(HomeEntity homeEntity : homeEntities){
                            if(TextUtils.equals(subscribeDevice.getMac(), homeEntity.getMeshName())){
                                cancel = true;
                                break;
                            }
                        }
                        if(!cancel){
                            getDeviceProperty(subscribeDevice);
                        }
                    }
                }
            }
        });
    }

    private void getDeviceProperty(final SubscribeDevice subscribeDevice){
        HttpAgent.Instance().getDeviceProperty(subscribeDevice.getId() + "", new HttpAgent.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {

            }

            @Override
            public void onSuccess(int code, String response) {
                // PlaceBean receives both the device and its property JSON.
                PlaceBean.Instance().parserDeviceProperty(subscribeDevice, response);
            }
        });
    }
}
