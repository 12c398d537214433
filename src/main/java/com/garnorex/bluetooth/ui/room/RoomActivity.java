/*
 * Shows one room passed in the launching intent, first through RoomFragment with the room in its
 * arguments, and can switch to RoomControlFragment for the same room. The title bar shows the room
 * name. Its more button is hidden when a current home exists whose owner differs, ignoring case,
 * from the stored login username. Back, more and done presses are forwarded to the current
 * fragment.
 */
package com.garnorex.bluetooth.ui.room;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;

/**
 * @描述: 房间界面
 */

public class RoomActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RoomFragment roomFg;
    public TextView titleView;
    private TextView titleDone;
    private RoomControlFragment roomControlFragment;
    /**
     * Public so fragments can read the room; showCtrlRoomFg also uses it for the title.
     */
    public Room room;
    private ImageView titleMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);
        initWidget();
        room = (Room) getIntent().getSerializableExtra("EXTRA_DATA");
        if (room!=null) {
            showRoomFg(room);
        } else {
            // Without a room there is nothing to show, so the activity closes at once.
            finish();
        }
    }

    public void setTitle(String str) {
        titleView.setText(str);
    }

    public void showRoomFg(Room room) {
        Log.e("test", "room.name = " + room.name + "  roomID = " + room.roomId);
        titleView.setText(room.name);
        titleDone.setVisibility(View.GONE);
        titleMore.setVisibility(View.VISIBLE);
        titleMore.setImageResource(R.mipmap.more);
        if (roomFg==null) {
            roomFg = new RoomFragment();
        }
        HomeEntity mCurrentHome = MyApplication.getApp().getCurrentHome();

        // A null current home leaves the more button shown.
        if (mCurrentHome != null && !mCurrentHome.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))){
            titleMore.setVisibility(View.GONE);
        }


        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", room);
        // The same fragment instance is reused across calls, and its arguments are replaced with
        // the given room each time.
        roomFg.setArguments(bundle);
        replaceViewFragment2(roomFg, "roomFg");
    }

    public void showCtrlRoomFg() {
        titleView.setText(room.name);
        titleDone.setVisibility(View.GONE);
        // INVISIBLE keeps the button's space in the title bar, unlike GONE.
        titleMore.setVisibility(View.INVISIBLE);
        if (roomControlFragment ==null) {
            roomControlFragment = new RoomControlFragment();
        }
        replaceViewFragment2(roomControlFragment, "roomControlFragment");
    }

    private void initWidget() {
        findViewById(R.id.controller_tabbar).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        titleDone = (TextView) findViewById(R.id.done);
        titleMore = (ImageView) findViewById(R.id.setting);
        titleDone.setOnClickListener(this);
        titleMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((BaseFragment) currentViewFr).back();
                break;
            // The more button and the done text both go to doneClick, which receives the clicked
            // view.
            case R.id.setting:
            case R.id.done:
                ((BaseFragment) currentViewFr).doneClick(v);
                break;
        }
    }
}
