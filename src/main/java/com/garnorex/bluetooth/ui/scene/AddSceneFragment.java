/*
 * Edits the scene held by the hosting AddSceneActivity: its icon, name, enabled switch, timer text
 * and the list of device actions. initView binds the widgets, drops actions whose device no longer
 * exists and wires the listeners. initData runs on every onResume and refills the widgets from the
 * scene. Listeners, onPause and the icon callback write straight back into that same scene object.
 * doneClick checks the name before handing it to the activity to save.
 */
package com.garnorex.bluetooth.ui.scene;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.SceneActionAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.common.IconActivity;
import com.telink.bluetooth.light.ConnectionStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/*
    scene设置界面fragment
 */
public class AddSceneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached so later onCreateView calls reuse the same inflated layout instead of inflating it
     * again.
     */
    private View view;
    private ImageView scene_icon_btn;
    private EditText sceneNameEdt;
    private ListView list_action;
    private SceneActionAdapter sceneActionAdapter;
    private CheckBox sceneSwitch;
    private TextView actionTimeView;
    private CustomDialog dialog;
    private Button deleteSceneBtn;
    private View root_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_add_scene, null);
        }
        // A reused view may still be attached to its previous container, and Android throws if a
        // view with a parent is added again, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    @Override
    protected void initView(View view) {
        scene_icon_btn = (ImageView) findViewById(R.id.scene_icon_btn);//icon按钮
        scene_icon_btn.setOnClickListener(this);
        root_view = findViewById(R.id.root_view);
        root_view.setOnClickListener(this);

        list_action = (ListView) findViewById(R.id.list_action);

        //遍历掉场景中已经删除的设备map
        ArrayList<SceneDevice> staleActions = new ArrayList<>();
        // Stale actions are collected first and removed afterwards, because removing while walking
        // the list by index would skip the element after each removal.
        for (int i = 0; i < getAct().scene.getDeviceIdList().size(); i++) {
            Device device = DeviceMange.getInstance().getDeviceByMesh(getAct().scene.getDeviceIdList().get(i).getDeviceMeshId());
            if (device == null) {
                staleActions.add(getAct().scene.getDeviceIdList().get(i));
            }
        }
        if (!staleActions.isEmpty()) {
            getAct().scene.getDeviceIdList().removeAll(staleActions);
        }

        //加入点击跳转事件
        list_action.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the action count is a row after the last action, and it
                // opens the room/device picker instead of an action editor.
                if (position == getAct().scene.getDeviceIdList().size()) {
                    getAct().openSceneRoomDeviceFg();
                } else {
                    Device device = DeviceMange.getInstance().getDeviceByMesh(getAct().scene.getDeviceIdList().get(position).getDeviceMeshId());
                    SceneDevice sceneDevice = getAct().scene.getDeviceIdList().get(position);
                    Log.e("weiweiwei", "l = " + (device == null ? null : device.getBrightness()) + "  2l = " + getAct().scene.getDeviceIdList().get(position).getBrightness());
                    // The editor only opens for a device that still exists and is not OFFLINE, so
                    // taps on offline devices do nothing.
                    if (device != null && device.getConnectionStatus() != ConnectionStatus.OFFLINE) {
                        getAct().openEditActionFg(device, sceneDevice, true);
                    }

                }
            }
        });

        // The adapter gets the scene's own list, which has already been pruned of stale actions
        // above.
        sceneActionAdapter = new SceneActionAdapter(getAct(), getAct().scene.getDeviceIdList());
        list_action.setAdapter(sceneActionAdapter);

        deleteSceneBtn = (Button) findViewById(R.id.delete_scene);
        // The delete button is shown and wired only when an existing scene is being edited.
        if (getAct().isEditScene) {
            deleteSceneBtn.setVisibility(View.VISIBLE);
            deleteSceneBtn.setOnClickListener(this);
        } else {
            deleteSceneBtn.setVisibility(View.GONE);
        }

        findViewById(R.id.select_scene_time).setOnClickListener(this);

        sceneSwitch = (CheckBox) findViewById(R.id.scene_switch);
        sceneSwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch writes directly into the scene. It also fires when initData calls
                // setChecked with a changed state, which just stores the same value again.
                getAct().scene.setIsEnable(isChecked);
            }
        });
        actionTimeView = (TextView) findViewById(R.id.action_time);
        sceneNameEdt = (EditText) findViewById(R.id.scene_edit_name);
        // This gives a provisional height capped at 64 rows; initData later resizes the list with
        // the XlinkUtils helper.
        setListViewHeightBasedOnChildren(list_action, 64);

    }

    @Override
    protected void initData() {
        if (getAct().scene != null) {
            Icon icon = IconManage.getInstance().getIconByName(getAct().scene.getIcon().getName(), getAct().scene);
            scene_icon_btn.setImageResource(icon.getStatusOn());//icon按钮

            sceneNameEdt.setText(getAct().scene.getName());
            // Puts the cursor at the end of the name. The check keeps a null name from being
            // dereferenced.
            if (getAct().scene.getName() != null) {
                sceneNameEdt.setSelection(getAct().scene.getName().length());
            }
            sceneActionAdapter.setData(getAct().scene.getDeviceIdList());
            XlinkUtils.setListViewHeightBasedOnChildren(list_action);
            sceneSwitch.setChecked(getAct().scene.isEnable());
            actionTimeView.setText(getActionTime());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the typed name here keeps the edit across trips to the time, icon or action
        // screens, because onResume's initData resets the text from the scene.
        getAct().scene.setName(sceneNameEdt.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view:
                XlinkUtils.closeSoftInput(getAct());
                break;
            case R.id.scene_icon_btn://选择icon
                selectSceneIcon();
                break;
            case R.id.select_scene_time://选择时间定时场景
                getAct().openSetTimeFragment();
                break;
            case R.id.delete_scene:
                deleteScene();
                break;
            default:
                break;
        }
    }

    private void deleteScene() {
        getAct().deleteScene();
    }

    private void selectSceneIcon() {
        // The callback is stored in a static field on IconActivity. When an icon is picked, it
        // updates both the scene and the button image.
        IconActivity.listener = new IconActivity.SelectedIconListener() {
            @Override
            public void selected(Icon icon) {
                getAct().scene.setIcon(icon);
                scene_icon_btn.setImageResource(icon.getStatusOn());
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DATA", "scene");
        openActivity(IconActivity.class, bundle);
    }


    @Override
    public void doneClick(View v) {
        int byteLength = 0;//场景名字节数检查
        String name = sceneNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            XlinkUtils.shortTips(getString(R.string.scene_name_tip));
        } else {
            try {
                // The limit is counted in UTF-8 bytes, not characters.
                byteLength = name.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // For example, ten 3-byte CJK characters make 30 bytes and pass, while eleven make 33
            // bytes and open the error dialog.
            if (byteLength <= 30) {

                for (int i = 0; i < SceneManage.getInstance().size(); i++) {
                    // The scene being edited is skipped by id, so keeping its current name is
                    // allowed. The comparison is exact and case-sensitive against the trimmed
                    // input.
                    if (SceneManage.getInstance().get(i).getSceneId() != getAct().scene.getSceneId()) {
                        if (TextUtils.equals(name, SceneManage.getInstance().get(i).getName())) {
                            XlinkUtils.shortTips(getString(R.string.same_name));
                            return;
                        }
                    }
                }
                getAct().saveScene(name);

            } else {
                dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips), getString(R.string.that_name_too_long), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public boolean back() {
        // Going back from this screen closes the whole activity.
        getAct().finish();
        return super.back();
    }

    private AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }

    private String getActionTime() {
        StringBuilder timeBuilder = new StringBuilder();
        // Non-timer scenes show the "anytime" text. Timer scenes show zero-padded time plus
        // weekdays, e.g. hour 7 and minute 5 give "07:05 " followed by the weekday text. Locale.US
        // keeps the digits ASCII.
        if (getAct().scene.isTimerScene() == false) {
            timeBuilder.append(getString(R.string.scene_anytime));
        } else {

            if (getAct().scene != null) {
                timeBuilder.append(String.format(Locale.US, "%02d", getAct().scene.getHour())).append(":").append(String.format(Locale.US, "%02d", getAct().scene.getMinute()));
                timeBuilder.append(" " +  XlinkUtils.weekToString(getAct().scene.getWorkDay()));
            }
        }
        return timeBuilder.toString();
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // Redraws the action rows when device state changes, so online and offline status stays
        // current.
        sceneActionAdapter.notifyDataSetChanged();
    }

    /**
     * Gives the list a fixed height so it can sit inside another scrolling layout. Only the first
     * row is measured, and its height is multiplied by min(count, itemNum). It does nothing if no
     * adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int itemNum) {
        // 获取ListView对应的Adapter
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        if (listAdapter.getCount() != 0) {
            // 测算子项的宽高
            View listItem = listAdapter.getView(0, null, listView);
            // UNSPECIFIED lets the row report its natural height, unconstrained by the list.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            listItem.measure(w, h);
            int childHeight = listItem.getMeasuredHeight();
            // For example, 3 rows of 48 px with itemNum 64 give 144 px; 70 rows would be capped at
            // 64 × 48 = 3072 px.
            totalHeight = (listAdapter.getCount() > itemNum ? itemNum : listAdapter.getCount()) * childHeight;
        }


        // 获取ListView的布局参数,包括宽和高,以及布局类型
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();

        // With no rows the list is hidden at zero height; otherwise it would show an empty blank
        // line.
        if (listAdapter.getCount() == 0) {// 如果0项时，listView高度为0，不然会有一个空白行
            totalHeight = 0;
            listView.setVisibility(View.GONE);
        } else if (listAdapter.getCount() == 1) {// 如果有且仅有一项时，需要从新布局高度
            listView.setVisibility(View.VISIBLE);
            listView.setPadding(0, 0, 0, 0);
        } else {
            // 加上内边距和子项间的间隔线高度的和
            totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
            // Divider height is added count + 1 times. For example, 3 rows with 1 px dividers add
            // 4 px, on top of the top and bottom padding.
            totalHeight += listView.getDividerHeight() * (listAdapter.getCount() + 1);

            listView.setVisibility(View.VISIBLE);
        }

        // 设置ListView高度
        params.height = totalHeight;
        // The layout params must be set again for the new height to be applied.
        listView.setLayoutParams(params);
    }
}
