/*
 * Feeds a three-row account settings list: the account name, the nickname, and a change-password
 * entry. Each row reads its values from shared preferences when it is drawn, not from the list
 * passed in. getView builds the rows by position and sets the arrow and divider for each row.
 */
package com.garnorex.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;

import java.util.ArrayList;

public class AccountManageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<?> data;

    public AccountManageAdapter(Context mContext, ArrayList<?> data) {
        this.mContext = mContext;
        this.data = data;
    }

    /**
     * Only triggers a redraw, so the rows re-read the stored username and nickname.
     */
    public void setData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is fixed at three whatever the data list holds, matching the positions 0
        // to 2 that getView handles.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given, so each branch below resets the
        // arrow, divider and texts that a reused view still carries.
        if (contentView == null)
            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_account_manage, null);
        TextView leftTxtview = XlinkUtils.getAdapterView(contentView, R.id.manage_account_left_text);
        TextView rightTxtview = XlinkUtils.getAdapterView(contentView, R.id.manage_account_right_text);

        View arrowView = XlinkUtils.getAdapterView(contentView, R.id.manage_account_rightview);

        View divView = XlinkUtils.getAdapterView(contentView, R.id.manage_account_line);


        if (position == 0) {
            arrowView.setVisibility(View.GONE);
            divView.setVisibility(View.VISIBLE);
            leftTxtview.setText(R.string.account_account);
            rightTxtview.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
            rightTxtview.setTextColor(0xffc0c0c0);
        } else if (position == 1) {

            arrowView.setVisibility(View.VISIBLE);
            divView.setVisibility(View.VISIBLE);
            leftTxtview.setText(R.string.account_name);
            rightTxtview.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
            rightTxtview.setTextColor(0xff4fa2e6);
        } else if (position == 2) {
            arrowView.setVisibility(View.VISIBLE);
            divView.setVisibility(View.GONE);
            // Cleared explicitly so a recycled view does not keep the username or nickname of
            // another row.
            rightTxtview.setText("");
            leftTxtview.setText(R.string.account_change_password);
        }
        return contentView;
    }

}
