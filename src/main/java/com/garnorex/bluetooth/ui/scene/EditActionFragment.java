/*
 * Lets the user set one light's action inside a scene that is being built. It shows the
 * brightness, temperature and colour controls that suit the device type, sends each change live to
 * the light through CtrlDeviceHandler, and when the user taps done it writes the result into the
 * host AddSceneActivity's scene device list. The Device and an optional existing SceneDevice
 * arrive in the fragment arguments. updateData fills the controls either from that stored entry or
 * from the live device, and isSetData stops the listeners from sending commands during those
 * programmatic updates. lastTime and tempTime record the latest colour send and the latest
 * temperature change, and doneClick compares them to choose the entry's change flag.
 */
package com.garnorex.bluetooth.ui.scene;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.RGBPickView;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.telink.bluetooth.light.ConnectionStatus;

public class EditActionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Existing scene entry for this device, or null when the device is being added; whether it is
     * present decides the starting value of isChangeStatus.
     */
    private SceneDevice sceneDevice;

    private Device device;

    private RGBPickView rgbPickView;

    /**
     * Time of the last colour command sent, shared by the colour wheel and the swatches to limit
     * sends to one per 100 ms, and compared with tempTime in doneClick.
     */
    private long lastTime;
    /**
     * Time of the latest temperature slider change; when it is later than lastTime, doneClick
     * stores change flag 1, otherwise 0.
     */
    private long tempTime;

    private LinearLayout imgs_layout;
    /**
     * isSetData is true only while updateData writes the controls, so the listeners skip sending
     * commands; isSetOnce makes the stored scene slider values load only once per view creation.
     */
    private boolean isSetData, isSetOnce;
    /**
     * Last colour chosen in this fragment, seeded from the scene entry by initData and saved into
     * the existing entry when the light was not toggled.
     */
    private int color;
    private TextView bright_text;
    private Button delect_scene_btn;
    /**
     * True when an existing entry is being edited; it shows the delete button and makes doneClick
     * update entries rather than append one.
     */
    private boolean isEditAction;
    private View music_layout, dim_cct_layout, tem_layout;

    /**
     * False while the stored scene entry drives the controls; true for a new entry or after the
     * light image is tapped, and from then on the live device state is shown and saved.
     */
    private boolean isChangeStatus;
    private View color_layout;

    private SeekBar tempSeekbar, lightSeekbar;
    private float y;
    private TextView light_b_temp_text;
    private View light_brightness_layout;
    private DisplayMetrics displayMetrics;
    private ImageView light_img;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the view is recreated; below it is detached
        // from any old parent, because Android throws when a view that already has a parent is
        // added to another.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_device_ctrl, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // device must be present in the arguments, since initView and every later step
            // dereference it without a check.
            device = (Device) bundle.getSerializable("EXTRA_POJO");
            sceneDevice = (SceneDevice) bundle.getSerializable("EXTRA_POJO_SCENE_DEVICE");
            isEditAction = bundle.getBoolean("EXTRA_DATA");
        }
        if (sceneDevice != null) {
            isChangeStatus = false;
        } else {
            isChangeStatus = true;
        }
        isSetOnce = false;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
        displayMetrics = XlinkUtils.getDisplayMetrics(getAct());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void initView(View view) {
        rgbPickView = (RGBPickView) view.findViewById(R.id.rgb_view);
        light_img = (ImageView) view.findViewById(R.id.light_img);
        light_img.setOnClickListener(this);
        light_img.setBackgroundColor(device.getColor());
        if (device.getConnectionStatus() == ConnectionStatus.OFF) {
            light_img.setImageResource(R.mipmap.light_off);
        } else {
            light_img.setImageResource(R.mipmap.light_on);
        }
        lightSeekbar = (SeekBar) view.findViewById(R.id.light_bright);
        tempSeekbar = (SeekBar) view.findViewById(R.id.light_temp);

        light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text);
        light_brightness_layout = view.findViewById(R.id.light_brightness_layout);

        music_layout = view.findViewById(R.id.music_layout);
        dim_cct_layout = view.findViewById(R.id.dim_cct_layout);
        // The brightness slider runs 0..95 and every read adds 5, so the light's brightness stays
        // within 5..100; temperature runs 0..100 with no shift.
        lightSeekbar.setMax(100 - 5);
        tempSeekbar.setMax(100 - 0);

        tem_layout = view.findViewById(R.id.tem_layout);
        color_layout = view.findViewById(R.id.color_layout);
        delect_scene_btn = (Button) view.findViewById(R.id.delect_scene_btn);
        delect_scene_btn.setOnClickListener(this);
        if (isEditAction) {
            delect_scene_btn.setVisibility(View.VISIBLE);
        } else {
            delect_scene_btn.setVisibility(View.GONE);
        }
        // Must run after the lookups above, because it changes the visibility of the layouts found
        // there.
        showViewByType();

        music_layout.setVisibility(View.GONE);
        imgs_layout = (LinearLayout) view.findViewById(R.id.imgs_layout);
        bright_text = (TextView) view.findViewById(R.id.bright_text);
        Log.e("sceneedit", "device.getBrightness() = " + device.getBrightness());
        bright_text.setText(getString(R.string.bright_num, device.getBrightness()));
        // Set before the listeners are attached below, so this starting value sends no command.
        tempSeekbar.setProgress(device.getTemperature());
        rgbPickView.setOnColorChangedListener(new RGBPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                light_img.setBackgroundColor(color);
                // Moves are throttled to one colour command per 100 ms, but the release is always
                // stored and sent. The preview background still updates on every event so the UI stays smooth.
                EditActionFragment.this.color = color;
                lastTime = System.currentTimeMillis();
                device.setColor(color);
                CtrlDeviceHandler.changeLightColor(device, color);

            }

            @Override
            public void onMoveColor(int color) {
                light_img.setBackgroundColor(color);
                // Moves within 100 ms of the last send are dropped; a dropped move changes only
                // the preview, not color, the device or lastTime.
                if (System.currentTimeMillis() - lastTime > 100) {
                    EditActionFragment.this.color = color;
                    lastTime = System.currentTimeMillis();
                    device.setColor(color);
                    CtrlDeviceHandler.changeLightColor(device, color);
                }
            }
        });
        // Every child of imgs_layout becomes a colour swatch; setImageStatus relies on the first
        // eight being ImageViews.
        for (int i = 0; i < imgs_layout.getChildCount(); i++) {
            imgs_layout.getChildAt(i).setOnClickListener(colorPickListener);
        }
        lightSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tempSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls from updateData also land here; the isSetData guard
            // keeps them from sending commands.
            if (!isSetData) {
                int marginLeftRight = displayMetrics.widthPixels - seekBar.getWidth();
                // trackWidth is the bar width minus the bubble width, so the bubble's left edge
                // never moves past the end of the bar.
                int trackWidth = getMarginLeftRight(seekBar);
                if (seekBar.getId() == R.id.light_bright) {
                    light_b_temp_text.setText((progress + 5) + "%");
                    // The bubble's X position is half the margin around the bar plus the progress
                    // share of the usable track. For example, a 1080 px screen with a 1000 px bar
                    // gives a margin of 80. With trackWidth=900 and progress 95 of 95, X = 40 + 900 = 940.
                    light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * trackWidth / seekBar.getMax());
                    CtrlDeviceHandler.changeBrightness(device, progress + 5);
                }
                if (seekBar.getId() == R.id.light_temp) {
                    // Records when the temperature changed, for doneClick to compare with
                    // lastTime.
                    tempTime = System.currentTimeMillis();
                    device.setTemperature(progress);
                    CtrlDeviceHandler.changeTempLight(device, progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the final value is sent once more; for example, a release at brightness
            // progress 40 sends 45, shows 45 in the label and hides the floating bubble, while
            // temperature is resent with no shift.
            if (!isSetData) {
                int progress = seekBar.getProgress();
                switch (seekBar.getId()) {
                    case R.id.light_bright: {
                        progress = progress + 5;
                        bright_text.setText(getString(R.string.bright_num, progress));
                        CtrlDeviceHandler.changeBrightness(device, progress);
                        light_brightness_layout.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case R.id.light_temp:
                        device.setTemperature(progress);
                        CtrlDeviceHandler.changeTempLight(device, progress);
                        break;
                }
            }
        }
    };
    private View.OnClickListener colorPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isSetData) {
                // Each swatch's colour is read from pixel (10, 10) of its bitmap, so the drawable
                // must be a BitmapDrawable at least 11 by 11 pixels; swatches act only while the
                // light is on.
                if (v.getId() == R.id.image_color1) {
                    if (device.getConnectionStatus() == ConnectionStatus.ON) {
                        Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                        int pickedColor = bitmap.getPixel(10, 10);
                        // The first swatch keeps the sampled red and green but zeroes blue, and
                        // sends the three channels separately; for example, a sample of (255, 200,
                        // 30) becomes (255, 200, 0).
                        int red = Color.red(pickedColor);
                        int green = Color.green(pickedColor);
                        int blue = 0;
                        pickedColor = Color.rgb(red, green, blue);
                        color = pickedColor;
                        light_img.setBackgroundColor(pickedColor);
                        device.setColor(pickedColor);
                        // The colour is stored and previewed on every tap, but the command goes
                        // out only when more than 100 ms have passed since the last send.
                        if (System.currentTimeMillis() - lastTime > 100) {
                            lastTime = System.currentTimeMillis();
                            CtrlDeviceHandler.changeLightColor(device, red, green, blue);
                        }
                    }
                } else {
                    if (device.getConnectionStatus() == ConnectionStatus.ON) {
                        Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                        int color = bitmap.getPixel(10, 10);
                        EditActionFragment.this.color = color;
                        device.setColor(color);
                        light_img.setBackgroundColor(color);
                        if (System.currentTimeMillis() - lastTime > 100) {
                            lastTime = System.currentTimeMillis();
                            CtrlDeviceHandler.changeLightColor(device, color);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void initData() {
        if (sceneDevice != null) {
            // Seeds color from the stored entry, so the preview and a save without toggling keep
            // the stored colour until the user picks another.
            this.color = sceneDevice.getColor();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_img:
                // Tapping the light toggles it and switches the fragment to live device state, so
                // doneClick then saves the device's own on/off state, brightness and colour.
                CtrlDeviceHandler.switchLight(device);
                isChangeStatus = true;
                break;
            case R.id.delect_scene_btn:

                // Removes only the first entry with this device's mesh address; the loop breaks
                // right after the removal, so the shifted indices are never read.
                for (int i = 0; i < getAct().scene.getDeviceIdList().size(); i++) {
                    if (getAct().scene.getDeviceIdList().get(i).getDeviceMeshId() == device.getMeshAddress()) {
                        getAct().scene.getDeviceIdList().remove(getAct().scene.getDeviceIdList().get(i));
                        break;
                    }
                }
                getAct().openAddSceneFg();
                break;
        }
    }

    @Override
    public boolean back() {
        getAct().openAddSceneFg();
        return super.back();
    }

    @Override
    public void doneClick(View v) {
        // An offline light only gets a tip: nothing is saved and the screen stays open.
        if (device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
            XlinkUtils.shortTips(getString(R.string.lost_control));
        } else {
            if (isEditAction) {
                if (isChangeStatus) {
                    // Toggled light: every list entry that equals the device takes the live state,
                    // with brightness 0 when the light is off.
                    for (SceneDevice sceneDevice : getAct().scene.getDeviceIdList()) {
                        if (sceneDevice.equals(device)) {
                            sceneDevice.setIsOpenLight(device.getConnectionStatus() == ConnectionStatus.ON);
                            sceneDevice.setBrightness(sceneDevice.isOpenLight() ? device.getBrightness() : 0);
                            sceneDevice.setColor(device.getColor());
                            Log.e("test", "doneClicek color = " + device.getColor());
                            sceneDevice.setTemp(tempSeekbar.getProgress());
                        }
                    }
                } else {
                    // Both branches write the slider values, with brightness as progress plus 5
                    // and the kept colour, and differ only in the change flag; for example,
                    // tempTime 2000 and lastTime 1500 give flag 1, and with no temperature change
                    // after the last colour send the flag is 0.
                    if (tempTime - lastTime > 0) {
                        sceneDevice.setBrightness(lightSeekbar.getProgress() + 5);
                        sceneDevice.setColor(color);
                        sceneDevice.setTemp(tempSeekbar.getProgress());
                        sceneDevice.setChangeWhat(1);
                    } else {
                        sceneDevice.setChangeWhat(0);
                        sceneDevice.setBrightness(lightSeekbar.getProgress() + 5);
                        sceneDevice.setColor(color);
                        sceneDevice.setTemp(tempSeekbar.getProgress());
                    }
                }
            } else {
                // A new entry is built from the live device and appended to the scene list; its
                // change flag uses the same tempTime against lastTime test.
                SceneDevice sceneDevice = new SceneDevice();
                sceneDevice.setName(device.getName());
                sceneDevice.setDeviceMeshId(device.getMeshAddress());
                sceneDevice.setIsOpenLight(device.getConnectionStatus() == ConnectionStatus.ON);
                sceneDevice.setBrightness(sceneDevice.isOpenLight() ? device.getBrightness() : 0);
                sceneDevice.setColor(device.getColor());
                sceneDevice.setTemp(tempSeekbar.getProgress());
                if (tempTime - lastTime > 0) {
                    sceneDevice.setChangeWhat(1);
                } else {
                    sceneDevice.setChangeWhat(0);
                }
                getAct().scene.getDeviceIdList().add(sceneDevice);
            }
            getAct().openAddSceneFg();
            super.doneClick(v);
        }
    }

    private AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // Fetches the device again from the manager by mesh address, so the reads that follow see
        // its current status.
        device = DeviceMange.getInstance().getDeviceByMesh(device.getMeshAddress());
        updateData();
    }

    private void updateData() {
        // Set for the whole refresh so that seek bar callbacks fired by setProgress send nothing;
        // it is cleared at the end.
        isSetData = true;
        if (!isChangeStatus) {
            // Stored slider values load only on the first refresh; later refreshes keep whatever
            // the user has moved.
            if (!isSetOnce) {
                Log.e("sceneedit", "2sceneDevice.getBrightness() = " + sceneDevice.getBrightness());
                // Stored brightness is shifted back by 5 to a slider position; for example, 60
                // becomes 55.
                lightSeekbar.setProgress(sceneDevice.getBrightness() - 5);
                tempSeekbar.setProgress(sceneDevice.getTemp());
                isSetOnce = true;
            }
            // Stored as on: the controls are enabled and the preview uses the kept colour. Stored
            // as off: the sliders are zeroed and disabled, the swatches greyed and the label shows
            // 0.
            if (sceneDevice.isOpenLight()) {
                lightSeekbar.setEnabled(true);
                tempSeekbar.setEnabled(true);
                setImageStatus(true);
                light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getIconName()).getStatusOn());
                light_img.setBackgroundColor(color);
                bright_text.setText(getString(R.string.bright_num, lightSeekbar.getProgress() + 5));
            } else {
                Log.e("sceneedit", "3 ----0");
                lightSeekbar.setProgress(0);
                tempSeekbar.setProgress(0);
                light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getIconName()).getStatusOff());
                light_img.setBackgroundColor(0xececec);
                lightSeekbar.setEnabled(false);
                tempSeekbar.setEnabled(false);
                setImageStatus(false);
                bright_text.setText(getString(R.string.bright_num, 0));
            }
        } else {
            // Live state: on shows the device's brightness and colour, while off and offline zero
            // and disable the controls; offline also uses its own icon and a transparent
            // background, and any other status leaves the controls as they were.
            if (device.getConnectionStatus() == ConnectionStatus.ON) {
                lightSeekbar.setEnabled(true);
                tempSeekbar.setEnabled(true);
                setImageStatus(true);
                light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getIconName()).getStatusOn());
                light_img.setBackgroundColor(device.getColor());
                bright_text.setText(getString(R.string.bright_num, device.getBrightness()));
                Log.e("sceneedit", "4 -device.getBrightness() - 5 = " + (device.getBrightness() - 5));
                // Device brightness maps back to a slider position by subtracting 5.
                lightSeekbar.setProgress(device.getBrightness() - 5);
            } else if (device.getConnectionStatus() == ConnectionStatus.OFF) {
                Log.e("sceneedit", "5 ---0");
                lightSeekbar.setProgress(0);
                tempSeekbar.setProgress(0);
                bright_text.setText(getString(R.string.bright_num, 0));
                light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getIconName()).getStatusOff());
                light_img.setBackgroundColor(0xececec);
                lightSeekbar.setEnabled(false);
                tempSeekbar.setEnabled(false);
                setImageStatus(false);
            } else if (device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
                Log.e("sceneedit", "6 ---0");
                lightSeekbar.setProgress(0);
                tempSeekbar.setProgress(0);
                setImageStatus(false);
                lightSeekbar.setEnabled(false);
                tempSeekbar.setEnabled(false);
                bright_text.setText(getString(R.string.bright_num, 0));
                bright_text.setText(bright_text.getText().toString());
                light_img.setImageResource(R.mipmap.light_offline_270);
                light_img.setBackgroundColor(0);
            }
        }
        isSetData = false;
    }

    /**
     * Greys out or restores the eight swatches together with the wheel's enabled state;
     * imgs_layout needs at least eight ImageView children.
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

    /**
     * Returns the bar width minus the bubble width, because the screen width minus the margin is
     * the bar width; for example, a 1000 px bar and a 100 px bubble give 900.
     */
    private int getMarginLeftRight(View seekBar) {
        int marginLeftRight = displayMetrics.widthPixels - seekBar.getWidth();
        return displayMetrics.widthPixels - marginLeftRight - light_brightness_layout.getWidth();
    }

    /**
     * Shows the panels each device type supports: the dim group shows brightness only, dim_cct
     * adds temperature, and dim_cct_rgb and 178 add colour too. Type 150 has brightness and
     * colour, 151 brightness only, and 119 hides brightness and colour while leaving tem_layout as
     * it is; an unlisted type changes no visibility.
     */
    private void showViewByType() {
        switch (device.getDeviceType()) {
            // dim
            case 1:
            case 4:
            case 17:
            case 33:
            case 49:
            case 65:
            case 81:
            case 97:
            case 120:
            case 121:
            case 129:
            case 145:
            case 176:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.GONE);
                break;
            // dim_cct
            case 2:
            case 18:
            case 50:
            case 66:
            case 82:
            case 98:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.VISIBLE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.GONE);
                break;
            // dim_cct_rgb
            case 3:
            case 5:
            case 19:
            case 51:
            case 67:
            case 99:
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.VISIBLE);
                color_layout.setVisibility(View.VISIBLE);
                music_layout.setVisibility(View.GONE);
                break;
            case 119:
                dim_cct_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.GONE);
                break;
            case 150:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.VISIBLE);
                music_layout.setVisibility(View.GONE);
                break;
            case 151:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.GONE);
                break;
            case 178:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.VISIBLE);
                color_layout.setVisibility(View.VISIBLE);
                music_layout.setVisibility(View.GONE);
                break;
        }
    }
}
