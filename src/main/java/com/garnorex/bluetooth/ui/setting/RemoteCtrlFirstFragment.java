/*
 * Drives the first light group bound to a remote. It loads the three group ids stored as JSON for
 * the selected device, then sends power, brightness, colour-temperature and colour commands for
 * the first id through CtrlDeviceHandler. Each chosen value is written to SharedPreferences under
 * keys built from the device's mesh address. setDeviceStatus rebuilds the screen from those stored
 * values and must run after getRemoteGroupId, because the brightness and temperature keys include
 * groupId_first. While isSetData is true the seekbar listener ignores changes, so restoring or
 * resetting the bars sends nothing, and a static flag holds the on/off state for every instance of
 * the fragment.
 */
package com.garnorex.bluetooth.ui.setting;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.RGBPickView;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;

import java.lang.reflect.Type;
import java.util.Locale;

public class RemoteCtrlFirstFragment extends BaseFragment implements View.OnClickListener {


    private SeekBar lightSeekbar, tempSeekbar;
    private ImageView light_img_1;
    private TextView light_b_temp_text, bright_text_1;

    private View light_brightness_layout;

    private LinearLayout colorLay;
    private View view;
    private DisplayMetrics displayMetrics;
    /**
     * Time of the last colour command, shared by the picker and the swatches so at most one colour
     * is sent per 100 ms; taps inside that window still repaint the preview but are neither sent
     * nor stored.
     */
    private long lastTime;

    /**
     * Set around programmatic seekbar changes; while true the seekbar listener neither sends
     * commands nor writes preferences.
     */
    private boolean isSetData;
    /**
     * Last colour from the picker or from storage; 0xFFFF9A20 is also the fallback whenever no
     * colour is stored.
     */
    private int color = 0xFFFF9A20;
    private RGBPickView rgbPickView;
    private ViewGroup imgs_layout;
    /**
     * Filled by getRemoteGroupId from the stored array; only groupId_first is used for commands
     * here, and all three are 0 when nothing usable is stored.
     */
    public int groupId_first, groupId_second, groupId_third;

