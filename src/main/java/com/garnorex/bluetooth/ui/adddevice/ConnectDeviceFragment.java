/*
 * Shows connection instructions for one device type, read from the hosting activity's intent extra
 * SEARCH_DEVICE_TYPE, and switches to a reset help view on request. initView binds the views, sets
 * the title, hides the done button, reads the type, fills the text and image for that type, and
 * wires the clicks. The next button passes the type in a bundle to
 * ConnectDeviceActivity.openScanDeviceFg, the notice text opens help, and back finishes the host.
 * It expects ConnectDeviceActivity as its host, since both getAct and the next handler cast to it.
 */
package com.garnorex.bluetooth.ui.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;

public class ConnectDeviceFragment extends BaseFragment implements View.OnClickListener {
    private TextView connectTitleTv;
    private TextView connectContentTv;
    private TextView connectNoticeTv;
    private ImageView connectImg;
    private Button connectNextBtn;
    private TextView titleView;
    private TextView titleDone;
    /**
     * Device type from the intent, defaulting to 0 when the extra is absent, so a missing extra
     * shows the light guide.
     */
    private int searchType;

    @Override
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_connect_device, null);
    }

    @Override
    protected void initView(View view) {
        connectTitleTv = (TextView) findViewById(R.id.connect_title_tv);
        connectContentTv = (TextView) findViewById(R.id.connect_content_tv);
        connectNoticeTv = (TextView) findViewById(R.id.connect_notice_tv);
        connectImg = (ImageView) findViewById(R.id.connect_img);
        connectNextBtn = (Button) findViewById(R.id.connect_next_btn);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.connect_device);
        titleDone = (TextView) findViewById(R.id.done);
        // INVISIBLE hides the done button but keeps its space in the title bar.
        titleDone.setVisibility(View.INVISIBLE);

        findViewById(R.id.back).setOnClickListener(this);

        // Read from the activity's intent rather than fragment arguments, so it depends on how
        // ConnectDeviceActivity was started. It must be set before changeContent, which branches
        // on it.
        searchType = getActivity().getIntent().getIntExtra("SEARCH_DEVICE_TYPE", 0);

        changeContent();
        initEvent();
    }

    private void initEvent() {
        connectNoticeTv.setOnClickListener(this);
        connectNextBtn.setOnClickListener(this);
    }

    // 0: 灯, 1: 遥控器, 2: 插座
    private void changeContent() {
        // A value other than 0, 1 or 2 matches no branch, so for example 3 leaves the layout's
        // default text and image unchanged.
        if (searchType == 0) {
            connectTitleTv.setText(R.string.add_light);
            connectContentTv.setText(R.string.add_light_notice);
            connectNoticeTv.setText(R.string.light_not_blink);
            connectImg.setImageResource(R.mipmap.equipment_image_light_connect);
        } else if (searchType == 1) {
            connectTitleTv.setText(R.string.add_remote);
            connectContentTv.setText(R.string.add_remote_notice);
            connectNoticeTv.setText(R.string.remote_not_blink);
            connectImg.setImageResource(R.mipmap.equipment_image_control_connect);
        } else if (searchType == 2) {
            connectTitleTv.setText(R.string.add_plug);
            connectContentTv.setText(R.string.add_plug_notice);
            connectNoticeTv.setText(R.string.plug_not_blink);
            connectImg.setImageResource(R.mipmap.equipment_image_plug_connect);
        }
    }

    /**
     * Swaps the guide for reset instructions of the same type in place, with no new fragment. It
     * hides the notice link so help can't be reopened, and no code here restores the guide text.
     */
    private void help() {
        if (searchType == 0) {
            titleView.setText(R.string.connect_help);
            connectTitleTv.setText(R.string.reset_light);
            connectContentTv.setText(R.string.reset_light_notice);
            connectNoticeTv.setVisibility(View.INVISIBLE);
            connectImg.setImageResource(R.drawable.equipment_image_light_help);
        } else if (searchType == 1) {
            titleView.setText(R.string.connect_help);
            connectTitleTv.setText(R.string.reset_remote);
            connectContentTv.setText(R.string.reset_remote_notice);
            connectNoticeTv.setVisibility(View.INVISIBLE);
            connectImg.setImageResource(R.mipmap.equipment_image_control_help);
        } else if (searchType == 2) {
            titleView.setText(R.string.connect_help);
            connectTitleTv.setText(R.string.reset_plug);
            connectContentTv.setText(R.string.reset_plug_notice);
            connectNoticeTv.setVisibility(View.INVISIBLE);
            connectImg.setImageResource(R.mipmap.equipment_image_plug_help);
        }
    }

    public void onClickListener(View v) {

    }

    @Override
    public void onClick(View v) {
        // The bundle is created on every click, but only the next button fills and uses it.
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.connect_next_btn:
                data.putInt("SEARCH_DEVICE_TYPE", searchType);
                ((ConnectDeviceActivity) getActivity()).openScanDeviceFg(data);
                break;

            case R.id.connect_notice_tv:
                help();
                break;
            case R.id.back:
                // Finishing the host closes the whole connect flow, not just this fragment.
                getAct().finish();
                break;
        }
    }

    private ConnectDeviceActivity getAct() {
        return (ConnectDeviceActivity) getActivity();
    }
}
