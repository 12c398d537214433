/*
 * Shows the notification tree held by NotifyManage in an expandable list whose groups are all
 * opened and cannot be collapsed. While the screen is in the foreground, a receiver reloads the
 * tree whenever the "broadcast_notify_update" action arrives. The done view, labelled with the
 * clear text, deletes every stored notification before reloading the now empty tree. The back view
 * closes the screen.
 */
package com.garnorex.bluetooth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garnorex.ble.library.manage.NotifyManage;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.NotifyListAdapter;

public class NotifyActivity extends BaseActivity {

    private TextView titleView;
    private TextView doneView;


    private ExpandableListView notify_listView;
    private NotifyListAdapter notifyListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_layout);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.msg_notify_title);
        doneView = (TextView) findViewById(R.id.done);
        doneView.setText(R.string.msg_notify_clear);
        doneView.setVisibility(View.VISIBLE);
        doneView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);


        notify_listView = (ExpandableListView) findViewById(R.id.notify_listView);
        notifyListAdapter = new NotifyListAdapter(this, NotifyManage.getIns().getTreeNodes());

        notify_listView.setAdapter(notifyListAdapter);
        // Expanding must follow setAdapter, because the group count comes from the adapter just
        // attached.
        for (int i = 0; i < notifyListAdapter.getGroupCount(); i++) {
            notify_listView.expandGroup(i);
        }
        notify_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView,
                                        View view, int i, long l) {
                //拦截点击，分组保持展开，不可合上
                return true;
            }
        });

        // The filter is built here, before onResume first registers the receiver with it.
        myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("broadcast_notify_update");
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering pairs with the registration in onResume, so broadcasts reach the receiver
        // only between these two calls.
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "broadcast_notify_update")) {
                // isDestroy is not declared in this class; when it is set, the update is dropped
                // instead of touching the adapter.
                if (isDestroy) {
                    return;
                }
                notifyListAdapter.setData(NotifyManage.getIns().getTreeNodes());
            }
        }
    };

    private IntentFilter myIntentFilter;

    @Override
    public void onClickListener(View v) {
        // The clear view is matched by reference and the back view by id.
        if (v == doneView) {
            // The adapter gets a fresh tree from NotifyManage after deleteAll, so the list shows
            // what the store now holds.
            NotifyManage.getIns().deleteAll();
            notifyListAdapter.setData(NotifyManage.getIns().getTreeNodes());
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

}