    // true while the first remote group is switched off
    private static boolean REMOTE_GROUP_FIRST_STATUS  = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getRemoteGroupId();
            setDeviceStatus();
        }

    }


    @Override
    protected void initView(View view) {
        displayMetrics = XlinkUtils.getDisplayMetrics(getAct());
        light_img_1 = (ImageView) view.findViewById(R.id.light_img_1);
        light_img_1.setOnClickListener(this);

        lightSeekbar = (SeekBar) view.findViewById(R.id.light_bright_1);
        tempSeekbar = (SeekBar) view.findViewById(R.id.light_temp_1);

        // Progress 0..95 maps to brightness 5..100 by adding 5, so the group is never sent a
        // brightness below 5.
        lightSeekbar.setMax(95);
        lightSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tempSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        light_brightness_layout = findViewById(R.id.light_brightness_layout_1);
        light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text_1);
        bright_text_1 = (TextView) view.findViewById(R.id.bright_text_1);

        rgbPickView = (RGBPickView) view.findViewById(R.id.rgb_view_1);
        imgs_layout = (LinearLayout) view.findViewById(R.id.imgs_layout_1);
        colorLay = (LinearLayout) findViewById(R.id.color_layout_1);
        // Both callbacks repaint the preview at once but send and store only when more than 100 ms
        // have passed since the last colour command; only onColorChanged updates the selected
        // device's colour, and only onMoveColor updates the color field.
        rgbPickView.setOnColorChangedListener(new RGBPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                light_img_1.setBackgroundColor(c);
                if (System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis();
                    getAct().selectedDevice.setColor(c);

                    SharedPreferencesUtil.keepShared("remote_first_group_color" + getAct().selectedDevice.getMeshAddress(),c);
                    CtrlDeviceHandler.changeLightColor(groupId_first, c);
                }
            }

            @Override
            public void onMoveColor(int color) {

                light_img_1.setBackgroundColor(color);
                if (System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis();
                    RemoteCtrlFirstFragment.this.color = color;

                    SharedPreferencesUtil.keepShared("remote_first_group_color" + getAct().selectedDevice.getMeshAddress(),RemoteCtrlFirstFragment.this.color);
                    CtrlDeviceHandler.changeLightColor(groupId_first, color);

                }
            }
        });

        // Must come before setDeviceStatus, whose stored keys end with groupId_first.
        getRemoteGroupId();

        // Every child of the swatch row gets the same listener, which reads the colour from that
        // child's image.
        for (int i = 0; i < imgs_layout.getChildCount(); i++)
            imgs_layout.getChildAt(i).setOnClickListener(colorPickListener);

        setDeviceStatus();
    }

    /**
     * Reduces to the view's width minus the label's width; for a 600 px bar and a 100 px label it
     * returns 500, the distance the label travels across the full bar.
     */
    private int getMarginLeftRight(View view) {

        int widthPixels = displayMetrics.widthPixels - view.getWidth();
        return displayMetrics.widthPixels - widthPixels - light_brightness_layout.getWidth();
    }

    @Override
    protected void initData() {

    }


    @Override
    public void doneClick(View v) {
        super.doneClick(v);

        getAct().openRemoteSettingAct();
    }

    /**
     * Navigation runs first, then the base class's result is returned unchanged.
     */
    @Override
    public boolean back() {
        if (getAct().isFromOther) {
            getAct().finish();
        } else
            getAct().openDeviceListFg();
        return super.back();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, and it is detached from any earlier parent first,
        // since a view that already has a parent cannot be added again.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_remote_ctrl_first, container, false);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }

    private View.OnClickListener colorPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While the group is off the swatches are grey, and a tap sends and stores nothing.
            if (REMOTE_GROUP_FIRST_STATUS) return;
            // The colour is pixel (10, 10) of the swatch bitmap, so the image currently set on the
            // swatch decides what is sent; the cast needs each swatch to hold a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) (((ImageView) view).getDrawable())).getBitmap();
            int color = bitmap.getPixel(10, 10);
            light_img_1.setBackgroundColor(color);
            if (System.currentTimeMillis() - lastTime > 100) {
                lastTime = System.currentTimeMillis();
                // The first swatch has its blue channel dropped before sending and storing, e.g.
                // rgb(255, 200, 40) becomes rgb(255, 200, 0); the preview set above still shows
                // the unmodified pixel.
                if (view.getId() == R.id.image_color1) {
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = 0;
                    color = Color.rgb(r, g, b);
                }

                CtrlDeviceHandler.changeLightColor(groupId_first, color);

                SharedPreferencesUtil.keepShared("remote_first_group_color" + getAct().selectedDevice.getMeshAddress(),color);

            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Brightness is sent on every move while dragging but stored only in
            // onStopTrackingTouch; temperature is sent and stored on every move.
            if (!isSetData) {

                int widthPixels = displayMetrics.widthPixels - seekBar.getWidth();
                int marginLeftRight = getMarginLeftRight(seekBar);

                if (seekBar.getId() == R.id.light_bright_1) {
                    light_b_temp_text.setText((progress + 5) + "%");

                    // The label sits at half the free screen width plus the bar's share of the
                    // travel, e.g. screen 1080, bar 600, travel 500, progress 95 gives 240 + 95 *
                    // 500 / 95 = 740; multiplying before dividing keeps integer precision.
                    light_brightness_layout.setX(widthPixels/2 + seekBar.getProgress() * marginLeftRight / seekBar.getMax());

                    CtrlDeviceHandler.changeBrightness(groupId_first, progress + 5);

                }

                if (seekBar.getId() == R.id.light_temp_1) {
                    CtrlDeviceHandler.changeTempLight(groupId_first, progress);

                    // The key is the prefix followed by the mesh address and group id written as
                    // digits, e.g. address 12 and group 3 give "group_first_temp123";
                    // setDeviceStatus reads the same form.
                    SharedPreferencesUtil.keepShared("group_first_temp" + getAct().selectedDevice.getMeshAddress()+groupId_first, progress);

                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // When dragging ends, brightness gets the 5 offset, is shown in the text, sent and
            // stored, and the floating label is hidden.
            if (!isSetData) {
                int progress = seekBar.getProgress();
                switch (seekBar.getId()) {
                    case R.id.light_bright_1:
                        progress = seekBar.getProgress() + 5;
                        bright_text_1.setText(getString(R.string.bright_num, progress));
                        light_brightness_layout.setVisibility(View.INVISIBLE);
                        CtrlDeviceHandler.changeBrightness(groupId_first, progress);

                        SharedPreferencesUtil.keepShared("group_first_brightness" + getAct().selectedDevice.getMeshAddress()+groupId_first, progress);

                        break;
                    case R.id.light_temp_1:
                        CtrlDeviceHandler.changeTempLight(groupId_first, progress);

                        SharedPreferencesUtil.keepShared("group_first_temp" + getAct().selectedDevice.getMeshAddress()+groupId_first, progress);

                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.light_img_1:
                // Set so the programmatic progress changes below neither send nor store values.
                isSetData = true;
                // A true flag means the group is currently off, so this branch turns it on.
                if (REMOTE_GROUP_FIRST_STATUS) {
                    CtrlDeviceHandler.remoteGroupOn(groupId_first);
                    light_img_1.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOn());

                    REMOTE_GROUP_FIRST_STATUS = false;

                    //这里需要 读取本地数据
                    color = SharedPreferencesUtil.queryIntValue("remote_first_group_color" + getAct().selectedDevice.getMeshAddress(), 0xFFFF9A20);

                    light_img_1.setBackgroundColor(color);//上一次存储的颜色
                    setImageStatus(true);

                    int brightness_first = SharedPreferencesUtil.queryIntValue("group_first_brightness" + getAct().selectedDevice.getMeshAddress() + groupId_first);

                    // A stored brightness of 0 or less is treated as none saved, so the group is
                    // shown at 100, which is progress 95.
                    if (brightness_first <= 0) {
                        brightness_first = 100;
                    }

                    lightSeekbar.setEnabled(true);
                    tempSeekbar.setEnabled(true);
                    // The stored value is 5..100; the bar shows it minus 5.
                    lightSeekbar.setProgress(brightness_first - 5);


                    bright_text_1.setText(getString(R.string.bright_num_1) + String.format(Locale.US, "%2d", brightness_first) + "%");

                    // The new state is stored so setDeviceStatus restores it on the next visit.
                    SharedPreferencesUtil.keepShared("remote_first_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_FIRST_STATUS);


                } else {
                    // Turning off greys the swatches and disables the picker and bars, while the
                    // stored brightness, temperature and colour stay as they were so the on branch
                    // can restore them.
                    CtrlDeviceHandler.remoteGroupOff(groupId_first);
                    light_img_1.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOff());
                    light_img_1.setBackgroundColor(0xECECEC);

                    REMOTE_GROUP_FIRST_STATUS = true;

                    setImageStatus(false);

                    // isSetData keeps these moves from sending commands or storing values.
                    lightSeekbar.setProgress(0);
                    tempSeekbar.setProgress(0);

                    bright_text_1.setText(getString(R.string.bright_num_1) + "0" + "%");

                    lightSeekbar.setEnabled(false);
                    tempSeekbar.setEnabled(false);

                    SharedPreferencesUtil.keepShared("remote_first_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_FIRST_STATUS);

                }
                isSetData = false;
                break;
        }

    }


    public void getRemoteGroupId() {

        //这里需要分别读取组的Id
        int deviceId = getAct().selectedDevice.getMeshAddress();
        // The stored value is a JSON int array of group ids kept per mesh address, such as
        // "[1,2,3]".
        String groupInfo = SharedPreferencesUtil.queryValue("bind_remote" + deviceId);
        Type type = new TypeToken<int[]>() {
        }.getType();
        Gson gson = new Gson();
        try {

            // If the value is missing, malformed or has fewer than three entries, the exception is
            // logged and all three ids are reset to 0, so no earlier device's groups are driven.
            int[] groupIds = gson.fromJson(groupInfo, type);
            groupId_first = groupIds[0];
            groupId_second = groupIds[1];
            groupId_third = groupIds[2];
            Log.e("读取:Remote_GroupId", groupId_first + groupId_second + groupId_third + "");
        } catch (Exception e) {
            groupId_first = groupId_second = groupId_third = 0;
            Log.e("读取:Remote_GroupId", "组信息为空");
        }
    }

    public void setDeviceStatus() {
        // The catch below swallows any failure, so isSetData is still cleared afterwards and a
        // partly updated screen is left as it is.
        isSetData = true;
        try {

            // The colour section is hidden for the Remote_control device type and shown for every
            // other type.
            if (getAct().selectedDevice.getDeviceType() == ConstantDeviceType.Remote_control) {
                colorLay.setVisibility(View.GONE);
            } else {
                colorLay.setVisibility(View.VISIBLE);
            }

            boolean firstStatus = SharedPreferencesUtil.queryBooleanValue("remote_first_group_status" + getAct().selectedDevice.getMeshAddress());
            // The stored state goes into the static flag so the power button and the swatch
            // listener act on it.
            REMOTE_GROUP_FIRST_STATUS = firstStatus;

            Log.e("test", "status = " + firstStatus);

            int remote_temp_first = SharedPreferencesUtil.queryIntValue("group_first_temp" + getAct().selectedDevice.getMeshAddress()+groupId_first);

            int groupBrightness_first = SharedPreferencesUtil.queryIntValue("group_first_brightness" + getAct().selectedDevice.getMeshAddress()+groupId_first);


            if (!firstStatus) {
                light_img_1.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOn());

                color = SharedPreferencesUtil.queryIntValue("remote_first_group_color" + getAct().selectedDevice.getMeshAddress(), 0xFFFF9A20);

                light_img_1.setBackgroundColor(color);//上一次存储的颜色

                bright_text_1.setText(getString(R.string.bright_num_1) + String.format(Locale.US, "%2d", groupBrightness_first) + "%");
                tempSeekbar.setProgress(remote_temp_first);
                // Unlike the power-on branch of onClick, no default is applied here, so a stored 0
                // gives progress -5, which SeekBar clamps to 0.
                lightSeekbar.setProgress(groupBrightness_first - 5);

                lightSeekbar.setEnabled(true);
                tempSeekbar.setEnabled(true);
                setImageStatus(true);
            } else {
                light_img_1.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOff());
                light_img_1.setBackgroundColor(0xECECEC);

                // The bars are zeroed while isSetData is true, so no commands or stored values
                // result.
                bright_text_1.setText(getString(R.string.bright_num, 0));
                tempSeekbar.setProgress(0);
                lightSeekbar.setProgress(0);

                lightSeekbar.setEnabled(false);
                tempSeekbar.setEnabled(false);
                setImageStatus(false);
            }
        } catch (Exception e) {

        }
        isSetData = false;
    }

    /**
     * Expects at least eight ImageView children in the swatch row; the picker is switched with
     * isOpen, and the swatches swap between their colour images and a grey image.
     */
    private void setImageStatus(boolean isOpen) {
        rgbPickView.setIsOpen(isOpen);
        if (isOpen) {
            ((ImageView) imgs_layout.getChildAt(0)).setImageResource(R.mipmap.color1);
            ((ImageView) imgs_layout.getChildAt(1)).setImageResource(R.mipmap.color2);
            ((ImageView) imgs_layout.getChildAt(2)).setImageResource(R.mipmap.color3);
            ((ImageView) imgs_layout.getChildAt(3)).setImageResource(R.mipmap.color4);
            ((ImageView) imgs_layout.getChildAt(4)).setImageResource(R.mipmap.color5);
            ((ImageView) imgs_layout.getChildAt(5)).setImageResource(R.mipmap.color6);
            ((ImageView) imgs_layout.getChildAt(6)).setImageResource(R.mipmap.color7);
            ((ImageView) imgs_layout.getChildAt(7)).setImageResource(R.mipmap.color8);
        } else {
            ((ImageView) imgs_layout.getChildAt(0)).setImageResource(R.mipmap.gray_color);
            ((ImageView) imgs_layout.getChildAt(1)).setImageResource(R.mipmap.gray_color);
            ((ImageView) imgs_layout.getChildAt(2)).setImageResource(R.mipmap.gray_color);
            ((ImageView) imgs_layout.getChildAt(3)).setImageResource(R.mipmap.gray_color);
            ((ImageView) imgs_layout.getChildAt(4)).setImageResource(R.mipmap.gray_color);
            ((ImageView) imgs_layout.getChildAt(5)).setImageResource(R.mipmap.gray_color);
            ((ImageView) imgs_layout.getChildAt(6)).setImageResource(R.mipmap.gray_color);
            ((ImageView) imgs_layout.getChildAt(7)).setImageResource(R.mipmap.gray_color);
        }
    }

}
