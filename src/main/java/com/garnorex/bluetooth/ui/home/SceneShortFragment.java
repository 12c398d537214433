/*
 * Lets the user choose which scenes appear as shortcuts on the home screen. getScenes sorts every
 * scene held by SceneManage into a shown list or a hidden list by isShowOnHome, and updateDataSet
 * hands both lists to their adapters, resizes both list views and swaps in an empty view when
 * there are no scenes. The add and delete listeners restart a one-second timer, flip the scene's
 * flag, store it through SceneManage and rebuild the lists, so pushPlace runs once after a burst
 * of changes. initView must run before getScenes, because updateDataSet uses the views and
 * adapters it creates.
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
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.ManageAddShortcutAdapter;
import com.garnorex.bluetooth.adapter.ManageSelectedShortcutAdapter;
import com.garnorex.bluetooth.ui.BaseFragment;

import java.util.ArrayList;

public class SceneShortFragment extends BaseFragment implements View.OnClickListener {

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
     * Scenes not shown on home; getScenes clears and refills this same list object, which the add
     * adapter also received in initView.
     */
    private ArrayList<Scene> listScene = new ArrayList<>();
    private ArrayList<Scene> selectedShortCut = new ArrayList<>();

    /**
     * Called by the selected adapter when a scene is taken off the home screen.
     */
    private ManageSelectedShortcutAdapter.DeleteShortcutListener deleteShortcutListener
            = new ManageSelectedShortcutAdapter.DeleteShortcutListener() {
        @Override
        public void onDeleted(Object object) {
            if (object instanceof Scene) {

                // Removing the pending message before posting restarts the delay. Two changes half
                // a second apart give one pushPlace about a second after the second. The timer is
                // restarted before the flag changes, but the push still runs later on the handler.
                handler.removeMessages(UPDATE_MSG);
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);

                Scene scene = (Scene) object;
                // Unlike the room screen, the scene is only re-added to SceneManage with the new
                // flag, with no remove first.
                scene.setIsShowOnHome(false);
                SceneManage.getInstance().add(scene, false);

                // Re-sorting moves the scene from the selected list to the unselected one.
                getScenes();
            }
        }
    };
    /**
     * Mirror of the delete listener: marks a hidden scene as shown on home, stores it and rebuilds
     * the lists.
     */
    private ManageAddShortcutAdapter.AddShortcutListener addListener = new ManageAddShortcutAdapter.AddShortcutListener() {
        @Override
        public void addShortcut(Object object) {
            if (object instanceof Scene) {

                handler.removeMessages(UPDATE_MSG);
                handler.sendEmptyMessageDelayed(UPDATE_MSG, 1000);

                Scene scene = (Scene) object;
                scene.setIsShowOnHome(true);
                SceneManage.getInstance().add(scene, false);

                getScenes();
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
        titleText.setText(R.string.add_scene);

        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        mUnselectedListView = (ListView) view.findViewById(R.id.manage_shortcut_unselect_listview1);
        emptyView = view.findViewById(R.id.manage_shortcut_empty);
        contentView = view.findViewById(R.id.manage_shortcut_scrollview);

        manage_shortcut_empty_img = (ImageView) view.findViewById(R.id.manage_shortcut_empty_img);
        manage_shortcut_empty_text = (TextView) view.findViewById(R.id.manage_shortcut_empty_text);

        // Both adapters start on the same list objects that getScenes later refills.
        mSelectedAdapter = new ManageSelectedShortcutAdapter(getActivity(), selectedShortCut, isEditAble);
        mSelectedAdapter.setDeleteShortcutListener(deleteShortcutListener);
        mSelectedListView.setAdapter(mSelectedAdapter);
        mAddSelectedAdapter = new ManageAddShortcutAdapter(getActivity(), listScene);
        mAddSelectedAdapter.setAddShortcutListener(addListener);
        mUnselectedListView.setAdapter(mAddSelectedAdapter);
        getScenes();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                getActivity().finish();
                break;
            case R.id.title_bar_right:
                // With no selected scene there is nothing to edit, so the button hides itself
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

    private void getScenes() {
        selectedShortCut.clear();
        listScene.clear();
        // Each scene goes into exactly one of the two lists, in SceneManage's index order.
        for (int i = 0; i < SceneManage.getInstance().size(); i++) {
            if (SceneManage.getInstance().get(i).isShowOnHome()) {
                selectedShortCut.add(SceneManage.getInstance().get(i));
            } else {
                listScene.add(SceneManage.getInstance().get(i));
            }
        }
        updateDataSet();
    }

    private void updateDataSet() {

        mSelectedAdapter.setData(selectedShortCut, isEditAble);
        mAddSelectedAdapter.setData(listScene);
        // Each list view's height is set again from its rows after new data, so a list that grew
        // or shrank is resized.
        XlinkUtils.setListViewHeightBasedOnChildren(mSelectedListView);
        XlinkUtils.setListViewHeightBasedOnChildren(mUnselectedListView);

        // The empty view shows only when both lists are empty, which means SceneManage holds no
        // scenes. One scene in either list shows the content.
        if (selectedShortCut.size() < 1 && listScene.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            manage_shortcut_empty_img.setImageResource(R.mipmap.scene_no_shortcut);
            manage_shortcut_empty_text.setText(R.string.no_scene_info);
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
