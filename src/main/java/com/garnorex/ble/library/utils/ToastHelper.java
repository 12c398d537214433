/*
 * Shows a short text banner by adding a view straight to the WindowManager instead of using the
 * platform toast, then removes it after a delay. The static makeText factories create an instance
 * and chain setDuration and setContent, and all but the resource-string overload then call show().
 * show() builds the default TextView on first use, detaches any attached copy, adds the view with
 * the params prepared in init(), and posts timerRunnable on a Handler, which calls removeView()
 * when the duration runs out.
 */
package com.garnorex.ble.library.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.R;

public class ToastHelper {
	private String mToastContent = "";
	private int duration = 0;
	private static final int DURING_TIME = 2500;
	private Handler mHandler;
	private Context mContext;
	private WindowManager mWindowManager;
	private View toastView;
	private WindowManager.LayoutParams mWindowParams;
	private int animStyleId = R.style.PopToast;

	/**
	 * Prefers the application context so the window service is not tied to an activity, falling
	 * back to the given context when getApplicationContext returns null.
	 */
	private ToastHelper(Context context) {
		Context tmpCtx = context.getApplicationContext();
		if (tmpCtx == null)
			tmpCtx = context;
		mContext = tmpCtx;
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		init();
	}

	/**
	 * Builds the params once per instance: a full-width, non-touchable, non-focusable banner at
	 * the top, with its height taken from XlinkUtils.applyDimension for 50 dip.
	 */
	private void init() { // init layout params
		mWindowParams = new LayoutParams();
		mWindowParams.flags = LayoutParams.FLAG_NOT_TOUCHABLE
				| LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWindowParams.width = LayoutParams.MATCH_PARENT;
		mWindowParams.height = (int) XlinkUtils.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50.0F);
		mWindowParams.gravity = Gravity.TOP;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.type = LayoutParams.TYPE_TOAST;
		mWindowParams.setTitle("ToastHelper");
		mWindowParams.packageName = mContext.getPackageName();
		mWindowParams.windowAnimations = animStyleId;
		mWindowParams.y = 0;
	}

	/**
	 * mToastContent is read only here, so calling setContent after the view has been built does
	 * not change the text of the cached view.
	 */
	private View getDefaultToastView() {
		TextView defaultView = new TextView(mContext);
		defaultView.setTextSize(18);
		defaultView.setText(mToastContent);
		defaultView.setFocusable(false);
		defaultView.setClickable(false);
		defaultView.setGravity(Gravity.CENTER);
		defaultView.setFocusableInTouchMode(false);
		defaultView.setTextColor(0xFFFFFFFF);
		defaultView.setBackgroundColor(0xF0FF9920);
		return defaultView;
	}

	public void show() {
		if (toastView == null)
			toastView = getDefaultToastView();
		mWindowParams.gravity = Gravity.getAbsoluteGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				toastView.getLayoutDirection());
		// Detaching first means addView is not called on a view that still has a parent when
		// show() runs twice, and it also cancels the pending removal.
		removeView();
		mWindowManager.addView(toastView, mWindowParams);
		if (mHandler == null) {
			mHandler = new Handler();
		}
		// With the default duration of 0 the removal is posted with no delay.
		mHandler.postDelayed(timerRunnable, duration);

	}

	public void removeView() {
		if (toastView != null && toastView.getParent() != null) {
			mWindowManager.removeView(toastView);
			mHandler.removeCallbacks(timerRunnable);
		}
	}

	private final Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			removeView();
		}
	};

	public static ToastHelper makeText(Context context, String toastContent) {
		ToastHelper toast = new ToastHelper(context);
		toast.setDuration(DURING_TIME).setContent(toastContent).show();
		return toast;
	}

	public static ToastHelper makeText(String toastContent) {
		ToastHelper toast = new ToastHelper(BaseApplication.getApp().getCurrentActivity());
		toast.setDuration(DURING_TIME).setContent(toastContent).show();
		return toast;
	}
	
	public static ToastHelper makeText(String toastContent,int timeLength) {
		ToastHelper toast = new ToastHelper(BaseApplication.getApp().getCurrentActivity());
		toast.setDuration(timeLength).setContent(toastContent).show();
		return toast;
	}

	/**
	 * This overload only prepares the toast; the caller must call show(), which then removes it
	 * after 1200 ms.
	 */
	public static ToastHelper makeText(Context context, int resString) {
		ToastHelper toast = new ToastHelper(context);
		toast.setDuration(1200)
				.setContent(context.getString(resString));
		return toast;
	}

	public ToastHelper setContent(String content) {
		mToastContent = content;
		return this;
	}

	public ToastHelper setDuration(int dur) {
		duration = dur;
		return this;
	}

	public ToastHelper setAnimation(int animId) {
		animStyleId = animId;
		// init() already copied the old style id into the params, so they must be updated here too
		// or the new animation would be ignored.
		mWindowParams.windowAnimations = animStyleId;
		return this;
	}

	public ToastHelper setView(View toastCustomView) {
		this.toastView = toastCustomView;
		return this;
	}
}
