/*
 * Room light control screen with a power toggle, a brightness bar, a colour-temperature bar, a
 * colour wheel and a row of colour swatches. Each user change is sent to CtrlDeviceHandler with
 * the room id. The fields brightness, temp and color hold the light's state, and updateView
 * redraws every control from them and from room.isOpen(). updateView runs from initView, and again
 * on each local "ACTION_NOTIFICATION" broadcast while the fragment is resumed. Colour sends from
 * the wheel and the swatches share one 100 ms throttle through lastTime.
 */
package com.garnorex.bluetooth.ui.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.RGBPickView;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;

public class RoomControlFragment extends BaseFragment implements View.OnClickListener {
    private TextView light_b_temp_text;

    private DisplayMetrics displayMetrics;

    private ViewGroup imgs_layout;
    /**
     * Colour as an ARGB int; updateView paints it behind light_img when the room is open.
     */
    private int color = -26080;
    private SeekBar lightSeekbar, tempSeekbar;
    private ImageView light_img;


    /**
     * brightness is kept as a percent from 5 to 100 (progress + 5), while temp is the raw
     * temperature bar progress from 0 to 100.
     */
    private int brightness, temp;
    private View light_brightness_layout;
    private TextView bright_text;
    /**
     * Set to true only while updateView is running, so the setProgress calls it makes do not send
     * commands back to the device.
     */
    private boolean isSetData;

