/*
 * Shows and drives the control screen for the device held by the host DeviceCtrlActivity as
 * selectedDevice. setData redraws the power image, brightness and temperature bars and colour
 * swatches from the device's connection status, and showViewByType picks the panels for its device
 * type. setData runs at start, when the fragment is shown again and on device updates, and the
 * isSetData flag keeps the seekbar listener quiet while it does. User input goes out as
 * CtrlDeviceHandler commands, with colour commands throttled by the shared lastTime. Deleting
 * sends a kick-out, then strips the device from scenes, rooms and the device list before leaving
 * the screen.
 */
package com.garnorex.bluetooth.ui.setting;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.ble.library.view.RGBPickView;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.telink.bluetooth.light.ConnectionStatus;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceCtrlFragment extends BaseFragment implements View.OnClickListener {

    private float y = 0;
    private SeekBar lightSeekbar, tempSeekbar;
    private Dialog deleteDlg, deletingDialog;
    private View color_layout, light_brightness_layout;
    private ImageView light_img, music_play;
    private LinearLayout imgs_layout;

    private AudioManager audioManager;

    /**
     * bright_text shows the committed brightness, while light_b_temp_text is the live value inside
     * the bubble that follows the brightness thumb.
     */
    private TextView bright_text, light_b_temp_text;
    /**
     * True only while setData runs, so the seekbar listener ignores the progress changes setData
     * makes.
     */
    private boolean isSetData;
    /**
     * Last temperature progress sent, kept in the seekbar's 0..100 range.
     */
    private int temp;
    private View tem_layout, music_layout, dim_cct_layout;

    private CheckBox music_switch;
    private DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params from the container are applied to the root.
        return inflater.inflate(R.layout.fragment_device_ctrl, null);
    }

    @Override
    protected void initView(View view) {
        // The string is the audio service name, so this is the system AudioManager, used only to
        // ask whether any music is playing.
        audioManager = (AudioManager) getAct().getApplicationContext()
                .getSystemService("audio");
        displayMetrics = XlinkUtils.getDisplayMetrics(getAct());
        rgbPickView = (RGBPickView) findViewById(R.id.rgb_view);

        light_img = (ImageView) findViewById(R.id.light_img);
        light_img.setOnClickListener(this);
        music_play = (ImageView) findViewById(R.id.music_play);
        // The play/pause icon mirrors system music state; onResume and onHiddenChanged repeat this
        // check so the icon stays current.
        if (audioManager.isMusicActive()) {
            music_play.setImageResource(R.mipmap.pause);
        } else {
            music_play.setImageResource(R.mipmap.play);
        }
        lightSeekbar = (SeekBar) findViewById(R.id.light_bright);
        tempSeekbar = (SeekBar) findViewById(R.id.light_temp);
        // Progress 0..95 maps to brightness 5..100 by adding 5, so the light can never be set
        // below 5%; e.g. progress 45 sends 50.
        lightSeekbar.setMax(95);//最大值95，亮度从5起
        tempSeekbar.setMax(100);
        imgs_layout = (LinearLayout) findViewById(R.id.imgs_layout);


        bright_text = (TextView) findViewById(R.id.bright_text);
        light_b_temp_text = (TextView) findViewById(R.id.light_b_temp_text);
        // setData below replaces these values for the ON, OFF and OFFLINE states.
        lightSeekbar.setProgress(getAct().selectedDevice.getBrightness());
        tempSeekbar.setProgress(getAct().selectedDevice.getTemperature());


        tem_layout = findViewById(R.id.tem_layout);
        color_layout = findViewById(R.id.color_layout);
        light_brightness_layout = findViewById(R.id.light_brightness_layout);
        music_layout = findViewById(R.id.music_layout);
        dim_cct_layout = findViewById(R.id.dim_cct_layout);
        findViewById(R.id.music_move_previous).setOnClickListener(this);
        findViewById(R.id.music_move_next).setOnClickListener(this);
        findViewById(R.id.music_play).setOnClickListener(this);

        //music 幻动 control
        music_switch = (CheckBox) findViewById(R.id.music_switch);
        // Sends the open or close command on every toggle, with no connection-status check.
        music_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    CtrlDeviceHandler.openMusicLight(getAct().selectedDevice);
                } else {
                    CtrlDeviceHandler.closeMusicLight(getAct().selectedDevice);
                }
            }
        });


        // setData runs before the seekbar listeners are attached, so its first pass sends nothing
        // to the device.
        setData();
        lightSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tempSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        rgbPickView.setOnColorChangedListener(new RGBPickView.OnColorChangedListener() {

            @Override
            public void onMoveColor(int color) {
                // Colour moves are shown and sent only while the device is ON; otherwise the drag
                // is ignored.
                if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.ON) {
                    light_img.setBackgroundColor(color);
                    // Sends at most one command per 100 ms; e.g. with lastTime at 1000, a move at
                    // 1050 only changes the preview, and a move at 1101 is sent and becomes the
                    // new lastTime.
                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis();
                        getAct().selectedDevice.setColor(color);
                        CtrlDeviceHandler.changeLightColor(getAct().selectedDevice, color);
                    }
                }
            }

            @Override
            public void onColorChanged(int color) {
                // The release is the final colour, so it is always stored and sent.
                if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.ON) {
                    light_img.setBackgroundColor(color);
                    lastTime = System.currentTimeMillis();
                    getAct().selectedDevice.setColor(color);
                    CtrlDeviceHandler.changeLightColor(getAct().selectedDevice, color);
                }
            }
        });

        // Every child of imgs_layout gets the swatch listener; setImageStatus expects at least
        // eight ImageView children here.
        for (int i = 0; i < imgs_layout.getChildCount(); i++) {
            imgs_layout.getChildAt(i).setOnClickListener(colorPickListener);
        }
    }


    /**
     * Redraws the controls from the device's connection status: ON shows its stored brightness,
     * temperature and colour with controls enabled; OFF and OFFLINE show 0% brightness with the
     * swatches grayed. A status outside these three leaves the controls as they were.
     */
    private void setData() {
        isSetData = true;
        showViewByType();

        if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.ON) {
            light_img.setImageResource(IconManage.getInstance().getPowerImageByName(getAct().selectedDevice.getIconName()).getStatusOn());
            light_img.setBackgroundColor(getAct().selectedDevice.getColor());
            // "%2d" pads to two characters, so brightness 7 appears as " 7".
            bright_text.setText(getString(R.string.bright_num_1) + String.format(Locale.US, "%2d", getAct().selectedDevice.getBrightness()) + "%");
            // Undoes the +5 offset of the brightness bar; e.g. brightness 60 puts the thumb at 55.
            lightSeekbar.setProgress(getAct().selectedDevice.getBrightness() - 5);
            tempSeekbar.setProgress(getAct().selectedDevice.getTemperature());
            setImageStatus(true);
            lightSeekbar.setEnabled(true);
            tempSeekbar.setEnabled(true);

        } else if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.OFF) {
            light_img.setImageResource(R.mipmap.light_off);
            light_img.setImageResource(IconManage.getInstance().getPowerImageByName(getAct().selectedDevice.getIconName()).getStatusOff());
            light_img.setBackgroundColor(15527148);
            // When OFF the temperature bar keeps the stored value and its enabled state, while the
            // brightness bar goes to zero and is disabled.
            lightSeekbar.setProgress(0);
            bright_text.setText(getString(R.string.bright_num_1) + String.format(Locale.US, "%2d", getAct().selectedDevice.getBrightness()) + "%");
            tempSeekbar.setProgress(getAct().selectedDevice.getTemperature());
            lightSeekbar.setEnabled(false);
            setImageStatus(false);
            bright_text.setText(getString(R.string.bright_num_1) + 0 + "%");
            System.out.print(bright_text.getText().toString());
        } else if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.OFFLINE) {
            lightSeekbar.setProgress(0);
            tempSeekbar.setProgress(0);
            lightSeekbar.setEnabled(false);
            tempSeekbar.setEnabled(false);
            setImageStatus(false);
            bright_text.setText(getString(R.string.bright_num_1) + 0 + "%");
            light_img.setImageResource(R.mipmap.light_offline_270);
            // A background colour of 0 is fully transparent.
            light_img.setBackgroundColor(0);
        }

        // Cleared last so user changes made after the redraw reach the device again.
        isSetData = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (audioManager.isMusicActive()) {
            music_play.setImageResource(R.mipmap.pause);
        } else {
            music_play.setImageResource(R.mipmap.play);
        }
    }

    /**
     * Returns the distance the bubble can travel: the sum reduces to view width minus bubble
     * width, e.g. a 900 px bar and a 100 px bubble give 800.
     */
    private int getMarginLeftRight(View view) {

        int marginLeftRight = displayMetrics.widthPixels - view.getWidth();

        return displayMetrics.widthPixels - marginLeftRight - light_brightness_layout.getWidth();
    }

    // 按设备类型显示对应的控制区域
    private void showViewByType() {
        bright_text.setVisibility(View.VISIBLE);
        switch (getAct().selectedDevice.getDeviceType()) {
            // These types show only the brightness panel.
            case 0x01:
            case 0x04:
            case 0x11:
            case 0x21:
            case 0x31:
            case 0x41:
            case 0x51:
            case 0x61:
            case 0x78:
            case 0x79:
            case 0x81:
            case 0xb0:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.GONE);
                break;
            // These types add the temperature panel to brightness.
            case 0x02:
            case 0x12:
            case 0x32:
            case 0x42:
            case 0x52:
            case 0x62:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.VISIBLE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.GONE);
                break;
            // These types show brightness, temperature and colour but no music.
            case 0x03:
            case 0x05:
            case 0x13:
            case 0x33:
            case 0x43:
            case 0x63:
            case 0xc0:
            case 0xc1:
            case 0xc2:
            case 0xc3:
            case 0xc4:
            case 0xc5:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.VISIBLE);
                color_layout.setVisibility(View.VISIBLE);
                music_layout.setVisibility(View.GONE);
                break;

            // Only the music panel is shown for this type.
            case 0x77:
                dim_cct_layout.setVisibility(View.GONE);
                tem_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.VISIBLE);
                break;
            case 0x91:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.VISIBLE);
                break;
            case 0x96:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.VISIBLE);
                music_layout.setVisibility(View.VISIBLE);
                break;
            case 0x97:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.GONE);
                break;
            // Every panel and the brightness text are hidden for these types.
            case 0xa0:
            case 0xa1:
                dim_cct_layout.setVisibility(View.GONE);
                tem_layout.setVisibility(View.GONE);
                color_layout.setVisibility(View.GONE);
                music_layout.setVisibility(View.GONE);
                bright_text.setVisibility(View.GONE);
                break;
            case 0xb2:
                dim_cct_layout.setVisibility(View.VISIBLE);
                tem_layout.setVisibility(View.VISIBLE);
                color_layout.setVisibility(View.VISIBLE);
                music_layout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Matches the device by mesh address in every scene and room, saves both stores, removes it
     * from DeviceMange, then leaves the screen through back.
     */
    private void deleteDeviceFromRoomAndScene(Device device) {
        //delete device from scene
        for (int i = 0; i < SceneManage.getInstance().size(); i++) {
            Scene scene = SceneManage.getInstance().get(i);
            // Matches are gathered first and removed afterwards, since removing inside the index
            // loop would skip the entry that follows each removed one.
            ArrayList<SceneDevice> tempDevice = new ArrayList<>();
            for (int j = 0; j < scene.getDeviceIdList().size(); j++) {
                if (scene.getDeviceIdList().get(j).getDeviceMeshId() == device.getMeshAddress()) {
                    tempDevice.add(scene.getDeviceIdList().get(j));
                }
            }
            if (!tempDevice.isEmpty()) {
                scene.getDeviceIdList().removeAll(tempDevice);
            }
        }
        SceneManage.getInstance().saveScene();
        //delete device from room
        for (int i = 0; i < RoomManage.getInstance().size(); i++) {
            RoomManage.getInstance().get(i).removeDeviceById(device.getMeshAddress());
        }
        RoomManage.getInstance().saveRooms();
        //delete device from device manage
        DeviceMange.getInstance().removeDevice(device);
        back();
    }

    /**
     * One timestamp is shared by the colour picker and the swatches. Any colour command blocks
     * moves and swatches from either source for the next 100 ms; a release is always sent.
     */
    private long lastTime;
    /**
     * onProgressChanged sends a command on every step, whether from the user or from code outside
     * setData, as fromUser is not checked; onStopTrackingTouch sends the final value once more and
     * commits the text.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isSetData) {
                return;
            }
            Log.e("weichongbin8", " deviceCTRLFragment  progress " + progress);
            // Screen width minus bar width; half of it is the bar's left offset, assuming the bar
            // is centred on screen.
            int marginLeftRight = displayMetrics.widthPixels - seekBar.getWidth();

            int travel = getMarginLeftRight(seekBar);
            if (seekBar.getId() == R.id.light_bright) {
                int min = 5;
                light_b_temp_text.setText(progress + min + "%");


                // Places the bubble over the thumb with integer math; e.g. screen 1080, bar 900
                // and bubble 100 give 90 + 45 * 800 / 95 = 90 + 378 = 468 at progress 45.
                light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * travel / seekBar.getMax());


                CtrlDeviceHandler.changeBrightness(getAct().selectedDevice, progress + min);
            }
            if (seekBar.getId() == R.id.light_temp) {
                // The temperature is stored on the device before being sent, so a later setData
                // shows the new value.
                temp = progress;
                getAct().selectedDevice.setTemperature(temp);
                CtrlDeviceHandler.changeTempLight(getAct().selectedDevice, progress);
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
            Log.e("weichongbin8", " 2 progress : " + progress);
            switch (seekBar.getId()) {
                case R.id.light_bright:

                    // Same +5 offset as the live updates, e.g. a released progress of 0 sends 5%.
                    int bright = seekBar.getProgress() + 5;
                    bright_text.setText(getString(R.string.bright_num, bright));
                    // The bubble is hidden once the finger lifts.
                    light_brightness_layout.setVisibility(View.INVISIBLE);
                    CtrlDeviceHandler.changeBrightness(getAct().selectedDevice, bright);
                    break;
                case R.id.light_temp:
                    temp = progress;
                    getAct().selectedDevice.setTemperature(temp);
                    CtrlDeviceHandler.changeTempLight(getAct().selectedDevice, progress);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Casts the host activity; every device read and screen switch goes through
     * DeviceCtrlActivity.
     */
    public DeviceCtrlActivity getAct() {
        return (DeviceCtrlActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            setData();
            if (audioManager.isMusicActive()) {
                music_play.setImageResource(R.mipmap.pause);
            } else {
                music_play.setImageResource(R.mipmap.play);
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_rename_view:
                renameDevice();
                break;
            case R.id.dialog_upgrade_view:
                bindRemote();
                break;
            case R.id.dialog_delete_view:
                deleteDevice();
                break;
            case R.id.light_img:
                //开关灯
                CtrlDeviceHandler.switchLight(getAct().selectedDevice);
                break;
            case R.id.music_move_previous:
                CtrlDeviceHandler.previousMusic(getAct().selectedDevice);
                break;
            case R.id.music_play:
                // The command is chosen from the local system audio state, and the icon flips at
                // once to the expected new state without waiting for a reply.
                if (audioManager.isMusicActive()) {
                    CtrlDeviceHandler.pauseMusic(getAct().selectedDevice);
                    music_play.setImageResource(R.mipmap.play);
                } else {
                    CtrlDeviceHandler.playMusic(getAct().selectedDevice);
                    music_play.setImageResource(R.mipmap.pause);
                }
                break;
            case R.id.music_move_next:
                CtrlDeviceHandler.nextMusic(getAct().selectedDevice);
                break;
        }
    }

    private void deleteDevice() {
        showDeleteDlg();
    }

    /**
     * Offline devices get a different confirmation message; only the confirm button has a handler,
     * as the cancel slot gets null.
     */
    private void showDeleteDlg() {

        String content = getString(R.string.sure_delete_device);
        if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.OFFLINE) {
            content = getString(R.string.sure_delete_offline_device);
        }
        deleteDlg = CustomDialog.createErrorDialog(getAct(), getString(R.string.tips), content, getString(R.string.canel_text),
                null, getString(R.string.definite_text), new View.OnClickListener() {
                    public void onClick(View v) {
                        // The kick-out is sent for every confirmed delete, before the offline
                        // check decides how local data is removed.
                        CtrlDeviceHandler.kickOut(getAct().selectedDevice);

                        deleteDlg.dismiss();
                        // An offline device cannot answer the kick-out, so it is removed from
                        // local data at once. An online device, which the kick-out also resets,
                        // is removed the same way behind a progress dialog the user cannot cancel.
                        if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.OFFLINE) {

                            deleteDeviceFromRoomAndScene(getAct().selectedDevice);
                            return;
                        }
                        deletingDialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.waiting));
                        deletingDialog.setCancelable(false);
                        deletingDialog.show();
                        deleteDeviceFromRoomAndScene(getAct().selectedDevice);
                        deletingDialog.dismiss();
                    }
                });
        deleteDlg.show();
    }

    private RGBPickView rgbPickView;

    /**
     * Samples the swatch image at pixel (10, 10) to get its colour, so each swatch drawable must
     * be a BitmapDrawable at least 11 px square. The device colour and preview change on every
     * tap, but the command is sent only outside the shared 100 ms window, so a tap right after a
     * colour drag is shown yet not sent.
     */
    private View.OnClickListener colorPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int red;
            int green;
            int blue;
            int color;
            // For the first swatch only, blue is forced to 0 and the colour goes out as separate
            // red, green and blue values.
            if (v.getId() == R.id.image_color1) {
                if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.ON) {
                    ImageView image_color1 = (ImageView) v;
                    BitmapDrawable bd = (BitmapDrawable) image_color1.getDrawable();
                    float x = 10;//这里写在图片中的x坐标
                    float y = 10;//这里写在图片中的y坐标
                    Bitmap bitmap = bd.getBitmap();
                    color = bitmap.getPixel((int) x, (int) y);
                    red = Color.red(color);
                    green = Color.green(color);
                    blue = 0;

                    // Color.rgb sets alpha to 255, so the stored colour is fully opaque.
                    color = Color.rgb(red, green, blue);

                    getAct().selectedDevice.setColor(color);
                    light_img.setBackgroundColor(color);

                    Log.e("test", "ctrlcolor  " + "red:" + red + "  green:" + green + "  blue:" + blue);
                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis();
                        CtrlDeviceHandler.changeLightColor(getAct().selectedDevice, red, green, blue);
                    }
                }
            } else {
                // Every other swatch sends its sampled pixel colour unchanged, alpha included.
                if (getAct().selectedDevice.getConnectionStatus() == ConnectionStatus.ON) {
                    ImageView image_color1 = (ImageView) v;
                    BitmapDrawable bd = (BitmapDrawable) image_color1.getDrawable();
                    float x = 10;//这里写在图片中的x坐标
                    float y = 10;//这里写在图片中的y坐标
                    Bitmap bitmap = bd.getBitmap();
                    color = bitmap.getPixel((int) x, (int) y);
                    red = Color.red(color);
                    green = Color.green(color);
                    blue = Color.blue(color);

                    getAct().selectedDevice.setColor(color);
                    light_img.setBackgroundColor(color);
                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis();
                        CtrlDeviceHandler.changeLightColor(getAct().selectedDevice, color);
                    }
                }
            }
        }
    };

    private void renameDevice() {
        getAct().openRenameFg();
    }

    private void bindRemote() {
        // The bind screen opens only when at least one remote control is known; otherwise a short
        // tip asks to add one first.
        if (DeviceMange.getInstance().getRemoteControls().size() > 0) {
            getAct().openBindRemoteFg();
        } else {
            XlinkUtils.shortTips(getString(R.string.add_remote_first));
        }
    }


    @Override
    public boolean back() {
        // When the screen was opened from elsewhere the whole activity closes; otherwise it
        // switches to the device list fragment, and the base result is returned either way.
        if (getAct().isFromOther) {
            getAct().finish();
        } else {
            getAct().openDeviceListFg();
        }
        return super.back();
    }

    @Override
    public void doneClick(View v) {
        // The done action opens the same rename screen as the rename item.
        renameDevice();
    }

    /**
     * Enables or disables the colour picker and swaps the eight swatches between colour and gray
     * images; the swatch listener still checks for ON, so gray swatches send nothing.
     */
    private void setImageStatus(boolean status) {
        rgbPickView.setIsOpen(status);
        if (status) {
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
