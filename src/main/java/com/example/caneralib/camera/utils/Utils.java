package com.example.caneralib.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Size and asset helpers for the title bar.
 */
public class Utils {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 3 dp at density 1.5 gives 4.5 + 0.5, which is
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Decodes an image from the app's assets; null when the file cannot be read.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			// BitmapFactory returns null when the bytes are not a decodable image; that null is
			// returned as well.
			Bitmap image = BitmapFactory.decodeStream(is);
			is.close();
			return image;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
