package com.garnorex.bluetooth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.bluetooth.R;

import java.util.ArrayList;

/**
 * Base of the screens that show their pages as fragments in the layout's fragment container.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * The page last shown by replaceViewFragment or replaceViewFragment2.
     */
    protected Fragment currentViewFr;
    /**
     * Pages already added by replaceViewFragment; a commit runs later, so isAdded() is not yet
     * true when the same page is asked for twice in a row.
     */
    private ArrayList<Fragment> addedFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setAsCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.setAsCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matching removal for the entry added in onCreate and onResume.
        BaseApplication.getAllActivity().remove(this);
    }

    /**
     * Adds the page the first time and afterwards only hides the current page and shows this one,
     * so pages keep their state and get onHiddenChanged.
     */
    public void replaceViewFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Asking for the page already current must not hide it.
        if (currentViewFr != null && currentViewFr != fragment) {
            transaction.hide(currentViewFr);
        }
        // The list is never trimmed, so a page stays added for the life of this activity.
        if (addedFragments.contains(fragment)) {
            transaction.show(fragment);
        } else {
            addedFragments.add(fragment);
            transaction.add(R.id.fragment_container, fragment, tag);
        }
        // Lets the switch run after onSaveInstanceState without throwing; that change may be lost
        // if the state is restored.
        transaction.commitAllowingStateLoss();
        // Set at once even though the commit runs later, so the next call hides the right page.
        currentViewFr = fragment;
    }

    /**
     * Replaces the container's page without a back stack. The old page is removed, so callers may
     * set new arguments on it before showing it again. Asking again for the page on screen does
     * nothing: the support library's replace would remove it and add it back without its
     * container (RadioGroup.check reports a tab more than once).
     */
    public void replaceViewFragment2(Fragment fragment, String tag) {
        if (fragment == currentViewFr) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commitAllowingStateLoss();
        currentViewFr = fragment;
    }

    public void back() {
        finish();
    }

    /**
     * Shows or hides the "connection lost" bar of layouts that have one.
     */
    public void setLostConnectLayoutVisible(boolean visible) {
        // Layouts without the bar give null, and the call then does nothing.
        View lostConnectLayout = findViewById(R.id.lost_connect_layout);
        if (lostConnectLayout != null) {
            lostConnectLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
