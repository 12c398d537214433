/*
 * Drives the third lighting group bound to a remote control. A power toggle, a brightness bar, a
 * temperature bar, an RGB picker and eight colour swatches each send commands through
 * CtrlDeviceHandler to groupId_third and store their values in SharedPreferencesUtil under keys
 * built from the selected device's mesh address. getRemoteGroupId must run before setDeviceStatus,
 * because the stored brightness and temperature keys include groupId_third; initView and
 * onHiddenChanged call them in that order. The static REMOTE_GROUP_THIRD_STATUS holds the power
 * state with inverted meaning (true is off), and isSetData stops the seekbar listener from sending
 * while the code moves the bars itself.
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
import com.telink.bluetooth.light.ConnectionStatus;

import java.lang.reflect.Type;
import java.util.Locale;

public class RemoteCtrlThirdFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private ImageView light_img_3;
    /**
     * Time of the last colour command, shared by both picker callbacks and the swatch listener; a
     * new command goes out only when more than 100 ms have passed, e.g. moves at 0, 50 and 120 ms
     * send at 0 and 120.
     */
    private long lastTime;
    private SeekBar lightSeekbar, tempSeekbar;
    /**
     * True while the code sets seekbar progress itself (onClick, setDeviceStatus), so the
     * resulting onProgressChanged and onStopTrackingTouch calls send and store nothing.
     */
    private boolean isSetData;
    private DisplayMetrics displayMetrics;
    private View light_brightness_layout;
    private TextView bright_text, light_b_temp_text;
    /**
     * Static, so one value is shared by every instance of this fragment for the life of the
     * process; true means the group is off and onClick flips it.
     */
    private static boolean REMOTE_GROUP_THIRD_STATUS = false;
    private RGBPickView rgbPickView;
    private ViewGroup imgs_layout;
    private LinearLayout colorLay;
    /**
     * Filled by getRemoteGroupId; only groupId_third is addressed by commands, while the first two
     * appear only in the storage keys written when a drag ends.
     */
    public int groupId_first, groupId_second, groupId_third;
    /**
     * Same default as the fallback used when reading the stored colour, so a device with no saved
     * colour shows this one.
     */
    private int color = 0xFFFF9A20;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Group ids are reloaded first because setDeviceStatus reads keys that contain
            // groupId_third.
            getRemoteGroupId();
            setDeviceStatus();
        }
    }

    @Override
    protected void initView(View view) {
        // Screen width from these metrics positions the brightness indicator in onProgressChanged.
        displayMetrics = XlinkUtils.getDisplayMetrics(getAct());

        light_img_3 = (ImageView) view.findViewById(R.id.light_img_3);
        light_img_3.setOnClickListener(this);

        lightSeekbar = (SeekBar) view.findViewById(R.id.light_bright_3);
        tempSeekbar = (SeekBar) view.findViewById(R.id.light_temp_3);
        // brightness is sent as progress + 5, so the bar covers 5..100%
        lightSeekbar.setMax(95);

        lightSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tempSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        light_brightness_layout = findViewById(R.id.light_brightness_layout_3);
        light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text_3);
        bright_text = (TextView) view.findViewById(R.id.bright_text_3);
        rgbPickView = (RGBPickView) view.findViewById(R.id.rgb_view_3);

        imgs_layout = (LinearLayout) view.findViewById(R.id.imgs_layout_3);
        colorLay = (LinearLayout) findViewById(R.id.color_layout_3);

        rgbPickView.setOnColorChangedListener(new RGBPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int pixel) {
                // The preview is updated on every callback, while the command and the stores below
                // are throttled.
                light_img_3.setBackgroundColor(pixel);
                if (System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis();
                    getAct().selectedDevice.setColor(pixel);
                    // The same pixel is written under the first, second and third group colour
                    // keys of this mesh address.
                    SharedPreferencesUtil.keepShared("remote_first_group_color" + getAct().selectedDevice.getMeshAddress(), pixel);
                    SharedPreferencesUtil.keepShared("remote_second_group_color" + getAct().selectedDevice.getMeshAddress(), pixel);
                    SharedPreferencesUtil.keepShared("remote_third_group_color" + getAct().selectedDevice.getMeshAddress(), pixel);
                    CtrlDeviceHandler.changeLightColor(groupId_third, pixel);
                }
            }

            @Override
            public void onMoveColor(int pixel) {
                light_img_3.setBackgroundColor(pixel);
                if (System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis();
                    color = pixel;
                    SharedPreferencesUtil.keepShared("remote_first_group_color" + getAct().selectedDevice.getMeshAddress(), pixel);
                    SharedPreferencesUtil.keepShared("remote_second_group_color" + getAct().selectedDevice.getMeshAddress(), pixel);
                    SharedPreferencesUtil.keepShared("remote_third_group_color" + getAct().selectedDevice.getMeshAddress(), pixel);

                    CtrlDeviceHandler.changeLightColor(groupId_third, pixel);
                }
            }
        });

        // Ids must be loaded before setDeviceStatus below, and the swatch listener is attached to
        // every child of imgs_layout; setImageStatus later assumes at least eight ImageView
        // children there.
        getRemoteGroupId();
        for (int i = 0; i < imgs_layout.getChildCount(); i++) {
            imgs_layout.getChildAt(i).setOnClickListener(colorPickListener);
        }

        setDeviceStatus();
    }


    /**
     * Reduces to view width minus indicator width, e.g. bar 900 px and indicator 120 px give 780
     * px of travel for the indicator.
     */
    private int getMarginLeftRight(View view) {
        int screenWidth = displayMetrics.widthPixels;
        int marginLeftRight = screenWidth - view.getWidth();
        return screenWidth - marginLeftRight - light_brightness_layout.getWidth();
    }

    @Override
    protected void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        return inflater.inflate(com.garnorex.bluetooth.R.layout.fragment_remote_ctrl_third, container, false);
    }

    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        // Runs after the base handling, then asks the host activity to open remote settings.
        getAct().openRemoteSettingAct();
    }

    @Override
    public boolean back() {
        // Leaves the whole activity when it was opened from elsewhere, otherwise returns to the
        // device list; the base result is returned either way.
        if (getAct().isFromOther) {
            getAct().finish();
        } else {
            getAct().openDeviceListFg();
        }
        return super.back();
    }

    /**
     * Every use assumes the fragment is attached to a DeviceCtrlActivity; the cast fails for any
     * other host.
     */
    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!isSetData) {
                // Screen width minus bar width; half of it is the indicator's x at progress 0.
                int maxSeekWidth = displayMetrics.widthPixels - seekBar.getWidth();
                int travel = getMarginLeftRight(seekBar);
                switch (seekBar.getId()) {
                    case com.garnorex.bluetooth.R.id.light_bright_3:
                        light_b_temp_text.setText(String.format("") + (5 + progress) + "%");
                        // Example: screen 1080, bar 900, indicator 120, progress 50 of 95 gives 90
                        // + 50 * 780 / 95 = 90 + 410 = 500 with integer division.
                        light_brightness_layout.setX(maxSeekWidth / 2 + seekBar.getProgress() * travel / seekBar.getMax());
                        // Brightness is sent on every progress step while dragging, with no
                        // throttle, and stored only when the drag ends.
                        CtrlDeviceHandler.changeBrightness(groupId_third, 5 + progress);
                        break;
                    case com.garnorex.bluetooth.R.id.light_temp_3:
                        CtrlDeviceHandler.changeTempLight(groupId_third, progress);
                        // Stored under the key that setDeviceStatus reads back for this group.
                        SharedPreferencesUtil.keepShared("group_first_temp" + getAct().selectedDevice.getMeshAddress() + groupId_third, progress);
                        break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            if (!isSetData) {
                int progress = seekbar.getProgress();
                switch (seekbar.getId()) {
                    case com.garnorex.bluetooth.R.id.light_bright_3:
                        // Offset back to the real level, e.g. progress 95 becomes 100 and progress
                        // 0 becomes 5.
                        progress = seekbar.getProgress() + 5;
                        // "%2d" pads single digits to width two, so 5 shows as " 5".
                        bright_text.setText(getString(R.string.bright_num_1) + String.format(Locale.US, "%2d", progress) + "%");
                        light_brightness_layout.setVisibility(View.INVISIBLE);
                        CtrlDeviceHandler.changeBrightness(groupId_third, progress);
                        // Each group's brightness key gets the same level, each combined with that
                        // group's own id.
                        SharedPreferencesUtil.keepShared("group_third_brightness" + getAct().selectedDevice.getMeshAddress() + groupId_third, progress);
                        SharedPreferencesUtil.keepShared("group_second_brightness" + getAct().selectedDevice.getMeshAddress() + groupId_second, progress);
                        SharedPreferencesUtil.keepShared("group_first_brightness" + getAct().selectedDevice.getMeshAddress() + groupId_first, progress);
                        break;
                    case com.garnorex.bluetooth.R.id.light_temp_3:
                        CtrlDeviceHandler.changeTempLight(groupId_third, progress);
                        // Same key as written during the drag and read by setDeviceStatus; the
                        // next two lines copy the value to the keys of the other two group ids.
                        SharedPreferencesUtil.keepShared("group_first_temp" + getAct().selectedDevice.getMeshAddress() + groupId_third, progress);
                        SharedPreferencesUtil.keepShared("group_sceond_temp" + getAct().selectedDevice.getMeshAddress() + groupId_second, progress);
                        SharedPreferencesUtil.keepShared("group_first_temp" + getAct().selectedDevice.getMeshAddress() + groupId_first, progress);
                        break;
                }

            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.light_img_3:
                // Guards the setProgress calls below so the seekbar listener neither sends nor
                // stores while the bars are repositioned.
                isSetData = true;
                // Flag true means off, so this branch turns the group on, restores its saved
                // colour and brightness, and clears the flag.
                if (REMOTE_GROUP_THIRD_STATUS) {
                    CtrlDeviceHandler.remoteGroupOn(groupId_third);
                    light_img_3.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOn());
                    REMOTE_GROUP_THIRD_STATUS = false;
                    color = SharedPreferencesUtil.queryIntValue("remote_third_group_color" + getAct().selectedDevice.getMeshAddress(), 0xFFFF9A20);
                    light_img_3.setBackgroundColor(color);
                    setImageStatus(true);
                    int brightness = SharedPreferencesUtil.queryIntValue("group_third_brightness" + getAct().selectedDevice.getMeshAddress() + groupId_third);
                    // A zero or negative stored level is treated as full brightness, so the bar is
                    // set to 95 and the text reads 100%.
                    if (brightness <= 0) {
                        brightness = 100;
                    }
                    lightSeekbar.setEnabled(true);
                    tempSeekbar.setEnabled(true);
                    lightSeekbar.setProgress(brightness - 5);
                    bright_text.setText(getString(R.string.bright_num_1) + String.format(Locale.US, "%2d", brightness) + "%");
                    // The new status is written under all three group status keys of this mesh
                    // address.
                    SharedPreferencesUtil.keepShared("remote_third_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_THIRD_STATUS);
                    SharedPreferencesUtil.keepShared("remote_first_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_THIRD_STATUS);
                    SharedPreferencesUtil.keepShared("remote_second_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_THIRD_STATUS);
                    getAct().selectedDevice.setConnectionStatus(ConnectionStatus.ON);
                } else {
                    // Turning off sends the command, greys the controls, zeroes both bars and
                    // disables them so the user cannot drag while off.
                    CtrlDeviceHandler.remoteGroupOff(groupId_third);
                    light_img_3.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOff());
                    light_img_3.setBackgroundColor(0xECECEC);
                    REMOTE_GROUP_THIRD_STATUS = true;
                    setImageStatus(false);

                    lightSeekbar.setProgress(0);
                    tempSeekbar.setProgress(0);
                    bright_text.setText(getString(R.string.bright_num_1) + "0%");

                    lightSeekbar.setEnabled(false);
                    tempSeekbar.setEnabled(false);
                    SharedPreferencesUtil.keepShared("remote_third_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_THIRD_STATUS);
                    SharedPreferencesUtil.keepShared("remote_first_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_THIRD_STATUS);
                    SharedPreferencesUtil.keepShared("remote_second_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_THIRD_STATUS);
                    getAct().selectedDevice.setConnectionStatus(ConnectionStatus.OFF);
                }
                // Cleared only after every programmatic update above has run.
                isSetData = false;
                break;
        }
    }

    public void getRemoteGroupId() {
        int meshAddress = getAct().selectedDevice.getMeshAddress();
        // Expects a JSON int array of at least three group ids stored under "bind_remote" plus the
        // mesh address. If the value is missing, is not an array, or has fewer than three entries,
        // the exception is caught, a log line is written, and the ids are reset to 0, so no
        // earlier device's groups are driven.
        String group_array = SharedPreferencesUtil.queryValue("bind_remote" + meshAddress);
        Type objectType = new TypeToken<int[]>() {
        }.getType();

        try {
            Gson gson = new Gson();
            // The three ids are logged as a sum, e.g. ids 1, 2 and 3 log "6".
            int[] groups = gson.fromJson(group_array, objectType);
            groupId_first = groups[0];
            groupId_second = groups[1];
            groupId_third = groups[2];
            Log.e("读取:Remote_GroupId", "" + (groupId_first + groupId_second + groupId_third));
        } catch (Exception e) {
            groupId_first = groupId_second = groupId_third = 0;
            Log.e("读取:Remote_GroupId", "组信息为空");
        }
    }

    public void setDeviceStatus() {
        // Set for the whole refresh so restoring bar positions does not send commands; the catch
        // below swallows any exception so the flag is always cleared at the end.
        isSetData = true;
        try {
            // Remote-control devices have no colour section, so it is hidden for them.
            if (getAct().selectedDevice.getDeviceType() == ConstantDeviceType.Remote_control) {
                colorLay.setVisibility(View.GONE);
            } else {
                colorLay.setVisibility(View.VISIBLE);
            }
            // The stored flag uses the same inverted meaning as REMOTE_GROUP_THIRD_STATUS: false
            // (also the result when nothing is stored) shows the group as on.
            boolean status = SharedPreferencesUtil.queryBooleanValue("remote_third_group_status" + getAct().selectedDevice.getMeshAddress());
            REMOTE_GROUP_THIRD_STATUS = status;

            int progress_light = SharedPreferencesUtil.queryIntValue("group_third_brightness" + getAct().selectedDevice.getMeshAddress() + groupId_third);
            int progress_temp = SharedPreferencesUtil.queryIntValue("group_first_temp" + getAct().selectedDevice.getMeshAddress() + groupId_third);
            if (!status) {
                light_img_3.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOn());
                color = SharedPreferencesUtil.queryIntValue("remote_third_group_color" + getAct().selectedDevice.getMeshAddress(), 0xFFFF9A20);
                light_img_3.setBackgroundColor(color);
                // A stored level of L puts the bar at L - 5; with nothing stored the result is
                // negative and SeekBar clamps it to 0.
                lightSeekbar.setProgress(progress_light - 5);
                tempSeekbar.setProgress(progress_temp);

                lightSeekbar.setEnabled(true);
                tempSeekbar.setEnabled(true);
                setImageStatus(true);
            } else {
                light_img_3.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOff());
                light_img_3.setBackgroundColor(0xECECEC);
                // The off state shows 0 through the formatted string resource, with both bars
                // zeroed and disabled.
                bright_text.setText(getString(R.string.bright_num, 0));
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

    private View.OnClickListener colorPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the group is off the swatches are grey, and a tap sends and stores nothing.
            if (REMOTE_GROUP_THIRD_STATUS) return;
            // The swatch colour is sampled from pixel (10, 10) of its bitmap, so each swatch must
            // hold a BitmapDrawable at least 11 pixels wide and high.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) v).getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            int pixel = bitmap.getPixel(10, 10);
            // The preview shows the sampled colour before any change to it, and before the
            // throttle check.
            light_img_3.setBackgroundColor(pixel);
            if (System.currentTimeMillis() - lastTime > 100) {
                lastTime = System.currentTimeMillis();
                // the first swatch is sent without its blue component
                if (v.getId() == R.id.image_color1) {
                    // Example: 0xFF8040C0 becomes Color.rgb(0x80, 0x40, 0), i.e. 0xFF804000, with
                    // alpha forced to 255.
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    pixel = Color.rgb(red, green, 0);
                }
                // Sent to the group and then stored under all three group colour keys, like the
                // picker callbacks.
                CtrlDeviceHandler.changeLightColor(groupId_third, pixel);
                SharedPreferencesUtil.keepShared("remote_first_group_color" + getAct().selectedDevice.getMeshAddress(), pixel);
                SharedPreferencesUtil.keepShared("remote_second_group_color" + getAct().selectedDevice.getMeshAddress(), pixel);
                SharedPreferencesUtil.keepShared("remote_third_group_color" + getAct().selectedDevice.getMeshAddress(), pixel);
            }
        }
    };

    /**
     * Opens or closes the RGB picker and swaps the eight swatch images between their colours and
     * grey; only children 0 to 7 are changed.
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
