/*
 * Drives the second group of a bound remote-control device: power, brightness, colour temperature
 * and colour commands go through CtrlDeviceHandler to groupId_second, and each choice is saved in
 * SharedPreferences under keys built from the selected device's mesh address. getRemoteGroupId
 * loads the three group ids from a stored JSON array. setDeviceStatus then rebuilds the controls
 * from the saved values, both at setup and each time the fragment is shown again. The isSetData
 * flag mutes the seekbar listener while code moves the bars, and the shared lastTime throttles
 * colour sends to one per 100 ms.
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

public class RemoteCtrlSecFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and reused by onCreateView, so the same widgets and listeners survive when the
     * fragment's view is recreated.
     */
    private View view;
    private ImageView light_img_2;
    private SeekBar lightSeekbar, tempSeekbar;
    private View light_brightness_layout;
    private TextView light_b_temp_text, bright_text;
    private RGBPickView rgbPickView;
    private ViewGroup imgs_layout;
    private DisplayMetrics displayMetrics;
    private LinearLayout colorLay;
    /**
     * Time of the last colour send. It is shared by the colour wheel and the swatches, so a tap
     * within 100 ms of a wheel send is not sent.
     */
    private long lastTime;
    /**
     * Opaque orange, the same default used when no colour has been saved for this device.
     */
    private int color = 0xFFFF9A20;
    public int groupId_first, groupId_second, groupId_third;//组Id
    /**
     * True only while code itself sets bar progress; both seekbar callbacks return at once, so no
     * command is sent and nothing is saved.
     */
    private boolean isSetData;
    /**
     * True means the group is off. Being static, it is shared by every instance of this fragment;
     * its persisted copy is the "remote_second_group_status" key.
     */
    private static boolean REMOTE_GROUP_SECOND_STATUS = false;//遥控组2状态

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
        light_img_2 = (ImageView) view.findViewById(R.id.light_img_2);
        light_img_2.setOnClickListener(this);
        lightSeekbar = (SeekBar) view.findViewById(R.id.light_bright_2);
        tempSeekbar = (SeekBar) view.findViewById(R.id.light_temp_2);
        // Progress runs 0..95 and five is added wherever it is used, so brightness is always
        // 5..100 and never 0.
        lightSeekbar.setMax(95);
        lightSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tempSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        light_brightness_layout = findViewById(R.id.light_brightness_layout_2);
        light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text_2);
        bright_text = (TextView) view.findViewById(R.id.bright_text_2);
        rgbPickView = (RGBPickView) view.findViewById(R.id.rgb_view_2);
        imgs_layout = (LinearLayout) view.findViewById(R.id.imgs_layout_2);
        colorLay = (LinearLayout) findViewById(R.id.color_layout_2);
        rgbPickView.setOnColorChangedListener(new RGBPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int rgb) {
                // The preview colour changes on every callback, even when the throttle below skips
                // the send.
                light_img_2.setBackgroundColor(rgb);
                if (System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis();
                    // A finished pick also writes the colour into the selected device object; a
                    // drag only updates the local colour field.
                    getAct().selectedDevice.setColor(rgb);
                    SharedPreferencesUtil.keepShared("remote_second_group_color" + getAct().selectedDevice.getMeshAddress(), rgb);
                    CtrlDeviceHandler.changeLightColor(groupId_second, rgb);
                }
            }

            @Override
            public void onMoveColor(int rgb) {
                light_img_2.setBackgroundColor(rgb);
                if (System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis();
                    color = rgb;
                    SharedPreferencesUtil.keepShared("remote_second_group_color" + getAct().selectedDevice.getMeshAddress(), rgb);
                    CtrlDeviceHandler.changeLightColor(groupId_second, rgb);
                }
            }
        });
        // Group ids must be loaded before the listeners and setDeviceStatus use groupId_second.
        getRemoteGroupId();
        // Each child of the swatch row acts as a colour button through colorPickListener.
        for (int i = 0; i < imgs_layout.getChildCount(); i++) {
            imgs_layout.getChildAt(i).setOnClickListener(colorPickListener);
        }
        setDeviceStatus();
    }

    private View.OnClickListener colorPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the group is off the swatches are grey, and a tap sends and stores nothing.
            if (REMOTE_GROUP_SECOND_STATUS) return;
            // Expects each swatch to be an ImageView holding a BitmapDrawable at least 11 by 11
            // pixels, otherwise the cast or getPixel throws.
            Bitmap bmp = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            // The colour is sampled from one pixel of the swatch image, not from a stored value.
            int selectColor = bmp.getPixel(10, 10);
            light_img_2.setBackgroundColor(selectColor);
            if (System.currentTimeMillis() - lastTime > 100) {
                lastTime = System.currentTimeMillis();
                // The first swatch has its blue channel cleared, e.g. a sample with red FF, green
                // C0 and blue 80 is sent as FFFFC000; Color.rgb also forces full alpha.
                if (v.getId() == R.id.image_color1) {
                    int r = Color.red(selectColor);
                    int g = Color.green(selectColor);
                    int b = 0;
                    selectColor = Color.rgb(r, g, b);
                }
                CtrlDeviceHandler.changeLightColor(groupId_second, selectColor);
                SharedPreferencesUtil.keepShared("remote_second_group_color" + getAct().selectedDevice.getMeshAddress(), selectColor);
            }
        }
    };

    @Override
    protected void initData() {
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isSetData) {
                return;
            }
            // Places the floating label over the thumb. With a 1080 px screen, a 900 px bar and a
            // 100 px label: width is 180, so the offset is 90; widthLen is 800. Progress 0 gives x
            // = 90 and progress 95 gives x = 90 + 800 = 890, using integer division.
            int width = displayMetrics.widthPixels - seekBar.getWidth();
            int widthLen = getMarginLeftRight(seekBar);
            switch (seekBar.getId()) {
                case R.id.light_bright_2:
                    light_b_temp_text.setText(((progress + 5)) + "%");
                    light_brightness_layout.setX(width / 2 + seekBar.getProgress() * widthLen / seekBar.getMax());
                    // During a drag brightness is only sent; it is saved once, when the touch
                    // ends.
                    CtrlDeviceHandler.changeBrightness(groupId_second, progress + 5);
                    break;
                case R.id.light_temp_2:
                    // Each temperature change is sent and saved as the drag moves, using the raw
                    // bar progress.
                    CtrlDeviceHandler.changeTempLight(groupId_second, progress);
                    SharedPreferencesUtil.keepShared("group_first_temp" + getAct().selectedDevice.getMeshAddress() + groupId_second, progress);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isSetData) {
                return;
            }
            int progress = seekBar.getProgress();
            switch (seekBar.getId()) {
                case R.id.light_bright_2:
                    // Adds back the offset of five so the saved and sent value is 5..100, the form
                    // setDeviceStatus expects.
                    progress = seekBar.getProgress() + 5;
                    bright_text.setText(getString(R.string.bright_num_1) + String.format(Locale.US, "%2d", progress) + "%");
                    // The drag label is hidden when the touch ends.
                    light_brightness_layout.setVisibility(View.INVISIBLE);
                    CtrlDeviceHandler.changeBrightness(groupId_second, progress);
                    SharedPreferencesUtil.keepShared("group_second_brightness" + getAct().selectedDevice.getMeshAddress() + groupId_second, progress);
                    break;
                case R.id.light_temp_2:
                    CtrlDeviceHandler.changeTempLight(groupId_second, progress);
                    SharedPreferencesUtil.keepShared("group_sceond_temp" + getAct().selectedDevice.getMeshAddress() + groupId_second, progress);
                    break;
            }
        }
    };

    /**
     * Simplifies to the bar width minus the label width, which is the travel range of the label's
     * left edge.
     */
    private int getMarginLeftRight(View view) {
        int width = displayMetrics.widthPixels - view.getWidth();
        return displayMetrics.widthPixels - width - light_brightness_layout.getWidth();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_remote_ctrl_sec, container, false);
        }
        // A cached view may still be attached to an earlier container; detaching it avoids the
        // error raised when a child that already has a parent is added.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);

        return view;
    }

    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        // The done action leaves this screen for the remote settings screen.
        getAct().openRemoteSettingAct();
    }

    @Override
    public boolean back() {
        // When opened from elsewhere the activity is closed; otherwise the device list is shown.
        // The base result is returned in both cases.
        if (getAct().isFromOther) {
            getAct().finish();
        } else {
            getAct().openDeviceListFg();
        }
        return super.back();
    }

    /**
     * Valid only while the fragment is attached, since getActivity returns null otherwise.
     */
    private DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }


    /***
     * 获取存本地的组id
     */
    public void getRemoteGroupId() {
        // Group ids are stored per device, keyed by "bind_remote" plus the mesh address, as a JSON
        // int array whose index 1 is this fragment's group.
        int meshAddress = getAct().selectedDevice.getMeshAddress();
        String mapStr = SharedPreferencesUtil.queryValue("bind_remote" + meshAddress);
        Type listType = new TypeToken<int[]>() {
        }.getType();
        // A missing, malformed or shorter-than-3 array throws and is logged. The ids are then
        // reset to 0, so no earlier device's groups are driven.
        try {
            int[] list = new Gson().fromJson(mapStr, listType);
            groupId_first = list[0];
            groupId_second = list[1];
            groupId_third = list[2];
            // Logs only the sum of the three ids.
            Log.e("读取:Remote_GroupId", "" + (groupId_first + groupId_second + groupId_third));
        } catch (Exception e) {
            groupId_first = groupId_second = groupId_third = 0;
            Log.e("读取:Remote_GroupId", "组信息为空");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.light_img_2:
                // Set for the whole toggle so the progress changes below neither send nor save.
                isSetData = true;
                // The flag is inverted: true means the group was off, so this branch turns it on
                // and clears the flag.
                if (REMOTE_GROUP_SECOND_STATUS) {//打开
                    CtrlDeviceHandler.remoteGroupOn(groupId_second);
                    light_img_2.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOn());
                    REMOTE_GROUP_SECOND_STATUS = false;
                    // Restores the saved colour for this device, or the default orange.
                    color = SharedPreferencesUtil.queryIntValue("remote_second_group_color" + getAct().selectedDevice.getMeshAddress(), 0xFFFF9A20);
                    light_img_2.setBackgroundColor(color);
                    setImageStatus(true);
                    int brightness = SharedPreferencesUtil.queryIntValue("group_second_brightness" + getAct().selectedDevice.getMeshAddress() + groupId_second);
                    // An unset or zero stored brightness falls back to 100 (bar 95).
                    brightness = brightness <= 0 ? 100 : brightness;
                    lightSeekbar.setEnabled(true);
                    tempSeekbar.setEnabled(true);
                    // setProgress fires onProgressChanged, which sends nothing while isSetData is
                    // set, because fromUser is not checked.
                    lightSeekbar.setProgress(brightness - 5);
                    bright_text.setText(getString(R.string.bright_num_1) + String.format(Locale.US, "%2d", brightness) + "%");
                    SharedPreferencesUtil.keepShared("remote_second_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_SECOND_STATUS);
                } else {//关闭
                    CtrlDeviceHandler.remoteGroupOff(groupId_second);
                    light_img_2.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOff());
                    // This int has a zero alpha byte, so the off background is fully transparent.
                    light_img_2.setBackgroundColor(0xECECEC);
                    REMOTE_GROUP_SECOND_STATUS = true;
                    setImageStatus(false);
                    // Both bars go to zero while off; with isSetData set, this sends and saves
                    // nothing.
                    lightSeekbar.setProgress(0);
                    tempSeekbar.setProgress(0);
                    bright_text.setText(getString(R.string.bright_num_1) + "0%");
                    lightSeekbar.setEnabled(false);
                    tempSeekbar.setEnabled(false);
                    // Persisting the flag lets setDeviceStatus rebuild the same state after the
                    // fragment is hidden and shown again.
                    SharedPreferencesUtil.keepShared("remote_second_group_status" + getAct().selectedDevice.getMeshAddress(), REMOTE_GROUP_SECOND_STATUS);
                }
                isSetData = false;
                break;
        }
    }

    public void setDeviceStatus() {
        isSetData = true;
        try {
            // Plain remote-control devices hide the colour picker area; other types show it.
            if (getAct().selectedDevice.getDeviceType() == ConstantDeviceType.Remote_control) {
                colorLay.setVisibility(View.GONE);
            } else {
                colorLay.setVisibility(View.VISIBLE);
            }
            // The saved flag is copied into the static field so the click handlers see the same
            // state.
            boolean status = SharedPreferencesUtil.queryBooleanValue("remote_second_group_status" + getAct().selectedDevice.getMeshAddress());
            REMOTE_GROUP_SECOND_STATUS = status;
            Log.e("test2", "status2 = " + status);
            int lightTemp = SharedPreferencesUtil.queryIntValue("group_sceond_temp" + getAct().selectedDevice.getMeshAddress() + groupId_second);
            int brightness = SharedPreferencesUtil.queryIntValue("group_second_brightness" + getAct().selectedDevice.getMeshAddress() + groupId_second);
            // Stored temp is bar progress; stored brightness is 5..100, the bar shows it minus 5.
            if (!status) {//打开
                light_img_2.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOn());
                color = SharedPreferencesUtil.queryIntValue("remote_second_group_color" + getAct().selectedDevice.getMeshAddress(), 0xFFFF9A20);
                light_img_2.setBackgroundColor(color);
                bright_text.setText(getString(R.string.bright_num_1) + String.format(Locale.US, "%2d", brightness) + "%");
                tempSeekbar.setProgress(lightTemp);
                // Saved brightness is 5..100; an unset or zero value gives -5, which SeekBar
                // clamps to 0.
                lightSeekbar.setProgress(brightness - 5);
                lightSeekbar.setEnabled(true);
                tempSeekbar.setEnabled(true);
                setImageStatus(true);
            } else {//关闭
                light_img_2.setImageResource(IconManage.getInstance().getPowerImageByName("light").getStatusOff());
                light_img_2.setBackgroundColor(0xECECEC);
                // The off state formats the brightness string resource with 0 instead of
                // concatenating text as the on branch does.
                bright_text.setText(getString(R.string.bright_num, 0));
                tempSeekbar.setProgress( 0);
                lightSeekbar.setProgress(0);
                lightSeekbar.setEnabled(false);
                tempSeekbar.setEnabled(false);
                setImageStatus(false);
            }
        } catch (Exception e) {
        }
        // Reached even after an exception is caught, so a failed restore never leaves the
        // listeners muted.
        isSetData = false;
    }

    //设备状态改变 界面颜色和图标也需要跟着改变
    private void setImageStatus(boolean isOpen) {
        // The colour wheel is told whether the group is on, and the eight swatches switch between
        // colour and grey images.
        rgbPickView.setIsOpen(isOpen);
        // Expects the swatch row to hold at least eight ImageView children, since getChildAt
        // returns null past the end.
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
