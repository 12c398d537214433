/*
 * Shows the current scenes in a grid and lets the user run, add or edit them. The grid's adapter
 * reads the SceneManage singleton, and click handlers index into that same list by position. A tap
 * on a scene runs it through CtrlDeviceHandler and records a NotifyMsg in NotifyManage. onResume
 * reloads the adapter, decides whether the user owns the current home, and picks between the
 * empty-state layout and the grid. While the fragment is resumed, a local "ACTION_NOTIFICATION"
 * broadcast makes the grid redraw; the receiver is registered in onResume and removed in onPause.
 */
package com.garnorex.bluetooth.ui.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.NotifyMsg;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.ToastHelper;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.SceneListAdapter;
import com.garnorex.bluetooth.listener.ClickListener;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.NotifyActivity;

public class SceneFragment extends BaseFragment implements View.OnClickListener {

    private GridView gridView;
    private SceneListAdapter sceneListAdapter;
    private boolean isAdmin;
    private View add_scene_layout;
    /**
     * The action string here must match the one checked in onReceive. The filter is used only with
     * LocalBroadcastManager, so only broadcasts sent inside this app process arrive.
     */
    private IntentFilter intentFilter = new IntentFilter("ACTION_NOTIFICATION");

    /**
     * Only redraws the grid from the adapter's current data; it does not reload the scene list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_NOTIFICATION")) {
                sceneListAdapter.notifyDataSetChanged();
            }
        }
    };
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached. On later calls it is removed from any earlier
        // parent, because adding a view that still has a parent to the new container would throw.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_home_scene, container, false);
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    @Override
    protected void initView(View view) {
        add_scene_layout = findViewById(R.id.add_scene_layout);
        findViewById(R.id.no_scene_close).setOnClickListener(this);
        findViewById(R.id.scene_tips_next).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.list_scene);
        // The adapter shares the SceneManage singleton, so a grid position and
        // SceneManage.get(position) refer to the same scene.
        sceneListAdapter = new SceneListAdapter(getActivity(), SceneManage.getInstance(), true);
        gridView.setAdapter(sceneListAdapter);
        findViewById(R.id.add_room_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddSceneActivity.class));
            }
        });
        sceneListAdapter.setClickListener(new ClickListener() {
            @Override
            public void onClicked(View v, int position) {
                // A position equal to the scene count is the entry after the last scene, and it
                // opens the add screen. For example, with 4 scenes, positions 0 to 3 are scenes
                // and position 4 adds a new one.
                if(position == SceneManage.getInstance().size()){
                    startActivity(new Intent(getActivity(), AddSceneActivity.class));
                } else {
                    //执行情景
                    Scene scene = SceneManage.getInstance().get(position);
                    // A scene runs only when it is enabled and has at least one device. Otherwise
                    // the user only sees a toast saying why nothing happened.
                    if (scene.isEnable()) {
                        if (scene.getDeviceIdList().isEmpty()) {
                            ToastHelper.makeText(getActivity(), getString(R.string.execute_no_action));
                        } else {
                            ToastHelper.makeText(getActivity(), getString(R.string.scene_executed, scene.getName()));
                            CtrlDeviceHandler.executeScene(scene);
                            // Logs the run in NotifyManage with the scene's icon name, the current
                            // time, its name and the "execute" text.
                            NotifyMsg notifyMsg = new NotifyMsg();
                            notifyMsg.setImage(scene.getIcon().getName());
                            notifyMsg.setTime(System.currentTimeMillis());
                            notifyMsg.setName(scene.getName());
                            notifyMsg.setMsg(getString(R.string.execute));
                            NotifyManage.getIns().addNotifyMsg(notifyMsg);
                        }
                    } else {
                        ToastHelper.makeText(getActivity(), getString(R.string.execute_enable));
                    }
                }
            }

            @Override
            public boolean onLongClicked(View v, int position) {
                // Long press does something only for an admin. On the add entry it acts like a
                // tap; on a scene it opens the editor with that scene in "EXTRA_DATA". It returns
                // false either way.
                if (isAdmin) {
                    if(position == SceneManage.getInstance().size()){
                        onClicked(v,position);
                    } else {
                        startActivity(new Intent(getActivity(), AddSceneActivity.class).putExtra("EXTRA_DATA", SceneManage.getInstance().get(position)));
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the adapter at the scene singleton again on every resume, before the count check
        // below reads getCount.
        sceneListAdapter.setScenes(SceneManage.getInstance());
        HomeEntity homeEntity = MyApplication.getApp().getCurrentHome();
        // With a current home, the user is admin only if the home's owner equals the stored login
        // name, ignoring case. Without a home, an empty login name sets admin to true; any other
        // login name leaves isAdmin at its earlier value, which starts false.
        if (homeEntity != null) {
            if (homeEntity.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                isAdmin = true;
            } else {
                isAdmin = false;
            }
        } else {
            if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))) {
                isAdmin = true;
            }
        }
        if (isAdmin) {
            // For an admin, an adapter count of 1 shows the add-scene layout instead of the grid.
            // A non-admin always sees the grid.
            if (sceneListAdapter.getCount() == 1) {
                add_scene_layout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                add_scene_layout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        } else {
            add_scene_layout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        // This must stay paired with the unregister call in onPause, so the receiver is registered
        // only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // Handles the two header buttons: "setting" opens the notification list and
        // "scene_tips_next" opens the add-scene screen.
        switch (v.getId()) {
            case R.id.setting:
                startActivity(new Intent(getActivity(), NotifyActivity.class));
                break;
            case R.id.scene_tips_next:
                startActivity(new Intent(getActivity(), AddSceneActivity.class));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
