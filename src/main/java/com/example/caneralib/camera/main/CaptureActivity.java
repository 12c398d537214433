package com.example.caneralib.camera.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.example.caneralib.R;
import com.example.caneralib.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code scanner screen. While resumed it previews the camera and decodes one preview frame at a
 * time on a worker thread, asking for the next frame until one decodes; the result goes to
 * handleDecode on the main thread and scanning stops until the screen is paused and resumed.
 */
public class CaptureActivity extends CaptureActivityBase implements SurfaceHolder.Callback {

	/**
	 * A new manager on every resume, because onPause closes the camera of the previous one.
	 */
	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	/**
	 * True from surfaceCreated to surfaceDestroyed. It survives a pause, so onResume can open the
	 * camera at once.
	 */
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final QRCodeReader reader = new QRCodeReader();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// No new frame is requested after a success, so scanning stops here.
			if (msg.what == R.id.decode_succeeded) {
				Object[] decoded = (Object[]) msg.obj;
				handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
			} else if (msg.what == R.id.decode_failed) {
				// A failed frame asks for the next one, looping until a decode succeeds or
				// onPause.
				cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);
		SurfaceHolder holder = surfaceView.getHolder();
		// Once the surface exists the camera can start at once; otherwise surfaceCreated starts it.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Stopping first drops any pending frame request, so no frame is posted to the decode
		// thread being quit.
		cameraManager.stopPreview();
		if (decodeThread != null) {
			decodeThread.quit();
			try {
				// Waits at most 500 ms for a decode in progress.
				decodeThread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			decodeThread = null;
		}
		// Results of the stopped scan must not reach the next one.
		handler.removeMessages(R.id.decode_succeeded);
		handler.removeMessages(R.id.decode_failed);
		// The camera is released only after waiting for the decode thread.
		cameraManager.closeDriver();
		// When no surface came during this resume, the callback added in onResume is removed, so a
		// later surface cannot start the camera while paused.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
		} catch (IOException | RuntimeException e) {
			Toast.makeText(this, R.string.open_camera_fail, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// A fresh decode thread for every start; onPause quits it.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// The preview must run first, because requestPreviewFrame ignores requests while not
		// previewing.
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		drawViewfinder();
	}

	/**
	 * Runs on the decode thread: reads a QR code from the whole NV21 frame and tells the main
	 * thread whether it succeeded.
	 */
	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame (0, 0, width, height), not the framing rect, and the image
		// is not flipped.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			handler.obtainMessage(R.id.decode_succeeded, new Object[]{result, barcode}).sendToTarget();
		} catch (ReaderException e) {
			handler.sendEmptyMessage(R.id.decode_failed);
		} finally {
			// The same reader serves every frame, so it is reset after each attempt, whether it
			// succeeded or not.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second surfaceCreated opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated before opening the camera.
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
}
