/*
 * Builds a title bar entirely in code. Inside this FrameLayout, a RelativeLayout root holds a left
 * LinearLayout strip, a centred single-line title TextView and a right LinearLayout strip. Every
 * constructor runs init first, and every other method depends on the child fields that init
 * creates. Methods that add to the left or right strip insert a non-clickable icon or text and set
 * the click listener on the whole strip. Title-side buttons and views are placed to the right of
 * the title through its id.
 */
package com.example.caneralib.camera.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.caneralib.R;
import com.example.caneralib.camera.utils.Utils;

public class MyTitleBar extends FrameLayout {

	/**
	 * These ids let RelativeLayout rules refer to sibling views. Only TITLE_ID is used as an
	 * anchor, in addTitleButton and addTitleView.
	 */
	private static final int ROOT_ID = 1;
	private static final int TITLE_ID = 2;
	private static final int LEFT_ID = 3;
	private static final int RIGHT_ID = 4;

	private TextView titleView;

	private LinearLayout leftLayout;

	private LinearLayout rightLayout;

	private Context mContext;

	private ViewGroup rootLayout;

	public MyTitleBar(Context context) {
		super(context);
		init(context);
	}

	public MyTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		rootLayout = new RelativeLayout(mContext);
		rootLayout.setId(ROOT_ID);
		// The colour goes on the root, not on this frame, matching the setBackgroundColor override
		// below.
		rootLayout.setBackgroundColor(getResources().getColor(R.color.cl_main));
		// The bar's height is fixed at 50dp, whatever height this view itself is given, and its
		// width fills the parent.
		FrameLayout.LayoutParams titleLayoutLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				Utils.dip2px(mContext, 50f));
		addView(rootLayout, titleLayoutLp);
		
		// 增加左侧布局
		leftLayout = new LinearLayout(mContext);
		leftLayout.setId(LEFT_ID);
		RelativeLayout.LayoutParams leftLayoutLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		leftLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The left strip gets 10dp horizontal padding, while the right strip below gets 5dp.
		leftLayout.setPadding(Utils.dip2px(mContext, 10f), 0,
				Utils.dip2px(mContext, 10f), 0);
		rootLayout.addView(leftLayout, leftLayoutLp);
		
		// 增加标题
		titleView = new TextView(mContext);
		titleView.setId(TITLE_ID);
		RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		textViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// The title is capped at 250dp and ends with an ellipsis, so a long title stays on one
		// line instead of wrapping.
		titleView.setMaxWidth(Utils.dip2px(mContext, 250f));
		titleView.setSingleLine(true);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setPadding(Utils.dip2px(mContext, 10f),
				Utils.dip2px(mContext, 10f), Utils.dip2px(mContext, 10f),
				Utils.dip2px(mContext, 10f));
		rootLayout.addView(titleView, textViewLp);
		
		// 增加右侧布局
		rightLayout = new LinearLayout(mContext);
		rightLayout.setId(RIGHT_ID);
		RelativeLayout.LayoutParams rightLayoutLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		rightLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		rightLayout.setPadding(Utils.dip2px(mContext, 5f), 0,
				Utils.dip2px(mContext, 5f), 0);
		rootLayout.addView(rightLayout, rightLayoutLp);

	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(CharSequence text) {
		titleView.setText(text);
	}

	/**
	 * This is redirected to rootLayout, so a call replaces the cl_main default on the visible 50dp
	 * bar.
	 */
	@Override
	public void setBackgroundColor(int color) {
		rootLayout.setBackgroundColor(color);
	}
	
	public void setOnTitleClickListener(OnClickListener l) {
		titleView.setOnClickListener(l);
	}

	public ImageView addTitleButton(int drawableId, OnClickListener l) {
		return addTitleButton(getResources().getDrawable(drawableId), l);
	}

	public ImageView addTitleButton(Drawable drawable, OnClickListener l) {
		ImageView button = new ImageView(mContext);
		button.setImageDrawable(drawable);
		button.setOnClickListener(l);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each button added here anchors to the title rather than to earlier buttons, so buttons
		// from repeated calls share the same position.
		layoutParams.addRule(RelativeLayout.RIGHT_OF, TITLE_ID);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rootLayout.addView(button, layoutParams);
		return button;
	}
	
	public void addTitleView(View child) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.RIGHT_OF, TITLE_ID);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rootLayout.addView(child, layoutParams);
	}
	
	// 左侧按钮
	public ImageView addLeftButton(int drawableId, OnClickListener l) {
		return addLeftButton(getResources().getDrawable(drawableId), l);
	}

	public ImageView addLeftButton(Drawable drawable, OnClickListener l) {
		ImageView button = new ImageView(mContext);
		button.setImageDrawable(drawable);
		// The icon is not clickable, so taps reach leftLayout. Its single listener covers the
		// whole strip, and each later call replaces it, so all left icons share the listener from
		// the last call.
		button.setClickable(false);
		leftLayout.setOnClickListener(l);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftLayout.addView(button, layoutParams);
		return button;
	}

	// 右侧按钮
	public ImageView addRightButton(int drawableId, OnClickListener l) {
		return addRightButton(getResources().getDrawable(drawableId), l);
	}

	public ImageView addRightButton(Drawable drawable, OnClickListener l) {
		ImageView button = new ImageView(mContext);
		button.setImageDrawable(drawable);
		button.setClickable(false);
		// As on the left, this listener covers the whole right strip, and any later right-side add
		// call replaces it.
		rightLayout.setOnClickListener(l);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.CENTER;
		// Index 0 inserts at the front of the strip. For example, adding A and then B shows B to
		// the left of A.
		rightLayout.addView(button, 0, layoutParams);
		return button;
	}
	
	public void addRightView(View child) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				Utils.dip2px(mContext, 60), Utils.dip2px(mContext, 44));
		rightLayout.addView(child, 0, layoutParams);
	}
	
	public ImageView addRightProgress() {
		ImageView view = new ImageView(getContext());
		view.setImageBitmap(Utils.getImageFromAssetsFile(mContext, "common_title_refresh.png"));
		addRightView(view);
		// addRightView has already attached LinearLayout.LayoutParams, so the cast holds. Editing
		// those same params shrinks the 60x44dp slot to 30x30dp with a 13dp right margin.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParams.rightMargin = Utils.dip2px(mContext, 13);
		layoutParams.width = Utils.dip2px(mContext, 30);
		layoutParams.height = Utils.dip2px(mContext, 30);
		return view;
	}
	
	public  TextView addRightTextButton(CharSequence text, OnClickListener l) {
		// A Button is used, but its background is cleared and it is made non-clickable. It
		// therefore shows only as text, and taps go to the right strip's listener.
		TextView button = new Button(mContext);
		rightLayout.setOnClickListener(l);
		button.setText(text);
		button.setBackgroundDrawable(null);
		button.setGravity(Gravity.CENTER);
		button.setClickable(false);
		button.setTextColor(getResources().getColor(R.color.white));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		
		layoutParams.gravity=Gravity.CENTER;
		rightLayout.addView(button, 0, layoutParams);
		return button;
	}
	/**
	 * The back icon goes through addLeftButton, so it shares the left strip's single listener.
	 */
	public ImageView addBackButton(OnClickListener l) {
		return addLeftButton(getResources().getDrawable(R.drawable.back), l);
	}
}
