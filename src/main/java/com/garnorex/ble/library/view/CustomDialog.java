/*
 * Builds themed dialogs from layout resources: each constructor sets the content view and writes
 * width, height and gravity into the window's params, and the static factories choose those sizes,
 * mostly as fractions of the screen's pixel size, then fill the layout's views. Text views whose
 * string is empty are usually hidden, a confirm button without a listener gets one that dismisses
 * the dialog, and a cancel row appears only when its listener is non-null. Most factories return
 * the dialog unshown, leaving show() to the caller; createProgressDialog shows it before
 * returning.
 */
package com.garnorex.ble.library.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.ble.library.R;

public class CustomDialog extends Dialog {

	/**
	 * 自定义对话框布局的构造方法
	 */
	protected CustomDialog(Context context, int w, int h, int layout_id) {
		// Changes to the params object from getAttributes take effect only when it is passed back
		// through setAttributes below.
		super(context, R.style.Theme_dialog);
		setContentView(layout_id);
		Window dialogWindow = getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		Resources res = context.getResources();
		res.getDisplayMetrics();
		lp.width = w;
		lp.height = h;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * @param gravity
	 *            对话框的位置
	 */
	protected CustomDialog(Context context, int w, int h, int layout_id,
			int gravity) {
		super(context, R.style.Theme_dialog);
		setContentView(layout_id);
		Window dialogWindow = getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		lp.width = w;
		lp.height = h;
		// Unlike the first constructor, the caller chooses where the window sits, for example
		// Gravity.BOTTOM for the menu dialog.
		lp.gravity = gravity;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * On a 1080 x 1920 pixel screen this gives a 918 x 1056 window (85% of width, 55% of height);
	 * the int casts truncate fractions.
	 */
	public static CustomDialog createBigDialog(Context context, int resourceId) {
		final Resources res = context.getResources();
		DisplayMetrics displaym = res.getDisplayMetrics();
		int w = (int) (displaym.widthPixels * 0.85);
		int h = (int) (displaym.heightPixels * 0.55);
		return new CustomDialog(context, w, h, resourceId);
	}

	/**
	 * Same sizes as createBigDialog.
	 */
	public static CustomDialog createStandardDialog(Context context,
			int resourceId) {
		final Resources res = context.getResources();
		DisplayMetrics displaym = res.getDisplayMetrics();
		int w = (int) (displaym.widthPixels * 0.85);
		int h = (int) (displaym.heightPixels * 0.55);
		return new CustomDialog(context, w, h, resourceId);
	}

	public static CustomDialog createStandardDialog2(Context context,
			int resourceId) {
		final Resources res = context.getResources();
		DisplayMetrics displaym = res.getDisplayMetrics();
		// Both sides use half the screen width, so the window is square, for example 540 x 540 on
		// a 1080-pixel-wide screen.
		int w = (int) (displaym.widthPixels * 0.5);
		return new CustomDialog(context, w, w, resourceId);
	}

	public static CustomDialog createMicroDialog(Context context, int resourceId) {
		final Resources res = context.getResources();
		DisplayMetrics displaym = res.getDisplayMetrics();
		int w = (int) (displaym.widthPixels * 0.85);
		// 40% of the height, so on a 1920-pixel-tall screen the window is 768 pixels high.
		int h = (int) (displaym.heightPixels * 0.4);
		return new CustomDialog(context, w, h, resourceId);
	}

	public static CustomDialog createMenuDialog(Context context, int resourceId) {
		final Resources res = context.getResources();
		DisplayMetrics displaym = res.getDisplayMetrics();
		int w = displaym.widthPixels;
		int h = LayoutParams.WRAP_CONTENT;
		// Full screen width, height from the content, anchored to the bottom through the
		// five-argument constructor.
		return new CustomDialog(context, w, h, resourceId, Gravity.BOTTOM);
	}

	/**
	 * 智能墙提示对话框
	 */
	public static CustomDialog createWallTipsDialog(Context context,
			View.OnClickListener listener) {
		final Resources res = context.getResources();
		final DisplayMetrics displaym = res.getDisplayMetrics();
		int w = (int) (displaym.widthPixels * 0.85);
		int h = LayoutParams.WRAP_CONTENT;
		CustomDialog dialog = new CustomDialog(context, w, h,
				R.layout.dialog_wall_tips);
		// Expects R.layout.dialog_wall_tips to contain dialog_btn; the listener is attached as
		// given and does not dismiss the dialog by itself.
		dialog.findViewById(R.id.dialog_btn).setOnClickListener(listener);
		return dialog;
	}

	public static CustomDialog createErrorDialog(Context context,
			String title, String errorMsg, View.OnClickListener listener) {
		// Empty confirm text keeps the layout's label, and a null cancel listener hides the cancel
		// row.
		return createErrorDialog(context, title, errorMsg, "", listener, "", null);
	}

	public static CustomDialog createErrorDialog(Context context,
			String title, String errorMsg, String conText,
			final View.OnClickListener rListener, String cancelText,
			final View.OnClickListener lListener) {
		// Arguments shift here: title goes to the message parameter, the title slot gets null and
		// errorMsg becomes the second message, so the title text appears in dialog_msg while
		// title_msg is hidden.
		return createErrorDialog(context, title, null, errorMsg, conText,
				rListener, cancelText, lListener);
	}

	/**
	 * message fills dialog_msg, title fills title_msg, secondMessage the second message,
	 * confirmText the confirm button and cancelText the cancel button.
	 */
	public static CustomDialog createErrorDialog(Context context, String message,
			String title, String secondMessage, String confirmText,
			final View.OnClickListener rListener, String cancelText,
			final View.OnClickListener lListener) {
		final Resources res = context.getResources();
		final DisplayMetrics displaym = res.getDisplayMetrics();
		int w = (int) (displaym.widthPixels * 0.85);
		int h = LayoutParams.WRAP_CONTENT;
		final CustomDialog dialog = new CustomDialog(context, w, h,
				R.layout.xlink_net_dialog_view);
		// The image view is always hidden in this variant, unlike in createNetProgressDialog.
		dialog.findViewById(R.id.dialog_img).setVisibility(View.GONE);
		TextView msg_tv = (TextView) dialog.findViewById(R.id.dialog_msg);
		msg_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		if (!TextUtils.isEmpty(message)) {
			msg_tv.setText(message);
		} else {
			msg_tv.setVisibility(View.GONE);
		}
		TextView titleTv = (TextView) dialog.findViewById(R.id.title_msg);
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		} else {
			titleTv.setVisibility(View.GONE);
		}
		TextView errorTv = ((TextView) dialog
				.findViewById(R.id.dialog_seceond_msg));
		// The second message stays visible even when secondMessage is empty or null.
		errorTv.setVisibility(View.VISIBLE);
		errorTv.setText(secondMessage);
		TextView confirmBtn = ((TextView) dialog
				.findViewById(R.id.dialog_confirm));
		if (!TextUtils.isEmpty(confirmText)) {
			confirmBtn.setText(confirmText);
		}
		// Without a listener the confirm button falls back to dismissing the dialog; a supplied
		// listener replaces that, so it must dismiss the dialog itself if needed.
		if (rListener == null) {
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			confirmBtn.setOnClickListener(rListener);
		}
		// The cancel row only appears when a listener is given; without one, cancelText is
		// ignored.
		if (lListener != null) {
			dialog.findViewById(R.id.cancel_layout).setVisibility(View.VISIBLE);
			TextView cancelBtn = ((TextView) dialog
					.findViewById(R.id.dialog_cancel));
			cancelBtn.setText(cancelText);
			cancelBtn.setOnClickListener(lListener);

		} else {
			dialog.findViewById(R.id.cancel_layout).setVisibility(View.GONE);
		}
		return dialog;
	}

	public static CustomDialog createNetProgressDialog(Context context,
			String hintMsg, String buttonText, View.OnClickListener listener) {
		// Passes no image, an empty second message and a null cancel listener, so only the message
		// and the confirm button show.
		return createNetProgressDialog(context, null, hintMsg, "", buttonText,
				listener, "", null);
	}

	public static CustomDialog createNetProgressDialog(Context context,
			Integer imgResId, String message, String secondMessageString,
			String buttonText, final View.OnClickListener listener,
			String cancelString, final View.OnClickListener clistener) {
		final Resources res = context.getResources();
		final DisplayMetrics displaym = res.getDisplayMetrics();
		int w = (int) (displaym.widthPixels * 0.85);
		int h = LayoutParams.WRAP_CONTENT;
		final CustomDialog dialog = new CustomDialog(context, w, h,
				R.layout.xlink_net_dialog_view);
		// The null check comes first because comparing the Integer with 0 unboxes it; 0 is skipped
		// as it is not a valid resource id, leaving the layout's default image.
		if (imgResId != null && imgResId != 0) {
			((ImageView) dialog.findViewById(R.id.dialog_img))
					.setImageResource(imgResId);
		}
		TextView msg_tv = ((TextView) dialog.findViewById(R.id.dialog_msg));

		TextView secondMsg_tv = ((TextView) dialog
				.findViewById(R.id.dialog_seceond_msg));
		if (!TextUtils.isEmpty(secondMessageString)) {
			secondMsg_tv.setVisibility(View.VISIBLE);
			secondMsg_tv.setText(secondMessageString);
		} else
			secondMsg_tv.setVisibility(View.GONE);

		TextView confirmBtn = ((TextView) dialog
				.findViewById(R.id.dialog_confirm));
		if (!TextUtils.isEmpty(buttonText)) {
			confirmBtn.setText(buttonText);
		}
		if (listener == null) {
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			confirmBtn.setOnClickListener(listener);
		}
		if (clistener != null) {
			dialog.findViewById(R.id.cancel_layout).setVisibility(View.VISIBLE);
			TextView cancelBtn = ((TextView) dialog
					.findViewById(R.id.dialog_cancel));
			cancelBtn.setText(cancelString);
			cancelBtn.setOnClickListener(clistener);
		} else {
			dialog.findViewById(R.id.cancel_layout).setVisibility(View.GONE);
		}
		// The back key and outside touches no longer close this dialog, so closing relies on the
		// button listeners or a dismiss() call.
		dialog.setCancelable(false);
		// The message is set unconditionally, even when null or empty.
		msg_tv.setText(message);
		confirmBtn.setText(buttonText);
		return dialog;
	}

	/**
	 * 创建一个自定义的进度条
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题弹出框标题
	 * @param message
	 *            等待提示页面
	 */
	public static Dialog createProgressDialog(Context context, String title,
			String message) {
		// The dialog is shown before it is returned, so callers only need to dismiss it.
		final Resources res = context.getResources();
		DisplayMetrics displaym = res.getDisplayMetrics();
		int w = (int) (displaym.widthPixels * 0.85);
		int h = LayoutParams.WRAP_CONTENT;
		CustomDialog mCustomDialog = new CustomDialog(context, w, h,
				R.layout.dialog_progress);
		TextView tipText = (TextView) mCustomDialog
				.findViewById(R.id.dialog_tips_info);
		tipText.setText(message);
		mCustomDialog.show();
		return mCustomDialog;
	}

	public static CustomDialog createCustomDialog(Context context, String title,
			String message, String canceltext,
			View.OnClickListener cancelListenner, String suretext,
			View.OnClickListener sureListenner) {
		// Both sizes wrap the layout's content, so the window is as large as its views need.
		int w = LayoutParams.WRAP_CONTENT;
		int h = LayoutParams.WRAP_CONTENT;
		final CustomDialog dialog = new CustomDialog(context, w, h,
				R.layout.dialog_stand_layout);
		TextView textView;
		if (TextUtils.isEmpty(title)) {
			dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		} else {
			textView = (TextView) dialog.findViewById(R.id.dialog_title);
			textView.setText(title);
		}

		if (TextUtils.isEmpty(message)) {
			dialog.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
		} else {
			textView = (TextView) dialog.findViewById(R.id.dialog_msg);
			textView.setText(message);
		}

		// Empty cancel or confirm text hides that button together with divider_view, so the
		// divider remains only when both buttons show; a listener is attached only to a shown
		// button.
		if (TextUtils.isEmpty(canceltext)) {
			dialog.findViewById(R.id.dialog_cancel_btn).setVisibility(
					View.GONE);
			dialog.findViewById(R.id.divider_view).setVisibility(View.GONE);
		} else {
			textView = (TextView) dialog.findViewById(R.id.dialog_cancel_btn);
			textView.setText(canceltext);
			textView.setOnClickListener(cancelListenner);
		}

		if (TextUtils.isEmpty(suretext)) {
			dialog.findViewById(R.id.dialog_sure_btn).setVisibility(View.GONE);
			dialog.findViewById(R.id.divider_view).setVisibility(View.GONE);
		} else {
			textView = (TextView) dialog.findViewById(R.id.dialog_sure_btn);
			textView.setText(suretext);
			textView.setOnClickListener(sureListenner);
		}
		return dialog;
	}
	
	/**
	 * Takes string resource ids rather than strings, shows the title and a single confirm button,
	 * hides the message, the cancel button and the divider, and cannot be closed with the back
	 * key.
	 */
	public static CustomDialog createLoginNeedDialog(Context context,int titleRes,
			View.OnClickListener sureListenner,int sureRes) {
		
		int w = LayoutParams.WRAP_CONTENT;
		int h = LayoutParams.WRAP_CONTENT;
		final CustomDialog dialog = new CustomDialog(context, w, h,
				R.layout.dialog_stand_layout);
		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		dialog.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
		titleView.setText(titleRes);
		dialog.findViewById(R.id.dialog_cancel_btn).setVisibility(View.GONE);
		dialog.findViewById(R.id.divider_view).setVisibility(View.GONE);
		TextView sureView = (TextView) dialog.findViewById(R.id.dialog_sure_btn);
		dialog.setCancelable(false);
		sureView.setText(sureRes);
		sureView.setOnClickListener(sureListenner);
		return dialog;
	}
	
	public static CustomDialog createAcceptDialog(Context context, String title,
		String msg1,String msg2, String leftBtnText,
			View.OnClickListener leftListenner, String rightBtnText,
			View.OnClickListener rightListenner) {
		int w = LayoutParams.WRAP_CONTENT;
		int h = LayoutParams.WRAP_CONTENT;
		final CustomDialog dialog = new CustomDialog(context, w, h,
				R.layout.dialog_accept_layout);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		TextView msg1Tv = (TextView) dialog.findViewById(R.id.dialog_msg1);
		TextView msg2Tv = (TextView) dialog.findViewById(R.id.dialog_msg2);
		Button leftBtn = ((Button) dialog.findViewById(R.id.dialog_negative_btn));
		Button rightBtn = ((Button) dialog.findViewById(R.id.dialog_positive_btn));
		// An empty msg1 hides its view, while msg2 and the right button are always filled, even
		// with empty text.
		if (TextUtils.isEmpty(msg1)) {
			msg1Tv.setVisibility(View.GONE);
		}else {
			msg1Tv.setText(msg1);
		}
		msg2Tv.setText(msg2);
		
		
		// An empty left text hides the left button, and its listener is then not attached.
		if (TextUtils.isEmpty(leftBtnText)) {
			leftBtn.setVisibility(View.GONE);
		}else {
			leftBtn.setText(leftBtnText);
			leftBtn.setOnClickListener(leftListenner);
		}
		rightBtn.setText(rightBtnText);
		rightBtn.setOnClickListener(rightListenner);
		
		return dialog;
	}
	
	public static Dialog createProgressDialog(Context context, String message) {
		// Forwards a null title to the three-argument overload.
		return createProgressDialog(context, null, message);
	}

	/**
	 * Density is the display's scale relative to the 160 dpi baseline, which getScreenSize relies
	 * on.
	 */
	private float getDensity(Context context) {
		final Resources res = context.getResources();
		DisplayMetrics displaym = res.getDisplayMetrics();
		return displaym.density;
	}

	private double getw(Context context) {
		final Resources res = context.getResources();
		DisplayMetrics displaym = res.getDisplayMetrics();
		return displaym.widthPixels;
	}

	private double geth(Context context) {
		final Resources res = context.getResources();
		DisplayMetrics displaym = res.getDisplayMetrics();
		return displaym.heightPixels;
	}

	/**
	 * The diagonal in pixels divided by dots per inch (160 times density) gives the diagonal in
	 * inches; for 1080 x 1920 at density 3, 2202.9 / 480 is about 4.59.
	 */
	private double getScreenSize(Context context) {
		return Math.sqrt(Math.pow(this.getw(context), 2)
				+ Math.pow(this.geth(context), 2))
				/ (160.0F * this.getDensity(context));
	}
}
