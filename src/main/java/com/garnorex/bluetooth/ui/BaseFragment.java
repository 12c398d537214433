package com.garnorex.bluetooth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the pages. initView and then initData run once per instance, as soon as the first view
 * exists; pages keep their inflated view, so a page shown again keeps its bound widgets.
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;
    private boolean isInitialized;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set on every view creation; findViewById returns null-backed calls before the first
        // onViewCreated.
        rootView = view;
        // Kept per instance, so a view created again does not bind widgets or load data a second
        // time.
        if (!isInitialized) {
            isInitialized = true;
            initView(view);
            initData();
        }
    }

    protected abstract void initView(View view);

    protected abstract void initData();

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Back key or title-bar back; pages navigate first and then call this, so it does nothing.
     */
    public boolean back() {
        return false;
    }

    /**
     * Title-bar "done" / right button.
     */
    public void doneClick(View v) {
    }

    /**
     * Called by the host when device states change.
     */
    public void deviceUpdateView() {
    }

    protected void openActivity(Class<?> cls, Bundle extras) {
        // Callers pass a Bundle even when empty, as selectIcon does.
        startActivity(new Intent(getActivity(), cls).putExtras(extras));
    }

    protected void openActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }
}
