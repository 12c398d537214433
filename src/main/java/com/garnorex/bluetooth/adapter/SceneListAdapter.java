/*
 * Supplies the rows of an adapter view from the scenes held in a SceneManage, and may add one
 * trailing "add" row. getCount decides whether that extra row exists, using the current home's
 * owner and the stored login username. getView fills each row from the scene at its position. At
 * position scenes.size(), or when there are no scenes, it shows an empty name and the add icon
 * instead. Clicks on a row or its image, and long clicks on the image, go to the ClickListener
 * given to setClickListener, with the position read from the image's tag.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.Icon;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.manage.IconManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.listener.ClickListener;

/**
 * 场景列表适配器
 */
public class SceneListAdapter extends BaseAdapter implements ClickListener {
	private Context context;// 运行上下文
	private SceneManage scenes;// 场景列表
	/**
	 * When false, getCount counts only the scenes and never includes the add row.
	 */
	private boolean isAdd;//是否加上添加子项

	/**
	 * Stays null until setClickListener is called; while null, every click and long click handler
	 * does nothing.
	 */
	private ClickListener listener;

	public SceneListAdapter(Context context, SceneManage scenes, boolean isAdd) {
		this.context = context;
		this.scenes = scenes;
		this.isAdd = isAdd;
	}

	/**
	 * Replaces the scene source and redraws the rows, so getCount and getView read the new
	 * SceneManage from then on.
	 */
	public void setScenes(SceneManage scene) {
		scenes = scene;
		notifyDataSetChanged();
	};
	@Override
	public int getCount() {
		// With isAdd set, the add row counts only when the current home's owner equals the login
		// username, ignoring case, or when there is no current home and no username is stored.
		// Example: owner "alice", login "Alice" and 3 scenes gives 4 rows, the last being the add
		// row at position 3.
		int size = 0;
		if(isAdd){
			HomeEntity current = MyApplication.getApp().getCurrentHome();
			if(current != null){
				size = current.getOwner().equalsIgnoreCase(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)) ? 1 : 0;
			}else {
				size = TextUtils.isEmpty( SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME))? 1 : 0;
			}
			if (scenes != null)
				size += scenes.size();
		}else {
			size = (scenes != null) ? scenes.size() : 0;
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns nothing, so callers must look up the scene by position in their own SceneManage.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_device_list, null);
			mViewHolder.image = (ImageView) convertView
					.findViewById(R.id.item_device_image);
			mViewHolder.text_name = (TextView) convertView
					.findViewById(R.id.item_device_name);
			// The row handler reads the ViewHolder from the row's tag and the position from the
			// image's tag. The Integer cast sits inside the try, so a failing cast is printed
			// instead of thrown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null && v.getTag() != null)
						try {
							listener.onClicked(v,
									(Integer) ((ViewHolder) v.getTag()).image.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
			mViewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null && v.getTag() != null)
						try {
							listener.onClicked(v,
									(Integer) v.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
			mViewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null && v.getTag() != null)
						try {
							return listener.onLongClicked(v,
									(Integer) v.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}
					return false;
				}
			});
			// This holder tag is what the row click handler and the recycled-view branch below
			// both read back.
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		// Only the image carries the position tag; the row's tag is its ViewHolder, so a click on the
		// row, a click on the image and a long click on the image all report this position.
		mViewHolder.image.setTag(position);
		// Position scenes.size() is the add row, one past the last scene. With a null or empty
		// SceneManage, every row gets the add icon.
		if(scenes!=null && scenes.size()>0) {
			if (position != scenes.size()) {
				Scene scene = scenes.get(position);
				// The icon is resolved by name through IconManage, and the scene's enable flag
				// picks its on or off image resource.
				Icon icon = IconManage.getInstance().getIconByName(scene.getIcon().getName(),scene);
				mViewHolder.image.setImageResource(scene.isEnable() ? icon
						.getStatusOn() : icon.getStatusOff());
				mViewHolder.text_name.setText(scene.getName());
			} else {
				mViewHolder.text_name.setText("");
				mViewHolder.image.setImageResource(R.mipmap.room_add);
			}
		}else {
			mViewHolder.text_name.setText("");
			mViewHolder.image.setImageResource(R.mipmap.room_add);
		}
		return convertView;
	}

	/**
	 * These are empty ClickListener callbacks; clicks are sent to the listener field, not handled
	 * here.
	 */
	@Override
	public void onClicked(View v, int index) {

	}

	@Override
	public boolean onLongClicked(View v, int index) {
		return false;
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	public final class ViewHolder {
		public TextView text_name;
		public ImageView image;
	}
}
