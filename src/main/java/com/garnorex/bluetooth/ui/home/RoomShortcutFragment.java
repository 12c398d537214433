/*
 * Lets the user choose which rooms appear as shortcuts on the home screen. getRooms sorts every
 * room held by RoomManage into a shown list or a hidden list by isShowOnHome, and updateDataSet
 * hands both lists to their adapters, resizes both list views and swaps in an empty view when
 * there are no rooms. The add and delete listeners flip a room's flag, rebuild the lists and
 * restart a one-second timer on the handler, so pushPlace runs once after a burst of changes.
 * initView must run before getRooms, because updateDataSet uses the views and adapters that
 * initView creates.
 */
package com.garnorex.bluetooth.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.ManageAddShortcutAdapter;
import com.garnorex.bluetooth.adapter.ManageSelectedShortcutAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;

import java.util.ArrayList;

public class RoomShortcutFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTitleBarRightView;
    private View emptyView, contentView;
    private ListView mSelectedListView, mUnselectedListView;
    private ManageSelectedShortcutAdapter mSelectedAdapter;
    private ManageAddShortcutAdapter mAddSelectedAdapter;
    private ImageView manage_shortcut_empty_img;
    private TextView manage_shortcut_empty_text;
    /**
     * Edit mode for the selected-shortcut adapter, flipped by the title-bar button and passed
     * again on every updateDataSet.
     */
    private boolean isEditAble = false;

    /**
     * Rooms not shown on home; getRooms clears and refills this same list object, which the add
     * adapter also received in initView.
     */
    private ArrayList<Room> listRooms = new ArrayList<>();
    private ArrayList<Room> selectedShortCut = new ArrayList<>();

    /**
     * Called by the selected adapter when a room is taken off the home screen.
     */
    private ManageSelectedShortcutAdapter.DeleteShortcutListener deleteShortcutListener
            = new ManageSelectedShortcutAdapter.DeleteShortcutListener() {
        @Override
        public void onDeleted(Object object) {
            if (object instanceof Room) {
                Room room = (Room) object;
                // The room is removed from RoomManage, its flag is cleared, and it is added back,
                // so the manager holds it with the new flag before the lists are rebuilt.
                RoomManage.getInstance().remove(room);
                room.setIsShowOnHome(false);
                RoomManage.getInstance().add(room);

                // Re-sorting moves the room from the selected list to the unselected one.
                getRooms();

                // Removing the pending message before posting restarts the delay. Three deletions
                // 300 ms apart give one pushPlace about a second after the third.
                handler.removeMessages(UPDATE_MSG);
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
            }
        }
    };
    /**
     * Mirror of the delete listener: marks a hidden room as shown on home, rebuilds both lists and
     * restarts the same timer.
     */
    private ManageAddShortcutAdapter.AddShortcutListener addListener = new ManageAddShortcutAdapter.AddShortcutListener() {
        @Override
        public void addShortcut(Object object) {
            if (object instanceof Room) {
                Room room = (Room) object;
                RoomManage.getInstance().remove(room);
                room.setIsShowOnHome(true);
                RoomManage.getInstance().add(room);

                getRooms();

                handler.removeMessages(UPDATE_MSG);
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so it is not attached to a container here.
        return inflater.inflate(R.layout.shortcut_manage_layout, null);
    }


    @Override
    protected void initView(View view) {
        mTitleBarRightView = (TextView) view.findViewById(R.id.title_bar_right);
        mTitleBarRightView.setOnClickListener(this);
        view.findViewById(R.id.title_back).setOnClickListener(this);
        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText(R.string.add_room);

        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        mUnselectedListView = (ListView) view.findViewById(R.id.manage_shortcut_unselect_listview1);
        emptyView = view.findViewById(R.id.manage_shortcut_empty);
        contentView = view.findViewById(R.id.manage_shortcut_scrollview);

        manage_shortcut_empty_img = (ImageView) view.findViewById(R.id.manage_shortcut_empty_img);
        manage_shortcut_empty_text = (TextView) view.findViewById(R.id.manage_shortcut_empty_text);

        // Both adapters start on the same list objects that getRooms later refills.
        mSelectedAdapter = new ManageSelectedShortcutAdapter(getActivity(), selectedShortCut, isEditAble);
        mSelectedAdapter.setDeleteShortcutListener(deleteShortcutListener);
        mSelectedListView.setAdapter(mSelectedAdapter);
        mAddSelectedAdapter = new ManageAddShortcutAdapter(getActivity(), listRooms);
        mAddSelectedAdapter.setAddShortcutListener(addListener);
        mUnselectedListView.setAdapter(mAddSelectedAdapter);

        getRooms();

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                getActivity().finish();
                break;
            case R.id.title_bar_right:
                // With no selected room there is nothing to edit, so the button hides itself
                // instead of toggling. This class never shows it again.
                if (selectedShortCut.size() < 1) {
                    mTitleBarRightView.setVisibility(View.GONE);
                } else {
                    // The label reads OK while editing and Edit otherwise. updateDataSet then
                    // passes the new mode to the selected adapter.
                    isEditAble = !isEditAble;
                    if (isEditAble) {
                        mTitleBarRightView.setText(R.string.my_homepage_ok);
                    } else {
                        mTitleBarRightView.setText(R.string.my_homepage_edit);
                    }
                    updateDataSet();
                }
                break;
        }
    }

    private void getRooms() {
        selectedShortCut.clear();
        listRooms.clear();
        // Each room goes into exactly one of the two lists, in RoomManage's index order.
        for (int i = 0; i < RoomManage.getInstance().size(); i++) {
            if (RoomManage.getInstance().get(i).isShowOnHome()) {
                selectedShortCut.add(RoomManage.getInstance().get(i));
            } else {
                listRooms.add(RoomManage.getInstance().get(i));
            }
        }
        updateDataSet();
    }

    private void updateDataSet() {
        mSelectedAdapter.setData(selectedShortCut, isEditAble);
        mAddSelectedAdapter.setData(listRooms);
        // Each list view's height is set again from its rows after new data, so a list that grew
        // or shrank is resized.
        XlinkUtils.setListViewHeightBasedOnChildren(mSelectedListView);
        XlinkUtils.setListViewHeightBasedOnChildren(mUnselectedListView);


        // The empty view shows only when both lists are empty, which means RoomManage holds no
        // rooms. One room in either list shows the content.
        if (selectedShortCut.size() < 1 && listRooms.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            manage_shortcut_empty_img.setImageResource(R.mipmap.room_no_shortcut);
            manage_shortcut_empty_text.setText(R.string.no_room_info);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message code shared by both listeners and the handler.
     */
    private final int UPDATE_MSG = 100;
    // Pushes the place once, a second after the last shortcut change.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only UPDATE_MSG triggers pushPlace; any other message code is ignored.
            switch (msg.what) {
                case UPDATE_MSG:
                    PlaceBean.Instance().pushPlace();
                    break;
            }
        }
    };
}
