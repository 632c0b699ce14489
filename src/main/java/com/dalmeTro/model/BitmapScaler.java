/*
 * Resizes a bitmap by the ratio of screen size to design size: 1080 / 720 = 1.5 turns a 200x100
 * bitmap into 300x150.
 */
package com.dalmeTro.model;

import android.graphics.Bitmap;

/**
 * Scales a bitmap from the size a layout is designed at to the size it has on screen.
 */
public class BitmapScaler {

	/** The bitmap scaled by layoutSize / defaultSize; the bitmap itself when a size is not positive or both are equal. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int defaultSize, int layoutSize) {
		if (bitmap == null || defaultSize <= 0 || layoutSize <= 0 || defaultSize == layoutSize) {
			return bitmap;
		}
		float scale = (float) layoutSize / defaultSize;
		// Each side is rounded and kept at least 1 pixel, since createScaledBitmap rejects a zero
		// size.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
