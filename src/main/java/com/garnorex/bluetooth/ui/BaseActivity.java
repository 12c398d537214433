package com.garnorex.bluetooth.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;

/**
 * Base of the plain (non-fragment) screens: every click set with setOnClickListener(this) goes to
 * onClickListener, and the screen registers itself with the application, which uses the current
 * activity for its login dialogs and the activity list for logout.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Becomes true in onDestroy and never goes back to false.
     */
    protected boolean isDestroy;
    private View toast_layout;
    private TextView toast_text;
    private TranslateAnimation mShowAction, mHiddenAction;
    private final Handler handler = new Handler();

    /**
     * Starts the slide-up animation and hides the banner in the same step.
     */
    private Runnable tipsRun = new Runnable() {
        @Override
        public void run() {
            toast_layout.startAnimation(mHiddenAction);
            toast_layout.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAsCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAsCurrentActivity(this);
    }

    /**
     * setCurrentActivity appends to the application's list, so the entry is taken out first and
     * the list holds each live activity once. BaseFragmentActivity registers the same way.
     */
    static void setAsCurrentActivity(Activity activity) {
        BaseApplication.getAllActivity().remove(activity);
        MyApplication.getApp().setCurrentActivity(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Drops a pending hide so tipsRun does not run after the screen is destroyed.
        handler.removeCallbacks(tipsRun);
        // Matching removal for the entry added in onCreate and onResume, so the list holds only
        // live screens.
        BaseApplication.getAllActivity().remove(this);
    }

    /**
     * Subclasses call it themselves after setContentView.
     */
    public void initWidget() {
    }

    @Override
    public void onClick(View v) {
        onClickListener(v);
    }

    public abstract void onClickListener(View v);

    /**
     * Binds the top banner (toast_layout with its text login_tips) of the current layout.
     */
    public void initTopTips() {
        // showTopTips needs this to have run first; until then the banner fields are null.
        toast_layout = findViewById(R.id.toast_layout);
        toast_text = (TextView) findViewById(R.id.login_tips);
        toast_layout.setVisibility(View.GONE);
        // Hide slides from its place up by its own height (Y 0 to -1) over 500 ms; show slides
        // back down from -1 to 0 over 100 ms.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(100);
    }

    /**
     * Slides the banner in with the text and hides it 1.2 s after the last call.
     */
    public void showTopTips(String tips) {
        toast_text.setText(tips);
        // Each call restarts the 1.2 s countdown, so quick tips in a row keep the banner up.
        handler.removeCallbacks(tipsRun);
        // Already showing: only the text changes, with no second slide-in.
        if (toast_layout.getVisibility() != View.VISIBLE) {
            toast_layout.setVisibility(View.VISIBLE);
            toast_layout.startAnimation(mShowAction);
        }
        handler.postDelayed(tipsRun, 1200);
    }

    public void startService(Class<?> cls) {
        startService(new Intent(this, cls));
    }

    public void stopService(Class<?> cls) {
        stopService(new Intent(this, cls));
    }
}
