/*
 * Draws a static overlay around the framing rect taken from CameraManager and animates a laser
 * line inside it. Nothing is drawn until setCameraManager supplies a manager. drawViewfinder only
 * invalidates the view; each onDraw then schedules the next partial redraw itself, so the laser
 * keeps moving by LASER_STEP pixels every ANIMATION_DELAY milliseconds.
 */
package com.example.caneralib.camera.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.example.caneralib.R;
import com.example.caneralib.camera.CameraManager;

/**
 * Overlay on the camera preview: darkens everything outside the scan frame, outlines the frame
 * and sweeps a laser line down through it.
 */
public final class ViewfinderView extends View {

	/**
	 * Milliseconds between laser frames, about 33 redraws per second.
	 */
	private static final long ANIMATION_DELAY = 30L;
	private static final int LASER_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private final float lineWidth;
	private CameraManager cameraManager;
	/**
	 * Kept between draws so the laser continues from where the previous frame left it.
	 */
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
		// Outline and laser thickness of 2 dp in pixels, for example 6 px at density 3.
		lineWidth = 2 * getResources().getDisplayMetrics().density;
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		// The framing rect is in screen coordinates; move it into this view's.
		int[] location = new int[2];
		getLocationOnScreen(location);
		// Copied before offsetting so the rect cached inside CameraManager keeps its screen
		// coordinates.
		Rect frame = new Rect(cameraManager.getFramingRect());
		frame.offset(-location[0], -location[1]);
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(frameColor);
		canvas.drawRect(frame, paint);

		// Wraps within the frame: with a 675 px frame and offset 672, the next offset is 678 % 675
		// = 3.
		laserOffset = (laserOffset + LASER_STEP) % frame.height();
		paint.setColor(laserColor);
		// Inset by the line width at both ends so the laser stays inside the outline.
		canvas.drawLine(frame.left + lineWidth, frame.top + laserOffset, frame.right - lineWidth, frame.top + laserOffset, paint);
		// Only the frame area is invalidated, so later redraws leave the mask bands untouched.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
