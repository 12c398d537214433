/*
 * Lists the user's places and handles share invitations in both directions. Each resume reloads
 * places from PlaceManage and runs a request chain: getSubscribers fetches the subscribers of an
 * owned place, updates its family count and collects the user ids with role 1. getShareList then
 * splits the user's shares into pending invitations addressed to this app user and the user's own
 * outgoing shares, deleting accepted outgoing shares whose recipient is not among those
 * subscribers. The first pending invitation opens an accept/deny dialog. Accepting fetches the
 * subscribe list and loads properties for devices not yet in the place list, refreshing the list
 * once parsing finishes.
 */
package com.garnorex.bluetooth.ui.places;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Share;
import com.garnorex.ble.library.bean.SubscribeDevice;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.ZoneListAdapter;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneShareActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView settingView;
    private ListView zone_share_listView;
    private ZoneListAdapter zoneListAdapter;
    /**
     * Owned place chosen by getSubscribers; its family count is written from the subscriber
     * response.
     */
    HomeEntity homeEntity;
    /**
     * Pending shares whose user_id equals the app id, i.e. invitations awaiting an answer; only
     * the first is shown.
     */
    private List<Share> shareMeList = new ArrayList<Share>();
    private CustomDialog sharedDialog;
    /**
     * Local copy of PlaceManage's places backing the adapter; it is refilled in onCreate, on each
     * resume and after a device parse finishes.
     */
    private ArrayList<HomeEntity> homeEntities = new ArrayList<HomeEntity>();
    private Dialog progressDialog;
    /**
     * Outgoing shares, at most one per recipient, passed to the detail screen when the tapped
     * place is owned by the user.
     */
    private List<Share> myShareList = new ArrayList<Share>();
    /**
     * User ids with role 1 from the latest successful subscriber fetch; an accepted outgoing share
     * is kept only if its user id is in here.
     */
    private List<Integer> mySubscribeUser = new ArrayList<Integer>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_share);
        zone_share_listView = (ListView) findViewById(R.id.zone_share_listView);
        settingView = (ImageView) findViewById(R.id.setting);
        settingView.setImageResource(R.mipmap.scan_icon);
        settingView.setOnClickListener(this);
        settingView.setVisibility(View.VISIBLE);
        homeEntities.clear();
        homeEntities.addAll(PlaceManage.getPlaceManage().getPlaces());
        zoneListAdapter = new ZoneListAdapter(ZoneShareActivity.this, homeEntities);
        findViewById(R.id.back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.zone_share_title);
        zone_share_listView.setAdapter(zoneListAdapter);
        zone_share_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ZoneShareActivity.this, ZoneDetailActivity.class);
                // Owner and login name are compared ignoring case. The owner gets EXTRA_DATA true
                // plus the outgoing share list (an ArrayList, hence Serializable); anyone else
                // gets false plus the tapped place.
                if (homeEntities.get(position).getOwner()
                        .equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                    intent.putExtra("EXTRA_DATA", true);
                    intent.putExtra("EXTRA_POJO", (Serializable) myShareList);
                } else {
                    intent.putExtra("EXTRA_DATA", false);
                    intent.putExtra("EXTRA_POJO", homeEntities.get(position));

                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getSubscribers runs before homeEntities is refilled, so it scans the list loaded in
        // onCreate or on the previous resume.
        getSubscribers();
        homeEntities.clear();
        PlaceManage.getPlaceManage().getPlaces();
        homeEntities.addAll(PlaceManage.getPlaceManage().getPlaces());
        zoneListAdapter.setData(homeEntities);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                // The scan icon set in onCreate opens the capture screen.
                Intent intent = new Intent(this, BleCaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;

        }
    }

    private void getSubscribers() {
        int deviceId = -1;
        // The loop has no break, so when several places are owned, the last one in the list
        // supplies homeEntity and deviceId.
        for (int i = 0; i < homeEntities.size(); i++) {
            if (homeEntities.get(i).getOwner()
                    .equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                homeEntity=homeEntities.get(i);
                deviceId = homeEntities.get(i).getDeviceId();
            }
        }
        // No owned place has subscribers to ask for, so the share list is loaded at once.
        if (deviceId == -1) {
            getShareList();
            return;
        }

        HttpAgent.Instance().getSubscribeUsers(MyApplication.getApp().getAppid(), deviceId,
                new HttpAgent.ResultCallback<String>() {

                    // On any error the chain stops here: getShareList is not called, and the share
                    // lists keep their previous contents.
                    @Override
                    public void onError(Header[] headers, HttpAgent.Error error) {
                        if (error != null && error.getCode() == 1001001) {
                            XlinkUtils.shortTips(getString(R.string.internet_check));
                        } else if (error != null && error.getCode() == 4031003) {
                            // Code 4031003 opens the application's need-login dialog instead of
                            // showing a tip.
                            MyApplication.getApp().showNeedLoginDialog();
                        } else if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                            XlinkUtils.shortTips(error.getMsg());
                        }
                    }

                    @Override
                    public void onSuccess(int code, String response) {
                        try {
                            // Cleared first, so ids from an earlier fetch never mix with this one,
                            // even if parsing fails partway.
                            mySubscribeUser.clear();
                            JSONObject json = new JSONObject(response);
                            // The family count is stored as the reported count minus one, e.g.
                            // count 3 becomes "2".
                            homeEntity.setFamilies((json.optInt("count") - 1) + "");
                            zoneListAdapter.setData(homeEntities);
                            JSONArray list = json.optJSONArray("list");
                            // A response with no "list" array is treated as having no entries.
                            int length = list == null ? 0 : list.length();
                            for (int i = 0; i < length; i++) {
                                if (list.getJSONObject(i).optInt("role") == 1) {
                                    mySubscribeUser.add(list.getJSONObject(i).optInt("user_id"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // In finally so the share list is still loaded when the subscriber
                            // JSON cannot be parsed.
                            getShareList();
                        }
                    }
                });
    }
    private void getShareList() {
        HttpAgent.Instance().getShareList(new HttpAgent.ResultCallback<List<Share>>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                if (error != null && error.getCode() == 1001001) {
                    XlinkUtils.shortTips(getString(R.string.internet_check));
                } else if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                    XlinkUtils.shortTips(error.getMsg());
                }
            }

            @Override
            public void onSuccess(int code, List<Share> response) {
                // Both lists are rebuilt from scratch on each successful fetch.
                shareMeList.clear();
                myShareList.clear();
                if (response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        Share share = response.get(i);
                        if (share.getUser_id() == MyApplication.getApp().getAppid()
                                && TextUtils.equals("pending", share.getState())) {
                            shareMeList.add(share);
                        } else if (share.getFrom_id() == MyApplication.getApp().getAppid() && (TextUtils.equals("pending", share.getState()) || TextUtils.equals("accept", share.getState())) ) {
                            if(TextUtils.equals("accept", share.getState()) ) {
                                // An accepted share whose recipient is not a role-1 subscriber is
                                // deleted on the server and left out of the list.
                                if(mySubscribeUser.contains(share.getUser_id())){
                                    removeSameUser(share);
                                    myShareList.add(share);
                                }else{
                                    deleteShare(share);
                                }
                            }else if(TextUtils.equals("pending", share.getState()) && !TextUtils.isEmpty(share.getTo_user()) ) {
                                // Removing any earlier entry for the same recipient first means
                                // the later share in the response takes its place.
                                removeSameUser(share);
                                myShareList.add(share);
                            }
                        }
                    }
                }

                // Shown only while the activity is not finishing. Any dialog already showing is
                // dismissed first, so a resume that refetches the list never stacks two dialogs.
                if (shareMeList.size() > 0 && !isFinishing()) {
                    if(sharedDialog!=null&&sharedDialog.isShowing()){
                        sharedDialog.dismiss();
                    }
                    sharedDialog = CustomDialog.createAcceptDialog(ZoneShareActivity.this,
                            getString(R.string.tips), shareMeList.get(0).getFrom_user(),
                            getString(R.string.be_invited_home), getString(R.string.deny),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sharedDialog.dismiss();
                                    // Both buttons act on the invite code of the first pending
                                    // invitation.
                                    denyShare(shareMeList.get(0).getInvite_code());
                                }
                            },
                            getString(R.string.definite_text), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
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
     * Removes the first entry with the same to_user, then recurses to rescan from the start until
     * none remains; for recipients [a, b, a] and a share to a, both a entries go and b stays.
     */
    private void removeSameUser(Share share){
        for (int j = 0; j < myShareList.size(); j++) {
            if(myShareList.get(j).getTo_user().equals(share.getTo_user())){
                myShareList.remove(myShareList.get(j));
                removeSameUser(share);
                break;
            }
        }
    }

    private void denyShare(String inviteCode) {
        HttpAgent.Instance().denyShare(inviteCode, new HttpAgent.ResultCallback<String>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
            }

            @Override
            public void onSuccess(int code, String response) {

            }

        });
    }

    /**
     * The progress dialog is dismissed on the error paths, when no new device is subscribed and
     * once property parsing finishes.
     */
    private void acceptShare(String inviteCode) {
        // The dialog is held in a field so the callbacks of the later requests can dismiss it.
        progressDialog = CustomDialog.createProgressDialog(ZoneShareActivity.this,
                getString(R.string.loading));

        HttpAgent.Instance().acceptShare(inviteCode, new HttpAgent.ResultCallback<String>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int code, String response) {
                // After accepting, the subscribe list is fetched to find the devices that the
                // invitation added.
                getSubscribe();
            }

        });
    }
    private void deleteShare(Share share){
        HttpAgent.Instance().deleteShare(share.getInvite_code(), new HttpAgent.ResultCallback<String>() {

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
            }

            @Override
            public void onSuccess(int code, String response) {

            }

        });
    }

    private void getSubscribe() {

        HttpAgent.Instance().getSubscribeList(MyApplication.getApp().getAppid(),
                new HttpAgent.ResultCallback<List<SubscribeDevice>>() {

                    @Override
                    public void onError(Header[] headers, HttpAgent.Error error) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int code, List<SubscribeDevice> response) {
                        boolean isHadNew = false;
                        if (response != null) {
                            for (int i = 0; i < response.size(); i++) {
                                SubscribeDevice subscribeDevice = response.get(i);
                                boolean isExist = false;
                                for (HomeEntity homeEntity : homeEntities) {
                                    // A subscribed device counts as already known when its MAC
                                    // equals a place's mesh name (case-sensitive).
                                    if (TextUtils.equals(subscribeDevice.getMac(),
                                            homeEntity.getMeshName())) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                // devices already in the place list are skipped
                                if (isExist) {
                                    continue;
                                }
                                if (subscribeDevice == null) {
                                    progressDialog.dismiss();
                                } else {
                                    isHadNew = true;
                                    // Each new device gets its own property request; the progress
                                    // dialog is then left for the parse listener to close.
                                    getDeviceProperty(subscribeDevice);
                                }
                            }
                        }
                        // With no new device no parse will close the dialog, so it is closed here.
                        if (!isHadNew) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    private void getDeviceProperty(final SubscribeDevice subscribeDevice) {
        // The numeric device id is sent as a string.
        HttpAgent.Instance().getDeviceProperty(subscribeDevice.getId() + "",
                new HttpAgent.ResultCallback<String>() {

                    @Override
                    public void onError(Header[] headers, HttpAgent.Error error) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int code, String response) {
                        PlaceBean.Instance().parserDeviceProperty(subscribeDevice, response);
                        // The finish listener is registered on the shared PlaceBean instance. It
                        // posts its work with runOnUiThread, so the dialog and adapter are touched
                        // on the UI thread whichever thread reports the end of parsing.
                        PlaceBean.Instance().setParserFinishListener(
                                new PlaceBean.ParseFinishListener() {
                                    @Override
                                    public void parserFinish(String macAddress) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                // The list is reloaded from PlaceManage so places
                                                // added by the parsed device appear.
                                                homeEntities.clear();
                                                homeEntities.addAll(PlaceManage.getPlaceManage()
                                                        .getPlaces());
                                                zoneListAdapter.setData(homeEntities);
                                            }
                                        });
                                    }
                                });
                    }

                });
    }

}
