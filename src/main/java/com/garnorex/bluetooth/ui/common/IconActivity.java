/*
 * Shows a grid of icons and reports the one the user picks. The string extra "EXTRA_DATA" chooses
 * the list: "remote" loads the remote icons from IconManage, and any other value loads the device
 * icons. A tap or long press passes the icon at that position to the static listener, if one is
 * set, and then closes the screen.
 */
package com.garnorex.bluetooth.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.IconListAdapter;
import com.garnorex.bluetooth.listener.ClickListener;
import com.garnorex.bluetooth.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 选择图标页面
 */
public class IconActivity extends BaseActivity {
	/**
	 * Callback that receives the Icon at the position the user tapped.
	 */
	public interface SelectedIconListener{
		public void selected(Icon icon);
	}
	/**
	 * Static, so the caller assigns it before starting this screen. It is not cleared here, so it
	 * stays set after the screen closes.
	 */
	public static SelectedIconListener listener;
	private GridView gridView;
	private ArrayList<Icon> icons;
	private IconListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icon_layout);

		((TextView) findViewById(R.id.title)).setText(R.string.select_icon);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.icon_grid_view);
		initView();
	}

	@Override
	public void initWidget() {

	}

	@Override
	public void onClickListener(View v) {

	}

	/**
	 * The check is written as "remote".equals(type), so a missing extra (null) does not throw and
	 * falls through to the device icons.
	 */
	protected void initView(){
		String type = getIntent().getStringExtra("EXTRA_DATA");

		if ("remote".equals(type)) {
			icons = IconManage.getInstance().getRemoteIcons();
		}else {
			icons  = IconManage.getInstance().getDeviceIcons();
		}


		adapter = new IconListAdapter(this, icons);
		gridView.setAdapter(adapter);
		adapter.setClickListener(new ClickListener() {
			@Override
			public void onClicked(View v, int position) {
				if (listener != null) {
					// The position indexes icons, the same list given to the adapter, so it names
					// the tapped cell.
					listener.selected(icons.get(position));
				}
				IconActivity.this.finish();
			}

			@Override
			public boolean onLongClicked(View v, int position) {
				// A long press is handled exactly like a tap.
				onClicked(v, position);
				return false;
			}
		});
	}
}
