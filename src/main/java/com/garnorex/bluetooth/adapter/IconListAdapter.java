/*
 * Cells are recycled. On each bind the image view gets its current position as its tag. The
 * adapter is the click and long-click listener for every cell, and it turns those events into
 * ClickListener calls carrying the tagged position. Taps made before setClickListener has been
 * called are dropped.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnorex.ble.library.bean.Icon;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.listener.ClickListener;

import java.util.ArrayList;

/**
 * Grid of selectable icons; each cell shows the icon's "on" image and reports taps by position.
 */
public class IconListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private ArrayList<Icon> icons;
    private ClickListener listener;

    public IconListAdapter(Context context, ArrayList<Icon> icons) {
        this.context = context;
        this.icons = icons;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return icons != null ? icons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
            // The cell layout is shared with the device grids; icons have no caption.
            convertView.findViewById(R.id.item_device_name).setVisibility(View.GONE);
            View image = convertView.findViewById(R.id.item_device_image);
            // Listeners are attached only when a cell is created; recycled cells keep them.
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_device_image);
        // The tag is rewritten on every bind, so a recycled cell reports the position it shows
        // now, not the one it was created for.
        image.setTag(position);
        image.setImageResource(icons.get(position).getStatusOn());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The cast unboxes the Integer position set in getView.
        if (listener != null)
            listener.onClicked(v, (int) v.getTag());
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null)
            listener.onLongClicked(v, (int) v.getTag());
        // Always consumed, so a long press is not followed by a click on release.
        return true;
    }
}