    private RGBPickView rgbPickView;
    private View view;
    /**
     * Time of the last colour command, shared by the wheel and the swatch listener to keep sends
     * at least 100 ms apart.
     */
    private long lastTime;
    private float y = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused, so it must be detached from any old parent
        // first; otherwise adding it to the new container throws an IllegalStateException.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_device_ctrl, container, false);
        }
        ViewGroup vp = (ViewGroup) view.getParent();
        if (vp != null) {
            vp.removeView(view);
        }
        return view;
    }


    private IntentFilter intentFilter = new IntentFilter("ACTION_NOTIFICATION");

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed and is paired with the
        // unregister in onPause.
        LocalBroadcastManager.getInstance(getAct()).registerReceiver(receiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_NOTIFICATION")) {
                updateView();
            }
        }
    };


    @Override
    protected void initView(View view) {
        displayMetrics = XlinkUtils.getDisplayMetrics(getAct());
        rgbPickView = (RGBPickView) view.findViewById(R.id.rgb_view);
        light_img = (ImageView) view.findViewById(R.id.light_img);
        light_img.setOnClickListener(this);
        lightSeekbar = (SeekBar) view.findViewById(R.id.light_bright);
        tempSeekbar = (SeekBar) view.findViewById(R.id.light_temp);
        // A max of 95 lets progress + 5 cover 5 to 100 percent, so the lowest brightness that can
        // be sent is 5.
        lightSeekbar.setMax(95);
        tempSeekbar.setMax(100);
        imgs_layout = (LinearLayout) view.findViewById(R.id.imgs_layout);
        bright_text = (TextView) view.findViewById(R.id.bright_text);
        bright_text.setText(getString(R.string.bright_num, 0));

        lightSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tempSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        light_b_temp_text = (TextView) findViewById(R.id.light_b_temp_text);
        light_brightness_layout = view.findViewById(R.id.light_brightness_layout);
        view.findViewById(R.id.music_layout).setVisibility(View.GONE);
        rgbPickView.setOnColorChangedListener(new RGBPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int pixel) {
                // When the room is off, colour events are ignored. When it is on, the preview
                // updates on every event but a command goes out only if more than 100 ms have
                // passed; for example, events at 0, 60 and 130 ms after the last send produce
                // sends at 130 ms only. color changes only when a command is sent.
                if(getAct().room.isOpen()) {
                    light_img.setBackgroundColor(pixel);
                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis();
                        color = pixel;
                        CtrlDeviceHandler.changeLightColor(getAct().room.getRoomId(), pixel);
                    }
                }
            }

            @Override
            public void onMoveColor(int pixel) {
                if(getAct().room.isOpen()) {
                    light_img.setBackgroundColor(pixel);
                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis();
                        color = pixel;
                        CtrlDeviceHandler.changeLightColor(getAct().room.getRoomId(), pixel);
                    }
                }
            }
        });
        for (int i = 0; i < imgs_layout.getChildCount(); i++) {
            imgs_layout.getChildAt(i).setOnClickListener(colorPickListener);
        }
        updateView();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Sends group on or off based on the current state and changes no views here; the redraw
        // comes from updateView.
        switch (v.getId()) {
            case R.id.light_img:
                if(getAct().room.isOpen()) {
                    CtrlDeviceHandler.groupOff(getAct().room.getRoomId());
                }else{
                    CtrlDeviceHandler.groupOn(getAct().room.getRoomId());
                }
                break;
        }
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isSetData) {
                return;
            }
            // Places the floating label over the thumb, assuming the bar is centred. For example,
            // with a screen width of 1080, a bar width of 960, a label width of 60 and progress
            // 45: margin is 120, len is 900, and X = 60 + 45*900/95 = 486, using integer division.
            int margin = displayMetrics.widthPixels - seekBar.getWidth();
            int len = getMarginLeftRight(seekBar);
            if (seekBar.getId() == R.id.light_bright) {
                light_b_temp_text.setText((progress + 5) + "%");
                light_brightness_layout.setX(margin / 2 + seekBar.getProgress() * len / seekBar.getMax());
                // Brightness is sent on every progress change during a drag with no throttle; the
                // brightness field and bright_text are only updated in onStopTrackingTouch.
                CtrlDeviceHandler.changeBrightness(getAct().room.getRoomId(),progress + 5);

            }
            if (seekBar.getId() == R.id.light_temp) {
                temp = progress;
                CtrlDeviceHandler.changeTempLight(getAct().room.getRoomId(), progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            switch (seekBar.getId()) {
                case R.id.light_bright:
                    // Re-sends the final value on release and stores it as a percent, so
                    // updateView can restore the bar position later.
                    brightness = progress + 5;
                    bright_text.setText(getString(R.string.bright_num, brightness));
                   light_brightness_layout.setVisibility(View.INVISIBLE);
                    CtrlDeviceHandler.changeBrightness(getAct().room.getRoomId(),brightness);
                    break;
                case R.id.light_temp:
                    temp = progress;
                    CtrlDeviceHandler.changeTempLight(getAct().room.getRoomId(), progress);
                    break;
            }

        }
    };

    private void updateView() {
        isSetData = true;
        // Converts the stored percent back to bar progress; for example, 60 becomes 55, and 0 to 4
        // (0 at start) becomes 0.
        lightSeekbar.setProgress(brightness > 4 ? brightness - 5 : 0);
        tempSeekbar.setProgress(temp);
        if (getAct().room.isOpen()) {
            lightSeekbar.setEnabled(true);
            tempSeekbar.setEnabled(true);
            setImageStatus(true);
            light_img.setImageResource(R.mipmap.light_power);
            light_img.setBackgroundColor(color);
            // Shows at least 5 percent, which matches the bar's lowest position.
            bright_text.setText(getString(R.string.bright_num, brightness > 4 ? brightness : 5));
        } else {
            // Bars are zeroed for display only; brightness and temp keep their values, because
            // isSetData stops the listener, so they come back when the room is on again.
            lightSeekbar.setProgress(0);
            tempSeekbar.setProgress(0);
            bright_text.setText(getString(R.string.bright_num, 0));
            lightSeekbar.setEnabled(false);
            tempSeekbar.setEnabled(false);
            setImageStatus(false);
            light_img.setImageResource(R.mipmap.light_close);
            light_img.setBackgroundColor(0xececec);
        }
        rgbPickView.setIsOpen(getAct().room.isOpen());     //是否置灰
        isSetData = false;

    }


    /**
     * Requires imgs_layout to hold at least eight ImageView children. It shows the colour images
     * when the room is open and the gray image on all eight when it is closed.
     */
    private void setImageStatus(boolean isOpen) {
        rgbPickView.setIsOpen(isOpen);    //调色盘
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
     * Requires the fragment to be attached to a RoomActivity; getActivity() returns null when the
     * fragment is detached.
     */
    private RoomActivity getAct() {
        return (RoomActivity) getActivity();
    }



    private View.OnClickListener colorPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getAct().room.isOpen()) {
                // Takes the swatch colour from pixel (10, 10) of its bitmap, which requires a
                // BitmapDrawable at least 11 by 11 pixels. Unlike the wheel, color is updated even
                // when the throttle skips the send.
                Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                int swatchColor = bitmap.getPixel(10, 10);
                color = swatchColor;
                light_img.setBackgroundColor(swatchColor);
                if (System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis();
                    CtrlDeviceHandler.changeLightColor(getAct().room.getRoomId(), color);
                }

            }
        }
    };

    private int getMarginLeftRight(View view) {
        // Since h is the screen width minus the view width, the result reduces to the view width
        // minus the label width, which is the label's horizontal travel range.
        int h = displayMetrics.widthPixels - view.getWidth();
        return displayMetrics.widthPixels - h - light_brightness_layout.getWidth();
    }

    @Override
    public boolean back() {
        // Switches the activity back to the room fragment for the current room before the base
        // class's back handling decides the return value.
        getAct().showRoomFg(getAct().room);
        return super.back();
    }
}
