package com.example.caneralib.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Owns the back camera for the scanner: opens and releases it, runs the preview and hands single
 * preview frames to a handler for decoding.
 */
public class CameraManager {

	private final Context context;
	/**
	 * Null whenever the driver is closed; openDriver reuses a camera that is already open instead
	 * of opening it again.
	 */
	private Camera camera;
	private Point previewSize;
	private boolean previewing;
	private Rect framingRect;
	private Handler previewHandler;
	private int previewMessage;

	/**
	 * One-shot: the frame goes to the handler last requested, and later frames are dropped until
	 * the next request.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Read once into a local and the field cleared before sending, so each request yields
			// at most one message.
			Handler handler = previewHandler;
			if (handler != null) {
				previewHandler = null;
				handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
			}
		}
	};

	public CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
		}
		camera.setPreviewDisplay(holder);
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// Back cameras are mounted at 90 degrees to the natural (portrait) orientation.
		camera.setDisplayOrientation((90 - rotationDegrees(rotation) + 360) % 360);
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewSize = new Point(size.width, size.height);
	}

	private static int rotationDegrees(int rotation) {
		switch (rotation) {
			case Surface.ROTATION_90: return 90;
			case Surface.ROTATION_180: return 180;
			case Surface.ROTATION_270: return 270;
			// ROTATION_0 and any unknown value count as 0 degrees.
			default: return 0;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The one-shot callback is cleared first, so no frame from this preview reaches
			// previewCallback after the stop.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		// Cleared even when no preview runs, so an earlier request can never deliver a frame.
		previewHandler = null;
	}

	/**
	 * The next preview frame arrives at handler as message what, with arg1/arg2 the preview width
	 * and height and obj the NV21 bytes.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		// Ignored while there is no camera or no preview; the caller then gets no frame and no
		// message.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The scan frame in screen coordinates: a centred square of 5/8 of the shorter screen side.
	 */
	public Rect getFramingRect() {
		// Computed on the first call and cached. For example, 1080x1920 pixels gives side 675,
		// left 202 and top 622.
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
			int left = (metrics.widthPixels - side) / 2;
			int top = (metrics.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}
