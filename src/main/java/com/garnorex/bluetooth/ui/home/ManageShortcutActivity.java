/*
 * Hosts one shortcut-management fragment, chosen by the int extra "EXTRA_DATA": 1 (also the
 * default when the extra is missing) shows rooms, 2 shows scenes and 3 shows devices. Any other
 * value leaves the activity with only its base layout and no fragment.
 */
package com.garnorex.bluetooth.ui.home;

import android.os.Bundle;

import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;

public class ManageShortcutActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_shortcut);
        int type = getIntent().getIntExtra("EXTRA_DATA", 1);
        switch (type) {
            case 1:
                openRoomShortcutFg();
                break;
            case 2:
                openSceneShortcutFg();
                break;
            case 3:
                openDeviceShortcutFg();
                break;
        }
    }

    private void openRoomShortcutFg() {
        RoomShortcutFragment roomShortcutFragment = new RoomShortcutFragment();
        // The tag passed with each fragment lets the host tell the three fragments apart.
        replaceViewFragment(roomShortcutFragment, "roomShortcutFragment");
    }

    private void openSceneShortcutFg() {
        SceneShortFragment sceneShortFragment = new SceneShortFragment();
        replaceViewFragment(sceneShortFragment, "sceneShortFragment");

    }

    private void openDeviceShortcutFg() {
        DeviceShortcutFragment deviceShortcutFragment = new DeviceShortcutFragment();
        replaceViewFragment(deviceShortcutFragment, "deviceShortcutFragment");

    }
}
