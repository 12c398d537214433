/*
 * Hosts the room form fragment under a title bar and picks add or edit mode from the launching
 * intent. A Room under "EXTRA_DATA" is handed to the fragment as its arguments and the title reads
 * as editing; otherwise the fragment starts without arguments. Back and done presses are not
 * handled here but passed to whichever fragment is current.
 */
package com.garnorex.bluetooth.ui.room;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Room;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;

/**
 * @描述: 添加房间界面
 */

public class AddRoomActivity extends BaseFragmentActivity implements View.OnClickListener {

    private AddRoomFragment addRoomFg;
    private TextView titleView;
    private TextView titleDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);
        initWidget();
        // A null extra, including a missing one, means a new room is being created.
        Room room = (Room) getIntent().getSerializableExtra("EXTRA_DATA");
        if (room!=null) {
            showEditRoomFg(room);
        } else {
            showAddRoomFg();
        }
    }

    public void showAddRoomFg() {
        titleView.setText(R.string.room_add_title);
        titleDone.setVisibility(View.VISIBLE);
        // The instance is kept in the field, so a later call reuses it instead of building
        // another.
        if (addRoomFg==null) {
            addRoomFg = new AddRoomFragment();
        }
        replaceViewFragment2(addRoomFg, "addRoomFg");
    }

    public void showEditRoomFg(Room room) {
        titleView.setText(R.string.room_edit_title);
        titleDone.setVisibility(View.VISIBLE);
        if (addRoomFg==null) {
            addRoomFg = new AddRoomFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", room);
        // The fragment reads the room back from this bundle when it builds its view.
        addRoomFg.setArguments(bundle);
        replaceViewFragment2(addRoomFg, "addRoomFg");
    }

    private void initWidget() {
        findViewById(R.id.controller_tabbar).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        titleDone = (TextView) findViewById(R.id.done);
        titleDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons delegate to the current fragment cast to BaseFragment, so each fragment
        // shown here must extend it.
        switch (v.getId()) {
            case R.id.back:
                ((BaseFragment) currentViewFr).back();
                break;
            case R.id.done:
                ((BaseFragment) currentViewFr).doneClick(v);
                break;
        }
    }
}
