/*
 * Gives an Activity base whose getters all return null and whose callbacks do nothing, so callers
 * get real values only from overriding subclasses.
 */
package com.example.caneralib.camera.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.example.caneralib.camera.CameraManager;
import com.google.zxing.Result;

public class CaptureActivityBase extends Activity {

	public ViewfinderView getViewfinderView(){
		return null;
	}
	public Handler getHandler(){
		return null;
	}
	public CameraManager getCameraManager(){
		return null;
	}
	/**
	 * Ignores the decoded result and bitmap here.
	 */
	public void handleDecode(Result rawResult,Bitmap barcode){
		
	}
	public void drawViewfinder(){
		
	}
}
