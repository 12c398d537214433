/*
 * Menu screen whose three options each open ManageShortcutActivity with an integer "EXTRA_DATA"
 * saying which kind was chosen: 1 for room, 2 for scene and 3 for device. The back view closes the
 * screen.
 */
package com.garnorex.bluetooth.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseActivity;

/**
 * 添加快捷方式
 */
public class AddShortCutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shortcut_layout);
		initWidget();
	}

	@Override
	public void initWidget() {
		// Registers this activity as the click listener for the back view and the three option
		// views.
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.add_shortcut_room).setOnClickListener(this);
		findViewById(R.id.add_shortcut_scene).setOnClickListener(this);
		findViewById(R.id.add_shortcut_device).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View view) {
		// Stays null for back and unknown ids, so only the three option cases start an activity.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.add_shortcut_room:
			intent = new Intent(this,ManageShortcutActivity.class);
			// ManageShortcutActivity reads this number to tell which option was chosen, so the
			// values must stay 1, 2 and 3.
			intent.putExtra("EXTRA_DATA", 1);
			break;
		case R.id.add_shortcut_scene:
			intent = new Intent(this, ManageShortcutActivity.class);
			intent.putExtra("EXTRA_DATA", 2);
			break;
		case R.id.add_shortcut_device:
			intent = new Intent(this, ManageShortcutActivity.class);
			intent.putExtra("EXTRA_DATA", 3);
			break;

		default:
			break;
		}
		if (intent!=null) {
			startActivity(intent);
		}
	}
}
